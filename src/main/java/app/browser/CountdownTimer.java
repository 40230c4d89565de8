/*
 * Runs a countdown on the browser activity using Android's CountDownTimer, which calls onTick
 * every intervalMillis until durationMillis has passed and then calls onFinish. With action 0,
 * each tick shows the remaining whole seconds in the title text, and the finish loads the start
 * URL. Any other code re-applies the video orientation on every tick and does nothing at the end.
 * Nothing runs until the caller invokes start().
 */
package app.browser;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.util.Base64;

import app.browser2.AppBootstrap;
import app.browser2.WebViewActivity;

public final class CountdownTimer extends CountDownTimer {
    /**
     * Selects between the title countdown (0) and the orientation loop (any other value) in both
     * callbacks.
     */
    public final int action;
    public final WebViewActivity browser;

    public CountdownTimer(WebViewActivity browser, long durationMillis, long intervalMillis, int action) {
        super(durationMillis, intervalMillis);
        this.action = action;
        this.browser = browser;
        getTag();
    }

    @Override
    public final void onFinish() {
        switch (action) {
            case 0:
                browser.loadStartUrl();
                getTag();
                return;

            default:
                getTag();
        }
    }

    @Override
    public final void onTick(long millisRemaining) {
        switch (action) {
            case 0:
                // Integer division truncates: 4999 ms left gives 4, so the label shows 4 for
                // almost five seconds.
                long seconds = millisRemaining / 1000L;
                getTag();
                logEvent("", "");
                browser.titleText.setText("" + seconds);
                getTag();
                return;

            default:
                // Re-applied on every tick, so an orientation changed elsewhere is overwritten
                // within one interval; portraitVideo decides between portrait and landscape.
                browser.setRequestedOrientation(AppBootstrap.portraitVideo ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getTag();
        }
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeTimerText(String encoded) {
        // split takes a regular expression, but these separator characters match literally. Bad
        // Base64 or a decoded text without the separator ends in the catch, which returns the
        // input.
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            return decoded.split("\u00faa\u0101")[1]
                .replace("\\'", "'")
                .replace("\\n", "\n")
                .replace("\\r", "");
        } catch (Exception e) {
            return encoded;
        }
    }

    public static void logEvent(String key, String value) {
    }

    /**
     * Returns a fixed string; the calls in this class discard it.
     */
    public static String getTag() {
        return "zcxjvoi92zb75a50eu9kme5y2y2drr57y";
    }
}
