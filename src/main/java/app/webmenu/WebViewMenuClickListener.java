/*
 * Closes the dialog, then forwards the chosen index and the X5 hit-test extra to
 * `SystemWebViewMenuClickListener.choose`. Any change to the actions there therefore applies to
 * both engines.
 */
package app.webmenu;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import app.browser2.WebViewActivity;

/** The X5 view's image menu, with the same four choices as the system view's. */
public final class WebViewMenuClickListener implements DialogInterface.OnClickListener {
    public final WebViewLongClickListener owner;
    public final WebView.HitTestResult result;

    public WebViewMenuClickListener(WebViewLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The owner's activity must be a `WebViewActivity`, or the cast throws.
        SystemWebViewMenuClickListener.choose((WebViewActivity) owner.activity, which, result.getExtra());
    }
}
