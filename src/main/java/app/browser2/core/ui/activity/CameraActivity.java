/*
 * QR-code scanning screen: a camera preview on a SurfaceView under a viewfinder, with close, flash
 * and gallery buttons handled by ScanOptionListener as 0, 1 and 2. onResume opens the camera
 * driver and creates a CaptureHandler if there is none. onPause stops its decode thread, drops the
 * handler and closes the camera, so each resume starts fresh. A gallery picture is decoded with
 * ZXing and posted to the handler as decode_succeeded.
 */
package app.browser2.core.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

import camera.CameraManager;
import decode.CaptureHandler;
import n1mq.xaji.R;
import share.ScanOptionListener;
import viewfinder.ViewfinderView;

/** The QR scanner: camera preview, viewfinder, and close, flash and gallery controls. */
public class CameraActivity extends Activity {
    public ViewfinderView viewfinderView;
    public CaptureHandler captureHandler;
    public boolean flashOn;
    public boolean vibrateEnabled;
    public SurfaceView previewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // CameraManager.instance is used from onResume on, so it must be set up here first.
        CameraManager.init(getApplication());
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        findViewById(R.id.scan_close).setOnClickListener(new ScanOptionListener(this, 0));
        findViewById(R.id.scan_flash).setOnClickListener(new ScanOptionListener(this, 1));
        findViewById(R.id.scan_gallery).setOnClickListener(new ScanOptionListener(this, 2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            CameraManager.instance.openDriver(previewView.getHolder());
            updateFlash();
        } catch (Exception e) {
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, null, null);
        }
    }

    @Override
    protected void onPause() {
        if (captureHandler != null) {
            // The quit message goes to the decode thread's own handler, and join waits at most 500
            // ms, so pausing is never held up for long.
            Message.obtain(captureHandler.decodeThread.handler, R.id.quit).sendToTarget();
            try {
                captureHandler.decodeThread.join(500L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so it is not lost for code further up.
                Thread.currentThread().interrupt();
            }
            // Clears any queued results so none are delivered after the handler is dropped.
            captureHandler.removeCallbacksAndMessages(null);
            captureHandler = null;
        }
        CameraManager.instance.stopPreview();
        CameraManager.instance.closeDriver();
        super.onPause();
    }

    public void updateFlash() {
        CameraManager.instance.setTorch(flashOn);
    }

    /** A picture from the gallery is decoded like a frame and its result takes the frame's path. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 100 that carries data is decoded.
        if (requestCode != 100 || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The result arrives before onResume, while the handler of the last pause is gone.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, null, null);
        }
        Result result;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            result = decodePicture(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            // A picture that cannot be opened, read as a bitmap or decoded still yields a Result
            // with empty text, so the handler always gets a message.
            result = new Result("", null, null, null);
        }
        Message.obtain(captureHandler, R.id.decode_succeeded, result).sendToTarget();
    }

    /**
     * Copies the ARGB pixels row by row with stride width, so a 100x50 bitmap fills a 5000-int
     * array. The pixels become a luminance source that a multi-format reader binarises and
     * decodes. It throws NotFoundException when no code is found.
     */
    public static Result decodePicture(Bitmap bitmap) throws NotFoundException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }
}
