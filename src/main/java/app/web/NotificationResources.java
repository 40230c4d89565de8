package app.web;

import android.content.DialogInterface;

/** Declines the location prompt: the page's origin is refused the location and the dialog closes. */
public final class NotificationResources implements DialogInterface.OnClickListener {
    public final int kind;
    public final ChromeClient client;

    public NotificationResources(int kind, ChromeClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        client.geolocationCallback.invoke(client.geolocationOrigin, false, false);
        dialog.dismiss();
    }
}
