/*
 * Holds what is computed for each opened camera. `initFromCameraParameters` must run first: it
 * fills the preview format, `screenResolution` and `cameraResolution`.
 * `setDesiredCameraParameters` then applies the chosen size and rotates the preview display.
 * `CameraManager.openDriver` calls the two in that order. The framing rectangle and
 * `CameraPreviewCallback` later read the stored sizes, so they are null until the first call.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/** The screen and preview sizes and the preview format of the opened camera. */
public final class CameraConfiguration {
    public final Context context;
    public Point screenResolution;
    public Point cameraResolution;
    public int previewFormat;
    public String previewFormatString;

    public CameraConfiguration(Context context) {
        this.context = context;
    }

    /** Reads the screen size (portrait) and picks the supported preview size closest to it (landscape). */
    public void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // `x` is always the short side and `y` the long side, whatever the current rotation; a
        // 1920x1080 display is stored as (1080, 1920).
        screenResolution = new Point(Math.min(metrics.widthPixels, metrics.heightPixels),
                Math.max(metrics.widthPixels, metrics.heightPixels));
        // If the camera lists no supported sizes, its current preview size is kept.
        Camera.Size best = parameters.getPreviewSize();
        long bestDiff = Long.MAX_VALUE;
        if (parameters.getSupportedPreviewSizes() != null) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Preview sizes are landscape, so `width` is compared with the screen's long side
                // and `height` with its short side. For a (1080, 1920) screen, 1920x1080 scores 0
                // and 1280x720 scores 640+360=1000, so 1920x1080 wins.
                long diff = Math.abs(size.width - screenResolution.y) + Math.abs(size.height - screenResolution.x);
                // Strictly less: on a tie, the size listed first is kept.
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        cameraResolution = new Point(best.width, best.height);
    }

    public void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        // Rotates the shown preview by 90 degrees for portrait display; frame data delivered to
        // callbacks is not rotated by this.
        camera.setDisplayOrientation(90);
    }
}
