/*
 * Runs URL work for the browser screen by kind. Kind 0 fetches the URL into the public Pictures
 * folder and passes the saved file to the UI thread as a TaskRunnable with code 12. Kind 3 hands
 * the URL to AppUtils.setupBrowserControls, and other kinds do nothing.
 */
package app.tasks;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.browser2.WebViewActivity;
import app.menu.TaskRunnable;
import app.storage.FileUtils;
import app.webmenu.AppUtils;
import n1mq.xaji.R;

/** Work on a URL for the browser screen: kind 0 saves the image at it to Pictures, 3 shows the download bar for it. */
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
        if (kind == 0) {
            try {
                File file = FileUtils.save(url,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                browser.runOnUiThread(new TaskRunnable(browser, file, 12));
            } catch (Exception e) {
                // Any failure while fetching or writing ends in a failure toast instead of the
                // file callback.
                AppUtils.showToast(browser, browser.getString(R.string.download_failed));
            }
        } else if (kind == 3) {
            AppUtils.setupBrowserControls(context, url);
        }
    }
}
