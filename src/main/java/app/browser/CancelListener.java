package app.browser;

import android.content.DialogInterface;

import app.browser2.WebViewActivity;

/** A file chooser dialog closed without a choice answers the page with nothing. */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final WebViewActivity browser;

    public CancelListener(WebViewActivity browser) {
        this.browser = browser;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        browser.cancelFileChooser();
    }
}
