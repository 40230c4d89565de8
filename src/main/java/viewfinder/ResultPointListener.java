/*
 * Forwards each candidate point found by the ZXing decoder to the viewfinder. The viewfinder
 * stores it under its lock and schedules a redraw, so this may be called from the decoding thread.
 */
package viewfinder;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/** Passes the points the decoder finds to the viewfinder. */
public final class ResultPointListener implements ResultPointCallback {
    public final ViewfinderView viewfinderView;

    public ResultPointListener(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
