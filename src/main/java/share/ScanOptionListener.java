/*
 * Handles taps on the scanner screen's option buttons, choosing the action by the mode fixed at
 * construction. Mode 0 closes the activity, and mode 1 toggles the activity's flashOn flag and
 * applies it through updateFlash. Any other mode opens a system chooser for an Intent whose
 * action, MIME type and chooser title come from decoded constants. The chooser's answer returns to
 * the activity's onActivityResult with request code 100.
 */
package share;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser2.core.ui.activity.CameraActivity;
import app.browser2.StringDecoder;

public final class ScanOptionListener
        implements View.OnClickListener
{
    public final int mode;
    public final CameraActivity activity;

    public ScanOptionListener(CameraActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;

        tag();
    }

    public static String tag() {
        return "p4yxgp2i_3cffn939b2e3prpjg9qod2f6yrba3r9u8937yp";
    }

    // Returns the input unchanged when it is not in the encoded form.
    public static String decodeText(String s7) {
        String result;
        try {
            VelocityTracker.obtain();
            byte[] decoded = Base64.decode(s7, 0);

            System.currentTimeMillis();
            String resultStr = new String(decoded);
            tag();
            VelocityTracker.obtain();
            String[] results = resultStr.split("ǖeč");
            Collections.emptySet();
            result = results[1];
        } catch (Exception e) {
            tag();
            return s7;
        }
        Executors.defaultThreadFactory();
        tag();
        ViewConfiguration.getLongPressTimeout();
        String edtResultStr = "\\'";
        tag();
        traceEvent("'", "'");
        String result2 = result.replace(edtResultStr, "'");
        TimeUnit.values();
        tag();
        edtResultStr = "\\n";
        traceEvent("\\n", "\\n");
        tag();
        traceEvent("\n", "\n");
        String result3 = result2.replace(edtResultStr, "\n");
        Resources.getSystem();
        tag();
        ViewConfiguration.getPressedStateDuration();
        tag();
        edtResultStr = "\\r";
        String newChar = "";
        traceEvent("", "");
        String result4 = result3.replace(edtResultStr, newChar);
        System.nanoTime();
        tag();

        return result4;
    }

    public static void traceEvent(String se, String result) {
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
        case 0:
            activity.finish();
            tag();
            return;

        case 1:
            // The flag is flipped first, so updateFlash is called with the new value already in
            // place.
            activity.flashOn = !activity.flashOn;
            activity.updateFlash();
            tag();
            return;

        default:
            tag();
            String Address = "YseUxI/HlmXEjVpjV3J4SWZIbU1lV3hJTmhibVJ5YjJsa0xtbHVkR1Z1ZEM1aFkzUnBiMjR1UjBWVVgwTlBUbFJGVGxUSG1NZVd4SU5oWWNTSseWZcSNZu6fiMSP";
            traceEvent(Address, Address);

            Address = StringDecoder.decode(decodeText(Address));
            Intent intent = new Intent(Address);
            tag();
            Collections.emptySet();
            String edtResultStr = StringDecoder.decode(decodeText("ZsecxJHHlmXEjVlXVEVpY2VZeDViRWcybHRZV2RsTHlySG1NZVd4SVBIbXNPOHhJcz3HlmXEjcO8Y8SR"));
            intent.setType(edtResultStr);
            tag();
            Executors.defaultThreadFactory();
            String s13 = StringDecoder.decode(decodeText("x5RkxJPHlmXEjVpHWEVpOGVZeDViRWcrbUFpZWFMcWVTNmpPZTd0T2VnZ2VXYnZ1ZUpoOGVZeDViRWcyWER1c1NOx5ZlxI3Fq2PEkw=="));
            // Request code 100 identifies this chooser's answer when it comes back to the
            // activity.
            activity.startActivityForResult(Intent.createChooser(intent, s13), 100);
            tag();
            return;
        }
    }

}
