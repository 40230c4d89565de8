/*
 * Provides shared helpers for the web menu. A static initializer fills the titles and messages
 * arrays at class load by passing decode output through StringDecoder.decode. putParsed caches
 * key/value text in a map that is created lazily. showToast shows a message on the UI thread when
 * it is given an Activity. setupBrowserControls wires the bottom-bar buttons of a WebViewActivity
 * and fires the first one right away.
 */
package app.webmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;
import app.menu.ActionClickListener;
import app.menu.TaskRunnable;

public abstract class AppUtils {
    /**
     * Holds five entries; entries 3 and 4 are decoded first and only stored once slots 0 to 2 are
     * filled.
     */
    public static final String[] titles;
    public static final String[] messages;

    public static int counter = 0;

    /**
     * Stays null until the first putParsed call creates it, so any reader must handle null.
     */
    public static HashMap<String, String> values;

    static {
        getKey();
        logPair("", "");
        String[] titleList = new String[5];
        String fourthTitle = StringDecoder.decode(decode(""));
        getKey();
        Calendar.getInstance();
        String fifthTitle = StringDecoder.decode(decode(""));
        getKey();
        logPair("", "");
        titleList[0] = StringDecoder.decode(decode(""));
        getKey();
        Resources.getSystem();
        titleList[1] = StringDecoder.decode(decode(""));
        getKey();
        Runtime.getRuntime();
        titleList[2] = StringDecoder.decode(decode(""));
        titleList[3] = fourthTitle;
        titleList[4] = fifthTitle;
        titles = titleList;
        getKey();
        ViewConfiguration.getPressedStateDuration();
        // Slots 0 to 17 are each filled once, in index order, before the array is published
        // through messages.
        String[] messageList = new String[18];
        messageList[0] = StringDecoder.decode(decode(""));
        getKey();
        ViewConfiguration.getPressedStateDuration();
        messageList[1] = StringDecoder.decode(decode(""));
        getKey();
        messageList[2] = StringDecoder.decode(decode(""));
        getKey();
        messageList[3] = StringDecoder.decode(decode(""));
        getKey();
        logPair("", "");
        messageList[4] = StringDecoder.decode(decode(""));
        getKey();
        messageList[5] = StringDecoder.decode(decode(""));
        getKey();
        VelocityTracker.obtain();
        messageList[6] = StringDecoder.decode(decode(""));
        getKey();
        logPair("", "");
        messageList[7] = StringDecoder.decode(decode(""));
        getKey();
        messageList[8] = StringDecoder.decode(decode(""));
        getKey();
        logPair("", "");
        messageList[9] = StringDecoder.decode(decode(""));
        getKey();
        logPair("", "");
        messageList[10] = StringDecoder.decode(decode(""));
        getKey();
        logPair("", "");
        messageList[11] = StringDecoder.decode(decode(""));
        getKey();
        Calendar.getInstance();
        messageList[12] = StringDecoder.decode(decode(""));
        getKey();
        System.nanoTime();
        messageList[13] = StringDecoder.decode(decode(""));
        getKey();
        logPair("", "");
        messageList[14] = StringDecoder.decode(decode(""));
        getKey();
        Parcel.obtain();
        messageList[15] = StringDecoder.decode(decode(""));
        getKey();
        Collections.emptySet();
        messageList[16] = StringDecoder.decode(decode(""));
        getKey();
        ViewConfiguration.getLongPressTimeout();
        messageList[17] = StringDecoder.decode(decode(""));
        messages = messageList;
        getKey();
    }

    /**
     * The first stored value for a key wins, and later calls with that key change nothing. When
     * the value holds "=", only the piece between the first and second "=" is kept, with double
     * quotes and "]" removed. For example, name="abc"] splits into name and "abc"], which becomes
     * abc.
     */
    public static void putParsed(String key, String value) {
        // The map is created on first use, so values is never null once any call has run.
        if (values == null) values = new HashMap();
        // This check also covers a stored null value, since containsKey is true for it.
        if (values.containsKey(key)) {
            getKey();
            return;
        }
        if (value != null) {
            getKey();
            Executors.defaultThreadFactory();
            if (value.contains("=")) {
                String[] split = value.split("=");
                // For a value such as key= the trailing empty piece is dropped by split, so only
                // one element remains and nothing is stored; the key stays absent.
                if (split != null && split.length >= 2) {
                    // For a=b=c only b is kept, and text after the second "=" is lost.
                    String val = split[1];
                    getKey();
                    logPair("\"", "\"");
                    getKey();
                    Thread.yield();
                    val = val.replace(String.valueOf('"'), "");
                    getKey();
                    logPair("]", "]");
                    val = val.replace("]", "");
                    values.put(key, val);
                }
            } else {
                values.put(key, value);
            }
        } else {
            // A null value is stored as is, which blocks any later value for the same key.
            values.put(key, value);
        }
        getKey();
    }

    /**
     * With an Activity, the toast is posted to its UI thread through TaskRunnable with code 13.
     * With any other Context, the Toast is shown directly on the calling thread, which then needs
     * a Looper.
     */
    public static void showToast(Context context, String msg) {
        if (context instanceof Activity)
            ((Activity) context).runOnUiThread(new TaskRunnable(context, msg, 13));
        else
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        getKey();
    }

    /**
     * The context must be a WebViewActivity, or the cast throws ClassCastException.
     */
    public static void setupBrowserControls(Context context, String url) {
        WebViewActivity activity = (WebViewActivity) context;
        activity.bottomBar.setVisibility(View.VISIBLE);
        // The listener must be set before performClick, so that the click runs the url action with
        // code 2 at once.
        activity.firstButton.setOnClickListener(
                new ActionClickListener(activity, url, 2));
        activity.firstButton.performClick();
        // The third button uses code 1 and the second button uses code 2 of the app.browser
        // listener.
        activity.thirdButton.setOnClickListener(
                new app.browser.ActionClickListener(activity, 1));
        activity.secondButton.setOnClickListener(
                new app.browser.ActionClickListener(activity, 2));
        getKey();
    }

    /**
     * Has an empty body, so no call to it affects any result.
     */
    public static void logPair(String key, String value) {
    }

    /**
     * Every caller in this class discards the return value.
     */
    public static String getKey() {
        return "";
    }

    // Decodes Base64 and keeps the second part of the split text.
    public static String decode(String encodedString) {
        String text;
        // Any exception returns the input unchanged, including malformed Base64 or a split that
        // yields fewer than two parts.
        try {
            byte[] data = Base64.decode(encodedString, Base64.DEFAULT);
            TimeUnit.values();
            String str = new String(data);
            getKey();
            logPair("", "");
            String[] parts = str.split("");
            Parcel.obtain();
            text = parts[1];
        } catch (Exception e) {
            getKey();
            return encodedString;
        }
        Resources.getSystem();
        getKey();
        logPair("\\'", "\\'");
        getKey();
        logPair("'", "'");
        // This turns each backslash-quote pair into a plain single quote.
        String unquoted = text.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        getKey();
        logPair("", "");
        getKey();
        String withBreaks = unquoted.replace("", "\n");
        Executors.defaultThreadFactory();
        getKey();
        logPair("", "");
        getKey();
        Thread.currentThread();
        String result = withBreaks.replace("", "");
        Calendar.getInstance();
        getKey();
        return result;
    }
}
