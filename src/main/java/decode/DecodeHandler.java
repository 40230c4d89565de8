/*
 * Decodes camera preview frames on the decode thread's looper and reports each outcome to the
 * activity's CaptureHandler. A decode message carries the frame bytes in obj, the width in arg1
 * and the height in arg2. The luminance plane is rotated by 90 degrees, cropped to the framing
 * rectangle mapped into preview coordinates, binarized and passed to a ZXing MultiFormatReader. A
 * hit sends decode_succeeded with the Result and a greyscale bitmap of the crop, a miss sends
 * decode_failed, and a quit message ends the thread's loop.
 */
package decode;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.Executors;

import scanner.res.R;

import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import app.browser2.core.ui.activity.CameraActivity;
import app.browser2.StringDecoder;

import com.google.zxing.BinaryBitmap;

import com.google.zxing.common.HybridBinarizer;

import camera.CameraConfiguration;
import camera.CameraManager;
import com.google.zxing.PlanarYUVLuminanceSource;

public final class DecodeHandler extends Handler
{
    public final CameraActivity activity;
    /**
     * One reader serves every frame. Its hints are set once in the constructor, and its state is
     * reset after each decode.
     */
    public final MultiFormatReader reader = new MultiFormatReader();

    public DecodeHandler(CameraActivity cameraactivity, Hashtable hashtable)
    {
        reader.setHints(hashtable);
        activity = cameraactivity;

        tag();
    }

    // Returns the input unchanged when it is not in the encoded form.
    public static String decodeText(String s4) {
        String result;
        try {
            Thread.yield();
            byte[] decoded = Base64.decode(s4, 0);
            Looper.getMainLooper();
            String resultStr = new String(decoded);
            tag();
            Collections.emptySet();
            String edtResultStr = "ǖǚă";
            String[] results = resultStr.split(edtResultStr);
            result = results[1];
        } catch (Exception e) {
            tag();
            return s4;
        }
        Calendar.getInstance();
        tag();
        String edtResultStr = "\\'";
        traceEvent("\\'", "\\'");
        tag();
        Executors.defaultThreadFactory();
        String result2 = result.replace(edtResultStr, "'");
        edtResultStr = "\\n";
        tag();
        tag();
        traceEvent("\n", "\n");
        String result3 = result2.replace(edtResultStr, "\n");
        Locale.getDefault();
        tag();
        Calendar.getInstance();
        tag();
        edtResultStr = "\\r";
        String newChar = "";
        traceEvent("", "");
        String result4 = result3.replace(edtResultStr, newChar);
        tag();

        return result4;
    }

    public static String tag() {
        return "u7fal8wmx9fv";
    }

    public static void traceEvent(String result, String se2) {
    }

