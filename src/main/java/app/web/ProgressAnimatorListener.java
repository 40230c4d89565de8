/*
 * Runs when the progress animation ends. It hides the bar and zeroes the holder's stored progress
 * only if the bar actually reached 100, so the next load starts from 0. The `kind` value decides
 * how the untyped holder is cast, and a `kind` that does not match the holder's class throws
 * `ClassCastException`.
 */
package app.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the progress bar once its animation has reached 100: kind 0 for a WebViewSetup, 1 for a WebViewConfigurator. */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object holder;

    public ProgressAnimatorListener(int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar bar = kind == 0 ? ((WebViewSetup) holder).progressBar : ((WebViewConfigurator) holder).progressBar;
        // An animation that ends below 100, for example one stopped at 60, leaves the bar visible
        // and the stored value unchanged.
        if (bar.getProgress() >= 100) {
            bar.setVisibility(View.GONE);
            if (kind == 0) {
                ((WebViewSetup) holder).progress = 0;
            } else {
                ((WebViewConfigurator) holder).currentProgress = 0;
            }
        }
    }
}
