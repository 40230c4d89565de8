/*
 * Loads whatever the user typed into the activity's address field when Enter is pressed. A static
 * helper also decodes a Base64 reply into text.
 */
package app.browser;

import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser2.WebViewActivity;

public final class EnterKeyListener implements View.OnKeyListener {
    public final WebViewActivity host;

    public EnterKeyListener(WebViewActivity webViewActivity) {
        this.host = webViewActivity;
        tag();
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Checking ACTION_DOWN means one Enter press loads once, not again on key-up.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            host.loadUrl(host.urlInput.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the view's own Enter handling still
        // runs.
        return false;
    }

    /**
     * Returns a constant string; every call in this class discards it.
     */
    public static String tag() {
        return "iu3kk9zu6_";
    }

    public static void ignore(String str, String str2) {
    }

    /**
     * Base64-decodes the reply and keeps the text after the separator úaĉ. It then turns \' into
     * ', a literal backslash-n into a newline, and removes a literal backslash-r. Invalid Base64
     * or a missing separator returns the input unchanged. For example, decoded text
     * headúaĉit\'s\nok (literal backslashes) becomes it's, a newline, then ok.
     */
    public static String decodeReply(String response) {
        String value;
        try {
            SystemClock.uptimeMillis();
            byte[] bytes = Base64.decode(response, 0);
            Calendar.getInstance();
            String decoded = new String(bytes);
            tag();
            ignore("úaĉ", "úaĉ");
            value = decoded.split("úaĉ")[1];
        } catch (Exception e) {
            tag();
            return response;
        }
        ViewConfiguration.getLongPressTimeout();
        tag();
        tag();
        ignore("'", "'");
        String unquoted = value.replace("\\'", "'");
        Thread.currentThread();
        tag();
        tag();
        Collections.emptySet();
        String withNewlines = unquoted.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        tag();
        ignore("\\r", "\\r");
        tag();
        VelocityTracker.obtain();
        String result = withNewlines.replace("\\r", "");
        tag();
        return result;
    }
}
