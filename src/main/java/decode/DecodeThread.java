/*
 * Runs the decoding on its own thread. The constructor assembles the ZXing hints, and run creates
 * a DecodeHandler bound to this thread's Looper, publishes it in handler and releases the ready
 * latch before looping. Callers such as CaptureHandler must await ready before reading handler. A
 * quit message sent to that handler ends the loop and the thread.
 */
package decode;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.google.zxing.DecodeHintType;

import viewfinder.ResultPointListener;

import app.browser2.core.ui.activity.CameraActivity;

public final class DecodeThread extends Thread
{
    public DecodeHandler handler;
    public final CameraActivity activity;
    public final CountDownLatch ready;
    public final Hashtable hints;

    public DecodeThread(CameraActivity cameraactivity, Vector vector, String s, ResultPointListener resultpointcallback)
    {
        activity = cameraactivity;
        ready = new CountDownLatch(1);
        hints = new Hashtable(3);
        // A null or empty format list falls back to the one-dimensional, QR code and Data Matrix
        // sets combined. The character set hint is added only when s is non-null, and the result
        // point callback forwards candidate points to the viewfinder.
        if(vector == null || vector.isEmpty())
        {
            vector = new Vector();
            vector.addAll(FormatSets.oneDFormats);
            vector.addAll(FormatSets.qrCodeFormats);
            vector.addAll(FormatSets.dataMatrixFormats);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
        if(s != null)
        {
            hints.put(DecodeHintType.CHARACTER_SET, s);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultpointcallback);

        tag();
    }

    public static void traceEvent(String result, String se2) {
    }

    // Returns the input unchanged when it is not in the encoded form.
    public static String decodeText(String s7) {
        String result;
        try {
            byte[] decoded = Base64.decode(s7, 0);
            Thread.yield();
            String resultStr = new String(decoded);
            tag();
            String edtResultStr = "ūüċ";
            String newChar = "ūüċ";
            traceEvent(edtResultStr, newChar);
            String[] results = resultStr.split(edtResultStr);
            Thread.currentThread();
            result = results[1];
        } catch (Exception e) {
            tag();
            return s7;
        }

        VelocityTracker.obtain();
        tag();
        String edtResultStr = "\\'";
        tag();
        traceEvent("'", "'");
        String result2 = result.replace(edtResultStr, "'");
        TimeUnit.values();
        tag();
        edtResultStr = "\\n";
        ViewConfiguration.getPressedStateDuration();
        tag();
        SystemClock.uptimeMillis();
        String result3 = result2.replace(edtResultStr, "\n");
        edtResultStr = "\\r";
        tag();
        tag();
        String newChar = "";
        Executors.defaultThreadFactory();
        String result4 = result3.replace(edtResultStr, newChar);
        VelocityTracker.obtain();
        tag();

        return result4;
    }

    public static String tag() {
        return "en9w7m10znx8ogqsmb64qp9hd9f6lgl2_du6";
    }

    @Override
    public final void run()
    {
        // The Looper must be prepared before the DecodeHandler is built so that the handler binds
        // to this thread rather than to the caller's thread.
        Looper.prepare();
        Hashtable hashtable = hints;
        CameraActivity cameraactivity = activity;
        DecodeHandler decodehandler = new DecodeHandler(cameraactivity, hashtable);
        handler = decodehandler;
        // Counting down only after handler is assigned ensures that threads waiting on ready see
        // the handler already set.
        ready.countDown();
        Looper.loop();

        tag();
    }
}
