/*
 * Delivers one frame per request. `previewHandler` and `previewMessage` must be set before the
 * frame arrives. The frame bytes go out as the message object, with the preview width and height
 * from `CameraConfiguration` as `arg1` and `arg2`.
 */
package camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/** Hands one preview frame, with its size, to the handler waiting for it. */
public final class CameraPreviewCallback implements Camera.PreviewCallback {
    public final CameraConfiguration configuration;
    public Handler previewHandler;
    public int previewMessage;

    public CameraPreviewCallback(CameraConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = previewHandler;
        if (handler != null) {
            Point size = configuration.cameraResolution;
            handler.obtainMessage(previewMessage, size.x, size.y, data).sendToTarget();
            // Clearing the handler makes the delivery one-shot; frames that arrive with no handler
            // set are dropped.
            previewHandler = null;
        }
    }
}
