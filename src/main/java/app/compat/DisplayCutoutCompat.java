package app.compat;

import android.view.WindowManager;

/** Lets the window reach into the display cutout (API 28+). */
public final class DisplayCutoutCompat {
    private DisplayCutoutCompat() {
    }

    public static void setShortEdges(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
