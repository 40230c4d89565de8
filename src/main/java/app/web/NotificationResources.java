package app.web;

import android.content.DialogInterface;

/** Declines the location prompt: the dialog closes and the page is not answered yes. */
public final class NotificationResources implements DialogInterface.OnClickListener {
    public final int kind;
    public final ChromeClient client;

    public NotificationResources(int kind, ChromeClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
