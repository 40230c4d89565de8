package app.tasks;

import android.content.Context;

import app.browser2.WebViewActivity;
import app.webmenu.AppUtils;

/** Work on a URL for the browser screen; kind 3 shows the download bar for it. */
public final class UrlActionRunnable implements Runnable {
    public final WebViewActivity browser;
    public final Context context;
    public final String url;
    public final int kind;

    public UrlActionRunnable(WebViewActivity browser, Context context, String url, int kind) {
        this.browser = browser;
        this.context = context;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            AppUtils.setupBrowserControls(context, url);
        }
    }
}
