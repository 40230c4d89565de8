package app.browser;

import android.view.View;

import app.browser2.WebViewActivity;

/**
 * A tap on the splash: 0 the image, 1 the countdown; once consent is given it ends the countdown and goes on to
 * the start page.
 */
public final class SplashClickListener implements View.OnClickListener {
    public final WebViewActivity browser;
    public final boolean splashFinished;
    public final int kind;

    public SplashClickListener(WebViewActivity browser, boolean splashFinished, int kind) {
        this.browser = browser;
        this.splashFinished = splashFinished;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (splashFinished) {
            browser.titleText.setVisibility(View.GONE);
            browser.countdownTimer.cancel();
            browser.loadStartUrl();
        }
    }
}
