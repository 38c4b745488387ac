/*
 * A HorizontalScrollView that tells an `IScrollStateListener` when the content reaches or leaves
 * its left and right ends, and that can also scroll by a fixed step. `onScrollChanged` saves each
 * new x offset in `mCurPos`, and `scrollToLeft`/`scrollToRight` step from that offset by
 * `mDistance`. `setDistance` must be called first; with the default 0 the steps do not move.
 */
package poly.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;

/**
 * 横向滑动的HorizontalScrollView
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = MyHorizontalScrollView.class.getSimpleName();
    private static final boolean DEBUG = false;
    private IScrollStateListener scrollStateListener;
    //必须每次滑动时更新自己的流动到的最左点！！！
    private int mCurPos;
    //每次滑动的距离
    private int mDistance;

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Every scroll, including those caused by `scrollTo` below, passes through here, so
        // `mCurPos` follows the real offset.
        mCurPos = l;

        if (scrollStateListener != null) {
            // A 5 px margin counts as the left end, e.g. l = 3 reports `onScrollToLeftEnd`, l = 6
            // reports `onScrollFromLeftEnd`; both fire on every scroll event, not just on change.
            if (l <= 5) {
                scrollStateListener.onScrollToLeftEnd();
            } else if (l > 0) {
                scrollStateListener.onScrollFromLeftEnd();
            }

            // Largest reachable offset, taken from the first child, e.g. content 1000 px wide in a
            // 400 px view gives 600.
            int mostRightL = getChildAt(0).getWidth() - getWidth();

            if (l >= mostRightL) {
                scrollStateListener.onScrollToRightEnd();
            }

            // Fires only on the step that leaves the right end, e.g. oldl = 600 to l = 590 with
            // mostRightL = 600.
            if (oldl >= mostRightL && l < mostRightL) {
                scrollStateListener.onScrollFromRightEnd();
            }
        }
    }

    public void setScrollStateListener(IScrollStateListener listener) {
        scrollStateListener = listener;
    }

    //用于左右滑动的代码
    public void scrollToLeft() {
        int nextPos = mCurPos - mDistance;
        // Clamps only at 0; on the right, HorizontalScrollView's own `scrollTo` limits the offset
        // to the scroll range.
        if (nextPos < 0) {
            nextPos = 0;
        }

        scrollTo(nextPos, 0);
    }

    public void scrollToRight() {
        int nextPos = mCurPos + mDistance;
        scrollTo(nextPos, 0);
    }

    /**
     * 这个方法是生硬的滑动，直接定位到指定位置
     */
    public void setScrollOffset(int pos) {
        Log.d(TAG, "setScrollOffset !! pos = " + pos);
        scrollTo(pos, 0);
    }

    public void setDistance(int distance) {
        mDistance = distance;
    }

    public int getCurPos() {
        return mCurPos;
    }

    //一定要让用的地方实现这个接口
    public interface IScrollStateListener {

        //水平最左端
        void onScrollToLeftEnd();

        //非水平最左端
        void onScrollFromLeftEnd();

        //水平最右端
        void onScrollToRightEnd();

        //非水平最右端
        void onScrollFromRightEnd();

    }

}
