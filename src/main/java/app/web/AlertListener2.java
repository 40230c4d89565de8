/*
 * Grants location access to the stored origin whenever the dialog button is clicked, whichever
 * button it was. The click goes through the X5 geolocation callback, and the `client` field takes
 * no part in it.
 */
package app.web;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** Allows the page's origin to use the location, and keeps the answer. */
public final class AlertListener2 implements DialogInterface.OnClickListener {
    public final ChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public AlertListener2(ChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The last argument is the retain flag, so the engine keeps this grant beyond the current
        // page.
        callback.invoke(origin, true, true);
    }
}
