/*
 * Runs on the scanning activity's thread and drives the scan cycle. It starts a DecodeThread,
 * routes camera preview frames to that thread's DecodeHandler, keeps autofocus repeating, and acts
 * on the outcome messages the decoder sends back. The state field records the phase: 1 while
 * frames are fed to the decoder, 2 before the first frame request is armed or once a code has been
 * read. The shared CameraManager instance and its static camera are read and reconfigured here, so
 * the camera must already be open when this handler is built. decodeText turns the Base64
 * constants into text before StringDecoder processes them.
 */
package decode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.webmenu.AnalyticsEvent;

import camera.CameraAutoFocusCallback;
import camera.CameraManager;
import camera.CameraPreviewCallback;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import scanner.res.R;

import com.google.zxing.Result;

import viewfinder.ResultPointListener;

import org.greenrobot.eventbus.EventBus;

import app.browser2.core.ui.activity.CameraActivity;
import app.browser2.StringDecoder;

public final class CaptureHandler extends Handler
{
    public final CameraActivity activity;
    public final DecodeThread decodeThread;
    /**
     * 2 means idle or finished and 1 means a frame-request and autofocus cycle is active.
     * restartPreview only acts from 2, and auto_focus messages only re-arm focus in 1.
     */
    public int state;

    /**
     * vector lists barcode formats and s names a character set; both go to the DecodeThread as
     * decode hints. Starting in state 2 is what lets the restartPreview call at the end arm the
     * first frame request.
     */
    public CaptureHandler(CameraActivity context, Vector vector, String s)
    {
        activity = context;
        decodeThread = new DecodeThread(context, vector, s, new ResultPointListener(context.viewfinderView));
        decodeThread.start();
        state = 2;
        CameraManager cameramanager = CameraManager.instance;
        Camera camera = CameraManager.camera;
        // Preview is started only once. The previewing flag set here is what later frame and focus
        // requests check before they touch the camera.
        if(camera != null)
        {
            if(!cameramanager.previewing)
            {
                camera.startPreview();
                cameramanager.previewing = true;
            }
        } else
        {
            cameramanager.getClass();
        }
        restartPreview();

        tag();
    }

    public static void traceEvent(String result, String se2) {
    }

    // Returns the input unchanged when it is not in the encoded form.
    public static String decodeText(String s4) {
        String result;
        try {
            System.nanoTime();
            byte[] decoded = Base64.decode(s4, 0);
            String resultStr = new String(decoded);
            tag();
            String edtResultStr = "daĉ";
            traceEvent("daĉ", "daĉ");
            // String.split treats its argument as a regular expression and drops trailing empty
            // pieces. A separator at the very end therefore leaves one piece, and results[1]
            // throws.
            String[] results = resultStr.split(edtResultStr);
            Runtime.getRuntime();
            result = results[1];
        } catch (Exception e) {
            tag();
            return s4;
        }

        ViewConfiguration.getLongPressTimeout();
        String edtResultStr = "\\'";
        tag();
        traceEvent("\\'", "\\'");
        tag();
        Locale.getDefault();
        String result2 = result.replace(edtResultStr, "'");
        tag();
        edtResultStr = "\\n";
        traceEvent("\\n", "\\n");
        tag();
        traceEvent("\n", "\n");
        String result3 = result2.replace(edtResultStr, "\n");
        Collections.emptyList();
        tag();
        edtResultStr = "\\r";
        traceEvent("\\r", "\\r");
        tag();
        Calendar.getInstance();
        String newChar = "";
        String result4 = result3.replace(edtResultStr, newChar);
        TimeUnit.values();
        tag();

        return result4;
    }

    public static String tag() {
        return "pia2fml2n8ui3en1em0livbaxfw58iru7_5m8fkrhum0gts2";
    }

