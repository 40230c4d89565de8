package app.menu;

import android.view.MotionEvent;
import android.view.View;

import app.browser2.WebViewActivity;

/** Leaves touches on a text field to the field itself. */
public final class EditTouchListener implements View.OnTouchListener {
    public final int kind;
    public final WebViewActivity browser;

    public EditTouchListener(int kind, WebViewActivity browser) {
        this.kind = kind;
        this.browser = browser;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
