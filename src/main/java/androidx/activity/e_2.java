package androidx.activity;

import app.browser2.WebViewActivity;
import app.menu.TaskRunnable;

/** Runs on the main thread when a download check said no: the address goes to a browser app. */
public final class e_2 implements Runnable {
    public final int kind;
    public final TaskRunnable task;

    public e_2(int kind, TaskRunnable task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        WebViewActivity activity = kind == 10 ? (WebViewActivity) ((app.ui.BrowserHolder) task.first).activity
                : ((app.browser.HostHolder) task.first).activity;
        WebViewActivity.launchBrowserApp(activity, (String) task.second);
    }
}
