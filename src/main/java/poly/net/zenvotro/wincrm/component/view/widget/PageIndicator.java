/*
 * Draws one dot whose size is fixed in dp at construction. onMeasure ignores the parent's specs.
 */
package poly.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import poly.net.zenvotro.wincrm.R;

/**
 * One dot of a PageIndicatorView: enabled marks the current page.
 */
public class PageIndicator extends View {

    private static final int DOT_DP = 8;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;

    public PageIndicator(Context context) {
        super(context);
        // Example: density 2 gives 16 px. With 8 px padding on each side the view measures 32 by
        // 16 and the dot has radius 8.
        mSize = (int) (DOT_DP * context.getResources().getDisplayMetrics().density);
        setPadding(mSize / 2, 0, mSize / 2, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize + getPaddingLeft() + getPaddingRight(), mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is chosen on each draw, so a change of enabled state shows at the next draw.
        mPaint.setColor(getResources().getColor(isEnabled() ? R.color.dot_enabled : R.color.dot_disenabled));
        canvas.drawCircle(getPaddingLeft() + mSize / 2f, mSize / 2f, mSize / 2f, mPaint);
    }
}
