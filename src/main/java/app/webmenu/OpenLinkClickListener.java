/*
 * Sends an `ACTION_VIEW` intent for the stored address from the activity, whichever dialog button
 * was clicked. The address is fixed when the listener is built.
 */
package app.webmenu;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.browser2.WebViewActivity;

/** Opens a dialog's link in a browser app. */
public final class OpenLinkClickListener implements DialogInterface.OnClickListener {
    public final WebViewActivity activity;
    public final String url;

    public OpenLinkClickListener(WebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no installed app can handle the address, the user sees the address itself in a
            // toast instead.
            AppUtils.showToast(activity, url);
        }
    }
}
