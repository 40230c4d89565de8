/*
 * Counts down 3000 ms with 1000 ms ticks. Only the finish does anything.
 */
package app.web;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

/** Closes the fullscreen popup after three seconds. */
public final class PopupAutoDismisser extends CountDownTimer {
    /**
     * The popup is fixed at construction, so each popup needs its own timer.
     */
    public final PopupWindow popup;

    public PopupAutoDismisser(PopupWindow popup) {
        super(3000L, 1000L);
        this.popup = popup;
    }

    @Override
    public void onTick(long millisRemaining) {
    }

    @Override
    public void onFinish() {
        // The check skips a popup that has already been closed some other way.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
