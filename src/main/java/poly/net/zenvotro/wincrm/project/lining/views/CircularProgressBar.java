/*
 * Draws a full light-grey ring as the track and over it an arc that starts at the top and sweeps
 * 3.6 degrees per percent. The value is clamped to 0..100, and each change triggers a redraw.
 */
package poly.net.zenvotro.wincrm.project.lining.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top as the progress goes from 0 to 100 (a trailer download).
 */
public class CircularProgressBar extends View {

    private static final int PROGRESS_COLOR = 0xffe8380d;

    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side but at least 2 px, and the oval is inset by
        // half of it so the ring is not clipped; a 100 px view gets a 10 px ring.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(PROGRESS_COLOR);
        canvas.drawArc(mOval, -90, mProgress * 3.6f, false, mPaint);
    }
}
