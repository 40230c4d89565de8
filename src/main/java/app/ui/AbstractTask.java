package app.ui;

import android.app.Activity;

import app.browser2.WebViewActivity;

/** Window helpers and the text zoom the web views share. */
public abstract class AbstractTask {
    public static int textZoom = 100;

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /** Gives the status bar the colour of the page's top edge. */
    public static void applyPixel(WebViewActivity activity, int color) {
        setStatusBarColor(activity, color);
    }
}
