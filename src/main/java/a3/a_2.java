package a3;

import android.view.WindowManager;

/** Lets the window reach into the display cutout (API 28+). */
public final class a_2 {
    private a_2() {
    }

    public static void o(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
