/*
 * Turns an image-menu index into an action on the long-pressed address. The dialog handler closes
 * the menu, reads the address from the hit-test result's extra, and hands both to the static
 * `choose`. `WebViewMenuClickListener` calls the same `choose`, so both engines share one set of
 * actions.
 */
package app.webmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import app.browser2.WebViewActivity;
import app.tasks.UrlActionRunnable;
import n1mq.xaji.R;

/** The system view's image menu: 0 saves the image, 1 opens it, 2 copies its address, 3 shares it. */
public final class SystemWebViewMenuClickListener implements DialogInterface.OnClickListener {
    public final SystemWebViewLongClickListener owner;
    public final WebView.HitTestResult result;

    public SystemWebViewMenuClickListener(SystemWebViewLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The owner's activity must be a `WebViewActivity`, or this cast throws.
        choose((WebViewActivity) owner.activity, which, result.getExtra());
    }

    public static void choose(WebViewActivity activity, int which, String url) {
        switch (which) {
            case 0:
                // Saving needs network and file work, so it runs on a new thread through
                // `UrlActionRunnable` with action 0. The activity fills both of its first two
                // arguments.
                new Thread(new UrlActionRunnable(activity, activity, url, 0)).start();
                return;
            case 1:
                activity.loadUrl(url);
                return;
            case 2:
                // The address serves as both the clip's label and its text.
                activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(url, url));
                return;
            // Every index other than 0, 1 and 2 lands here and shares the address as plain text
            // through a chooser.
            default:
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.image_menu_title)));
        }
    }
}
