/*
 * One process-wide instance, made by `init`, holds the configuration and both callbacks; the
 * `Camera` itself sits in a static field. `openDriver` opens and configures the camera once.
 * `stopPreview` detaches the frame callback and both handlers. `closeDriver` releases the camera
 * and clears the field, so a later `openDriver` opens afresh. `getFramingRect` reads
 * `screenResolution`, so it requires `openDriver` to have run.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/** The one camera of the scanner: opening, preview, torch, and where on screen the code is looked for. */
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;
    public final CameraConfiguration configManager;
    public final CameraPreviewCallback previewCallback;
    public final CameraAutoFocusCallback autoFocusCallback = new CameraAutoFocusCallback();
    public final boolean useOneShotPreviewCallback = true;
    public Rect framingRect;
    public Rect framingRectInPreview;
    public boolean previewing;

    private CameraManager(Context context) {
        configManager = new CameraConfiguration(context);
        previewCallback = new CameraPreviewCallback(configManager);
    }

    /**
     * Later calls keep the first instance. The application context is stored so the singleton does
     * not hold an activity alive.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context.getApplicationContext());
        }
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // If a camera is already open, this does nothing, including attaching the new holder.
        if (camera == null) {
            camera = Camera.open();
            // `Camera.open()` returns null on devices with no back-facing camera; that case
            // becomes an `IOException`.
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            configManager.initFromCameraParameters(camera);
            configManager.setDesiredCameraParameters(camera);
            // Cached rectangles are cleared so they are recomputed from the new screen size.
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            // With both handlers cleared, a frame or focus result that arrives late is dropped,
            // because each callback checks for null.
            previewCallback.previewHandler = null;
            autoFocusCallback.autoFocusHandler = null;
            previewing = false;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // `previewing` is not reset here, so call `stopPreview` before closing.
            camera.release();
            camera = null;
        }
    }

    public void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Turning the torch off sets the flash mode to `FLASH_MODE_OFF`. Devices without flash
            // support may reject this in `setParameters`.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /** A centred square, five eighths of the screen's width, in screen coordinates. */
    public Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = configManager.screenResolution;
            // For a (1080, 1920) screen, the side is 675, `left` is 202 and `top` is 622, giving a
            // square from (202, 622) to (877, 1297).
            int side = screen.x * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