    @Override
    public final void handleMessage(Message message)
    {
        int what = message.what;
        if(what != R.id.decode)
        {
            if(what == R.id.quit)
            {
                // Ends Looper.loop in DecodeThread.run so that the thread can finish.
                Looper.myLooper().quit();
            }
        } else
        {
            byte[] data = (byte[]) message.obj;
            int width = message.arg1;
            int height = message.arg2;
            MultiFormatReader multiformatreader = reader;
            System.currentTimeMillis();
            // Rotate the preview frame by 90 degrees.
            byte[] rotated = new byte[data.length];
            // Only the first width*height bytes, the luminance plane, are copied; the rest of
            // rotated stays zero. Pixel (x, y) moves to row x, column height-1-y of a frame that
            // is height wide, which is a clockwise turn. Example with width 3 and height 2: (0,0)
            // lands at index 1 and (0,1) lands at index 0.
            for(int y = 0; y < height; y++)
            {
                for(int x = 0; x < width; x++)
                {
                    rotated[x * height + height - y - 1] = data[y * width + x];
                }
            }
            CameraManager cameramanager = CameraManager.instance;
            Rect framingRectInPreview = cameramanager.framingRectInPreview;
            CameraConfiguration configuration = cameramanager.configManager;
            // The preview-space framing rectangle is computed once and cached on CameraManager, so
            // later frames reuse it. Horizontal edges scale by cameraResolution.y /
            // screenResolution.x and vertical edges by cameraResolution.x / screenResolution.y,
            // multiplying before dividing. Example: with screen 720x1280 and camera 1920x1080,
            // left 180 becomes 180*1080/720 = 270 and top 400 becomes 400*1920/1280 = 600.
            if(framingRectInPreview == null)
            {
                Rect framingRect = cameramanager.getFramingRect();
                Rect scaledRect = new Rect(framingRect);
                Point cameraResolution = configuration.cameraResolution;
                Point screenResolution = configuration.screenResolution;
                int left = scaledRect.left;
                int cameraY = cameraResolution.y;
                int screenX = screenResolution.x;
                scaledRect.left = left * cameraY / screenX;
                scaledRect.right = scaledRect.right * cameraY / screenX;
                int top = scaledRect.top;
                int cameraX = cameraResolution.x;
                int screenY = screenResolution.y;
                scaledRect.top = top * cameraX / screenY;
                scaledRect.bottom = scaledRect.bottom * cameraX / screenY;
                cameramanager.framingRectInPreview = scaledRect;
            }
            Rect rect = cameramanager.framingRectInPreview;
            int previewFormat = configuration.previewFormat;
            String previewFormatString = configuration.previewFormatString;
            PlanarYUVLuminanceSource planaryuvsource;
            // Any format but NV16 and NV21 is accepted only when its string matches the expected
            // name. Otherwise an IllegalArgumentException names both the format and the string.
            if(previewFormat != ImageFormat.NV16 && previewFormat != ImageFormat.NV21)
            {
                tag();
                Calendar.getInstance();
                if(!StringDecoder.decode(decodeText("x5hkxIXHlseaxIN4YXZIbE1TUng1akhsc1NEZVhWMk5ESXdjTWVZeDViRWcySEhuTVNUx5bHmsSDx5bHmMSF"))
                        .equals(previewFormatString))
                {
                    String edtResultStr = "x5phxIfHlseaxINaTWVVeEpQSG1NZVd4SU5WYm5OMWNIQnZjblJsWkNCd2FXTjBkWEpsSUdadmNtMWhkRG9neDVqSGxzU0R4NWpIbHNTVseWx5rEg8eUZcSH";
                    tag();
                    traceEvent(edtResultStr, edtResultStr);
                    String s2 = StringDecoder.decode(decodeText(edtResultStr));
                    String s3 = new StringBuilder(s2).append(previewFormat).append('/').append(previewFormatString).toString();
                    throw new IllegalArgumentException(s3);
                }
                // The source gets the rotated frame's size: height wide and width tall. ZXing
                // throws IllegalArgumentException if the crop rectangle does not fit inside that
                // frame.
                planaryuvsource = new PlanarYUVLuminanceSource(rotated, height, width, rect.left, rect.top, rect.width(), rect.height(), false);
            } else
            {
                planaryuvsource = new PlanarYUVLuminanceSource(rotated, height, width, rect.left, rect.top, rect.width(), rect.height(), false);
            }
            HybridBinarizer binarizer = new HybridBinarizer(planaryuvsource);
            BinaryBitmap binarybitmap = new BinaryBitmap(binarizer);
            Result result = null;
            try
            {
                // A ReaderException means no code was found in this frame and leaves result null.
                // The reset in finally clears the reader's state before the next frame in either
                // case.
                result = multiformatreader.decodeWithState(binarybitmap);
            }
            catch(ReaderException ex) { }
            finally
            {
                multiformatreader.reset();
            }
            CameraActivity cameraactivity = activity;
            Message message1;
            if(result != null)
            {
                message1 = Message.obtain(cameraactivity.captureHandler, R.id.decode_succeeded, result);
                Bundle bundle1 = new Bundle();
                // Render the cropped luminance data as a greyscale bitmap.
                int cropWidth = planaryuvsource.getWidth();
                int cropHeight = planaryuvsource.getHeight();
                int[] pixels = new int[cropWidth * cropHeight];
                int top = rect.top;
                int dataWidth = height; // the rotated frame is height wide
                // This is the offset of the crop's top-left pixel in the rotated frame. Each row
                // then advances by the full frame width, not by the crop width.
                int inputOffset = top * dataWidth + rect.left;
                for(int y = 0; y < cropHeight; y++)
                {
                    int outputOffset = y * cropWidth;
                    for(int x = 0; x < cropWidth; x++)
                    {
                        // Each luminance byte is masked to 0..255, copied into red, green and blue
                        // by multiplying by 0x10101, and made opaque. For example, 0x80 becomes
                        // 0xff808080.
                        pixels[outputOffset + x] = (rotated[inputOffset + x] & 0xff) * 0x10101 | 0xff000000;
                    }
                    inputOffset += dataWidth;
                }
                Bitmap bitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, cropWidth, 0, 0, cropWidth, cropHeight);

                String edtResultStr1 = "ZmXEiceWx5rEg3c3enVuNGpFZ2NlWXg1YkVnMkpoY21OdlpHVmZZbWwwYldGd3g1akhsc1NEWTJURWd3PT3HlseaxINmw7zEiQ==";
                String edtResultStr2 = "ZmXEiceWx5rEg3c3enVuNGpFZ2NlWXg1YkVnMkpoY21OdlpHVmZZbWwwYldGd3g1akhsc1NEWTJURWd3PT3HlseaxINmw7zEiQ==";
                tag();
                traceEvent(edtResultStr1, edtResultStr2);
                bundle1.putParcelable(StringDecoder.decode(decodeText(edtResultStr1)), bitmap);
                message1.setData(bundle1);
            } else
            {
                // A miss sends decode_failed, which makes CaptureHandler request the next preview
                // frame.
                message1 = Message.obtain(cameraactivity.captureHandler, R.id.decode_failed);
            }
            message1.sendToTarget();
        }
        tag();
    }

}
