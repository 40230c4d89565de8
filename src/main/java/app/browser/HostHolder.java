package app.browser;

import com.tencent.smtt.sdk.DownloadListener;

import app.browser2.WebViewActivity;
import app.menu.TaskRunnable;

/** The X5 view's download listener: checks the address off the main thread. */
public final class HostHolder implements DownloadListener {
    public final WebViewActivity activity;

    public HostHolder(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        new Thread(new TaskRunnable(this, 9, url)).start();
    }
}
