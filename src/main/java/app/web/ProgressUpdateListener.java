/*
 * On every animation frame, copies the animated value into both the holder's stored progress field
 * and its bar, keeping the two equal. `kind` 0 casts the holder to `WebViewSetup`; any other
 * `kind` casts it to `WebViewConfigurator`.
 */
package app.web;

import android.animation.ValueAnimator;

/** Moves the progress bar with its animation: kind 0 for a WebViewSetup, 1 for a WebViewConfigurator. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object holder;

    public ProgressUpdateListener(int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce `Integer` values, as `ValueAnimator.ofInt` does; a float
        // animator makes this cast throw.
        int value = (Integer) animation.getAnimatedValue();
        if (kind == 0) {
            WebViewSetup setup = (WebViewSetup) holder;
            setup.progress = value;
            setup.progressBar.setProgress(value);
        } else {
            WebViewConfigurator configurator = (WebViewConfigurator) holder;
            configurator.currentProgress = value;
            configurator.progressBar.setProgress(value);
        }
    }
}