    /**
     * Acts only in state 2, so a repeated call while a cycle is running does nothing. It moves to
     * state 1, hands the next preview frame to the decode thread and starts autofocus, which
     * reports back here as auto_focus. It then redraws the viewfinder.
     */
    public final void restartPreview()
    {
        if(state == 2)
        {
            state = 1;
            CameraManager cameramanager = CameraManager.instance;
            DecodeThread decodethread = decodeThread;
            decodethread.getClass();
            try
            {
                // Blocks until DecodeThread.run has created its handler and counted the latch
                // down. Reading decodethread.handler before that point would give null.
                decodethread.ready.await();
            }
            catch(InterruptedException interruptedexception) { }
            DecodeHandler decodehandler = decodethread.handler;
            Camera camera = CameraManager.camera;
            if(camera != null)
            {
                if(cameramanager.previewing)
                {
                    CameraPreviewCallback camerapreviewcallback = cameramanager.previewCallback;
                    camerapreviewcallback.previewHandler = decodehandler;
                    camerapreviewcallback.previewMessage = R.id.decode;
                    // In one-shot mode the callback fires for a single frame. Each decode_failed
                    // message therefore re-registers it in handleMessage.
                    if(cameramanager.useOneShotPreviewCallback)
                    {
                        camera.setOneShotPreviewCallback(camerapreviewcallback);
                    } else
                    {
                        camera.setPreviewCallback(camerapreviewcallback);
                    }
                }
            } else
            {
                cameramanager.getClass();
            }
            cameramanager = CameraManager.instance;
            camera = CameraManager.camera;
            if(camera != null)
            {
                if(cameramanager.previewing)
                {
                    CameraAutoFocusCallback cameraautofocuscallback = cameramanager.autoFocusCallback;
                    cameraautofocuscallback.autoFocusHandler = this;
                    cameraautofocuscallback.autoFocusMessage = R.id.auto_focus;
                    camera.autoFocus(cameraautofocuscallback);
                }
            } else
            {
                cameramanager.getClass();
            }
            View view = activity.viewfinderView;
            view.getClass();
            view.invalidate();
        }


        tag();

    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;

        switch(what) {
            // Autofocus completion arrives here. Focus is re-requested only while state is 1, so
            // it keeps cycling during scanning and stops once a result has set state 2.
            case R.id.auto_focus:
                if (state == 1) {
                    CameraManager cameramanager = CameraManager.instance;
                    Camera camera1 = CameraManager.camera;
                    if (camera1 != null) {
                        if (cameramanager.previewing) {
                            CameraAutoFocusCallback cameraautofocuscallback = cameramanager.autoFocusCallback;
                            cameraautofocuscallback.autoFocusHandler = this;
                            cameraautofocuscallback.autoFocusMessage = R.id.auto_focus;
                            camera1.autoFocus(cameraautofocuscallback);
                        }
                    } else {
                        cameramanager.getClass();
                    }
                }
                break;

            case R.id.restart_preview:
                restartPreview();
                break;

            // The decoder found no code in the last frame. The next preview frame is routed back
            // to the DecodeHandler with R.id.decode, which continues the loop until a frame
            // decodes.
            case R.id.decode_failed:
                state = 1;
                CameraManager cameramanager = CameraManager.instance;
                DecodeThread decodethread = decodeThread;
                decodethread.getClass();
                try {
                    decodethread.ready.await();
                } catch (InterruptedException interruptedexception) {
                }
                DecodeHandler decodehandler = decodethread.handler;
                Camera camera = CameraManager.camera;
                if (camera != null) {
                    if (cameramanager.previewing) {
                        CameraPreviewCallback camerapreviewcallback = cameramanager.previewCallback;
                        camerapreviewcallback.previewHandler = decodehandler;
                        camerapreviewcallback.previewMessage = R.id.decode;
                        if (cameramanager.useOneShotPreviewCallback) {
                            camera.setOneShotPreviewCallback(camerapreviewcallback);
                        } else {
                            camera.setPreviewCallback(camerapreviewcallback);
                        }
                    }
                } else {
                    cameramanager.getClass();
                }
                break;

            case R.id.decode_succeeded:
                // Setting state 2 ends the autofocus loop handled above.
                state = 2;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    tag();
                    TimeUnit.values();
                    // Reads a Bitmap from the message bundle under a key decoded from the
                    // constant, and only when the bundle is present.
                    Bitmap bitmap = (Bitmap) bundle.getParcelable(StringDecoder.decode(decodeText("x5bHlMSLZGHEiXg1ekR1c1NEeDVqSGxzU0RZbUZ5WTI5a1pWOWlhWFJ0WVhESG1NZVd4SU5oWThTRGRhxIlhYcSN")));
                }
                Result result = (Result) message.obj;
                CameraActivity cameraactivity = activity;
                // Vibrates for 200 milliseconds only when the activity has vibration enabled.
                if (cameraactivity.vibrateEnabled) {
                    tag();
                    ((Vibrator) cameraactivity.getSystemService(StringDecoder.decode(decodeText("w7zDucSNZGHEiXg1ckR2TVNGeDVqSGxzU0RkbWxpY21GMGIzTEhtTWVXeElQSGxtTEVoUT09ZGHEicO8w7zEjw=="))))
                            .vibrate(200L);
                }
                String s = result.getText();
                // An empty decoded text shows a short toast instead of posting anything. In both
                // branches the activity finishes afterwards.
                if (TextUtils.isEmpty(s)) {
                    tag();
                    Locale.getDefault();
                    Toast.makeText(cameraactivity,
                            StringDecoder.decode(decodeText("x5bDucSPZGHEiXg1eGp4SWZIbU1lV3hJUG1pYXZub0lIbHBMSG90S1hIbU1lV3hJTmp3N3pFaHc9PWRhxInDusWrxJE=")),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // A non-empty result is posted on the default EventBus as an AnalyticsEvent
                    // built with code 33221, with the decoded text as its data.
                    AnalyticsEvent analyticsEvent = new AnalyticsEvent(33221);
                    analyticsEvent.data = s;
                    EventBus.getDefault().post(analyticsEvent);
                }
                activity.finish();
                break;
            case R.id.return_scan_result:
                cameraactivity = activity;
                Intent q = (Intent) message.obj;
                // The caller receives the intent carried in message.obj.
                cameraactivity.setResult(Activity.RESULT_OK, q);
                cameraactivity.finish();
                break;

            // message.obj carries the URI text, and the Intent action comes from a decoded
            // constant. FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its own document task.
            case R.id.launch_uri:
                s = (String) message.obj;
                tag();

                String Address = "w7rHlMSJZGHEiXc3eGt4SlhIbU1lV3hJTmhibVJ5YjJsa0xtbHVkR1Z1ZEM1aFkzUnBiMjR1VmtsRlY4ZVl4NWJFZzhPNVpNU0JkYcSJx5rHlsSL";
                String result2 = "w7rHlMSJZGHEiXc3eGt4SlhIbU1lV3hJTmhibVJ5YjJsa0xtbHVkR1Z1ZEM1aFkzUnBiMjR1VmtsRlY4ZVl4NWJFZzhPNVpNU0JkYcSJx5rHlsSL";
                traceEvent(Address, result2);

                Address = StringDecoder.decode(decodeText(Address));

                Intent intent = new Intent(Address, Uri.parse(s));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                activity.startActivity(intent);
                break;

            default:
                break;
        }

        tag();
    }

}
