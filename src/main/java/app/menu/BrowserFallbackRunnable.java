package app.menu;

import app.browser.HostHolder;
import app.browser2.WebViewActivity;
import app.ui.BrowserHolder;

/** Runs on the main thread when a download check said no: the address goes to a browser app. */
public final class BrowserFallbackRunnable implements Runnable {
    public final int kind;
    public final TaskRunnable task;

    public BrowserFallbackRunnable(int kind, TaskRunnable task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        WebViewActivity activity = kind == 10 ? (WebViewActivity) ((BrowserHolder) task.first).activity
                : ((HostHolder) task.first).activity;
        WebViewActivity.launchBrowserApp(activity, (String) task.second);
    }
}
