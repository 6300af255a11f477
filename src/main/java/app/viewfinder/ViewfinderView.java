/*
 * Overlay drawn over the camera preview: CameraManager's framing rectangle decides the clear
 * square, and points added between frames are drawn once and then dropped. Adding and drawing
 * share the view's lock, so the list is never changed while a frame walks it.
 */
package app.viewfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import app.camera.CameraManager;

/** Darkens the preview outside the square that is decoded and marks the points found in it. */
public final class ViewfinderView extends View {
    public final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.instance;
        // Nothing is drawn until a camera manager exists with a known screen resolution.
        if (manager == null || manager.configuration.screenResolution == null) {
            return;
        }
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(0x60000000);
        // Four translucent bands cover the view around the frame: full width above and below it,
        // and strips to its left and right.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setColor(0xFF00E676);
        for (ResultPoint point : possibleResultPoints) {
            // Points are taken as relative to the frame, so a point at (20, 30) in a frame at left
            // 100, top 50 is drawn at (120, 80).
            canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6f, paint);
        }
        // Clearing after drawing shows each point for one frame only.
        possibleResultPoints.clear();
    }
}
