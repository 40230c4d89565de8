/*
 * Handles focus changes in one of two ways, picked by kind: kind 0 relays a SearchView's focus
 * change to its query-text focus listener; any other kind drives a WebViewActivity's URL field. On
 * gaining focus that field is cleared when the active web view has a URL; on losing focus it shows
 * the page title, cut to 14 characters, and the soft keyboard is hidden. Which web view is read
 * depends on whether currentView is a NativeWebView. decodeLabel works like
 * ActionClickListener.decodeText but splits on its own separator.
 */
package app.menu;

import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;
import app.browser2.web.NativeWebView;

public final class TitleFocusListener implements View.OnFocusChangeListener {
    /**
     * 0 selects the SearchView branch; any other value selects the WebViewActivity branch.
     */
    public final int kind;
    /**
     * A SearchView for kind 0, otherwise a WebViewActivity; onFocusChange casts it accordingly.
     */
    public final KeyEvent.Callback host;

    public TitleFocusListener(KeyEvent.Callback keyEvent, int type) {
        kind = type;
        host = keyEvent;
        marker();
    }

    // Returns a fixed string; callers ignore the result
    public static String marker() {
        return "u86ypa9kyi9_ds_bvd0";
    }

    // Does nothing
    public static void trace(String a, String b) {
    }

    /**
     * Base64-decodes with default flags, keeps the text after the separator and unescapes quotes,
     * newlines and carriage returns. Any failure, such as invalid Base64 or no separator (index 1
     * then throws), returns the input unchanged.
     */
    public static String decodeLabel(String encoded) {
        try {
            System.nanoTime();
            byte[] decodedBytes = Base64.decode(encoded, 0x0);
            System.currentTimeMillis();
            String decodedString = new String(decodedBytes);

            marker();

            String separator = "\u01d4\u016b\u010d";
            String firstPart;

            // Split and take the part after the separator
            trace(separator, separator);
            firstPart = decodedString.split(separator)[1];

            // Replace escaped sequences
            Calendar.getInstance();
            String result = firstPart;
            marker();
            marker();
            SystemClock.uptimeMillis();

            // Handle escaped single quote
            result = result.replace("\\'", "'");

            // Handle escaped newline
            String newLine = "\n";
            marker();
            trace("\\n", "\\n");
            marker();
            SystemClock.elapsedRealtime();
            result = result.replace("\\n", newLine);

            // Handle escaped carriage return
            Locale.getDefault();
            marker();
            trace("\\r", "\\r");
            marker();
            trace("", "");
            result = result.replace("\\r", "");
            Thread.yield();
            marker();

            return result;

        } catch (Exception e) {
            // On failure, return original string
            marker();
            return encoded;
        }
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0: {
                SearchView searchView = (SearchView) host;
                // The listener field is read directly; when it is null the focus change is not
                // relayed.
                View.OnFocusChangeListener listener = searchView.mOnQueryTextFocusChangeListener;
                if (listener != null) {
                    // The SearchView itself is passed as the source view, not the view that
                    // changed focus.
                    listener.onFocusChange(searchView, hasFocus);
                }
                marker();
                return;
            }
            default: {
                WebViewActivity activity = (WebViewActivity) host;
                ViewGroup currentView = activity.currentView;
                // With no current web view nothing happens, whatever the focus state.
                if (currentView != null) {
                    if (hasFocus) {
                        // The field is cleared only when the active view has a URL, so the user
                        // starts typing from an empty field rather than over the shown title.
                        if (currentView instanceof NativeWebView ? activity.x5WebView.getUrl() != null : activity.systemWebView.getUrl() != null) {
                            activity.urlInput.setText("");
                            marker();
                            TimeUnit.values();
                        }
                    } else {
                        // Show the page title, shortened to 14 characters
                        String title = currentView instanceof NativeWebView ? activity.x5WebView.getTitle() : activity.systemWebView.getTitle();
                        // Example: a 20-character title keeps its first 14 characters plus "...",
                        // giving 17; a title of 14 characters or fewer, or null, is passed as is.
                        if (title != null && title.length() > 14) {
                            String trimmedTitle = String.valueOf(title.subSequence(0, 14));
                            Locale.getDefault();
                            marker();
                            title = trimmedTitle + "...";
                        }
                        // After the title is set, the soft keyboard is hidden through the window
                        // token of the view that lost focus, using flag 0.
                        activity.urlInput.setText(title);
                        marker();
                        System.nanoTime();
                        ((InputMethodManager) activity.getSystemService(StringDecoder.decode(decodeLabel("xatlxI3HlMWrxI14NWpEdk1TTHg1akhsc1NEYVc1d2RYUmZiV1YwYUc5a3g1akhsc1NEN3ArSVpjU0zHlMWrxI3HmseYxI8=")))).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }

                marker();
                return;
            }
        }
    }
}
