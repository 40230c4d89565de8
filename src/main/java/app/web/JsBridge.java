/*
 * Exposes methods to page JavaScript through @JavascriptInterface and takes its context from the
 * WebViewSetup holder. down posts a DownloadTask with action 0 to the activity's UI thread.
 * getSource sets AppBootstrap.portraitVideo by comparing its argument with strings decoded by
 * decodeBase64Array. openImage only calls marker.
 */
package app.web;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Calendar;

import app.browser2.AppBootstrap;
import app.browser2.WebViewActivity;

public final class JsBridge {
    public final WebViewSetup holder;

    public JsBridge(WebViewSetup holder) {
        this.holder = holder;
        marker();
    }

    public static void sink(String original, String carrier) {
    }

    /**
     * Base64-decodes the input, splits it on a fixed three-character separator and keeps the
     * second piece. It then turns escaped quotes into quotes, "\n" escapes into newlines and
     * removes "\r" escapes. Any failure returns the input unchanged.
     */
    public static String decodeBase64Array(String base) {
        String value;
        try {
            byte[] data = Base64.decode(base, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decoded = new String(data);
            marker();
            Looper.getMainLooper();
            String[] parts = decoded.split("\u00fcb\u0111");
            Resources.getSystem();
            value = parts[1];
        } catch (Exception ignored) {
            marker();
            return base;
        }
        ViewConfiguration.getLongPressTimeout();
        marker();
        sink("\\'", "\\'");
        marker();
        Thread.currentThread();
        String unquoted = value.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        marker();
        sink("\\n", "\\n");
        marker();
        String withNewlines = unquoted.replace("\\n", "\n");
        Calendar.getInstance();
        marker();
        marker();
        Parcel.obtain();
        String result = withNewlines.replace("\\r", "");
        SystemClock.uptimeMillis();
        marker();
        return result;
    }

    @JavascriptInterface
    public void openImage(String url) {
        marker();
    }

    public static String marker() {
        return "ucij1ethb3a6957a8eelsuux";
    }

    @JavascriptInterface
    public void down(String url, String src) {
        // The holder's context is cast to WebViewActivity here and again inside DownloadTask, so
        // it must be one.
        Context context = holder.context;
        ((WebViewActivity) context).runOnUiThread(new DownloadTask(context, src, url, 0));
        marker();
    }

    @JavascriptInterface
    public void getSource(String mhtml) {
        marker();
        sink("x5xjxJPDvGLEkXRydWXDvGLEkcecx5rEkw==", "x5xjxJPDvGLEkXRydWXDvGLEkcecx5rEkw==");

        String rv = decodeBase64Array("x5xjxJPDvGLEkXRydWXDvGLEkcecx5rEkw==");

        // portraitVideo becomes true only when mhtml equals the first decoded string. Matching the
        // second string sets it to false, and any other value leaves it unchanged.
        if (!rv.equals(mhtml)) {
            marker();
            VelocityTracker.obtain();

            if (decodeBase64Array("YceYxJXDvGLEkWZhbHNlw7xixJHDvMecxIE=").equals(mhtml))
                AppBootstrap.portraitVideo = rv.equals(mhtml);
        } else {
            AppBootstrap.portraitVideo = rv.equals(mhtml);
        }
        marker();
    }
}
