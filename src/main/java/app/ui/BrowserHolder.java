package app.ui;

import android.app.Activity;
import android.webkit.DownloadListener;

import app.menu.TaskRunnable;

/** The system view's download listener: checks the address off the main thread. */
public final class BrowserHolder implements DownloadListener {
    public final Activity activity;

    public BrowserHolder(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        new Thread(new TaskRunnable(this, 8, url)).start();
    }
}
