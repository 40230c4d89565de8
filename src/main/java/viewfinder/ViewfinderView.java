/*
 * `onDraw` takes its geometry from the `CameraManager` singleton and draws nothing until that
 * exists and knows the screen size. Points come in from the decoder through
 * `addPossibleResultPoint`. Both methods synchronize on the view, so the list is never changed
 * mid-draw. Each draw clears the list, so a point is shown only until the next redraw.
 */
package viewfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import camera.CameraManager;
import n1mq.xaji.R;

/** Darkens the screen around the framing rectangle, outlines it and marks the points found in it. */
public final class ViewfinderView extends View {
    public final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
        // Unlike `invalidate`, `postInvalidate` may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.instance;
        if (manager == null || manager.configManager.screenResolution == null) {
            return;
        }
        // The framing rectangle is in screen coordinates, so the mask assumes this view fills the
        // screen from its top-left corner.
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getColor(R.color.viewfinder_mask));
        // Four rectangles cover the areas above, left of, right of and below the frame, leaving
        // the frame itself uncovered.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(getContext().getColor(R.color.viewfinder_frame));
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getColor(R.color.result_point));
        for (ResultPoint point : possibleResultPoints) {
            // Point coordinates are taken as offsets from the frame's top-left corner. A point at
            // (10, 20) in a frame starting at (202, 622) is drawn at (212, 642).
            canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6, paint);
        }
        possibleResultPoints.clear();
    }
}
