package camera;

import android.hardware.Camera;
import android.os.Handler;

/** Tells the waiting handler, a moment after focusing, that the next focus may start. */
public final class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
    public static final long INTERVAL_MS = 1500L;
    public Handler autoFocusHandler;
    public int autoFocusMessage;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Handler handler = autoFocusHandler;
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), INTERVAL_MS);
            autoFocusHandler = null;
        }
    }
}
