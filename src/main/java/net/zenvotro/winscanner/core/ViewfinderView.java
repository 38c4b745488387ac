/*
 * Draws the scanning overlay. onDraw reads both framing rects from the CameraManager, masks the
 * four bands around the frame, then draws the points gathered since the last draw. The decode
 * thread adds points through addPossibleResultPoint while the UI thread drains them in onDraw.
 * Both threads touch possibleResultPoints only under the view's lock. setCameraManager must be
 * called before anything can be drawn.
 */
package net.zenvotro.winscanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winscanner.R;
import net.zenvotro.winscanner.core.camera.CameraManager;

/**
 * Lies over the camera preview. It darkens everything outside the framing rectangle and marks the
 * points the decoder reports while it looks for a code.
 */
public final class ViewfinderView extends View {

    /**
     * Cap on buffered points: when a 21st point arrives, the oldest one is dropped.
     */
    private static final int MAX_RESULT_POINTS = 20;
    private static final float POINT_RADIUS = 4.0f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int resultPointColor;
    private CameraManager cameraManager;
    /**
     * onDraw reassigns this field rather than clearing it, so it must be read only under the lock.
     */
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.winscanner_viewfinder_mask);
        resultPointColor = getResources().getColor(R.color.winscanner_possible_result_points);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The framing rect needs the window size, which is known only once the camera is open.
        if (cameraManager == null || !cameraManager.isOpen()) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        if (frame == null || previewFrame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(maskColor);
        // Four bands are drawn: full width above the frame, the strips to the left and right of
        // it, and full width below it. The frame itself stays clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        List<ResultPoint> points;
        // The list is swapped for a new one under the lock. Drawing then walks the old list
        // unlocked while the decode thread fills the new one, so each point is shown for one draw
        // only.
        synchronized (this) {
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<ResultPoint>();
        }
        // Points are in preview pixels of the cropped frame; scale them onto the framing rect.
        float scaleX = frame.width() / (float) previewFrame.width();
        // Example: a 600 px wide frame over a 300 px wide preview crop gives scaleX 2, so a point
        // at x 50 is drawn at frame.left + 100.
        float scaleY = frame.height() / (float) previewFrame.height();
        paint.setColor(resultPointColor);
        for (ResultPoint point : points) {
            canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, POINT_RADIUS, paint);
        }
    }

    /**
     * Clears the marked points and redraws.
     */
    public void drawViewfinder() {
        synchronized (this) {
            possibleResultPoints.clear();
        }
        // invalidate is the UI-thread form, so this method belongs on the main thread.
        invalidate();
    }

    /**
     * Called on the decode thread, so the redraw is posted.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            possibleResultPoints.add(point);
            // Removing index 0 keeps the newest MAX_RESULT_POINTS points.
            if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        postInvalidate();
    }
}
