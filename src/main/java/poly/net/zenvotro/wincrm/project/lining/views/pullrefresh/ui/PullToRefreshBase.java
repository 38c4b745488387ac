/*
 * Stacks a header, kept at zero height when idle, above the content view a subclass creates, and
 * drives both from touch events. onInterceptTouchEvent watches each gesture and takes it over once
 * startsDrag sees a pull toward an open end. onTouchEvent then sizes the header from the finger
 * distance and decides on release whether to refresh. mRefreshing blocks new pulls until
 * onPullDownRefreshComplete closes the header again.
 */
package poly.net.zenvotro.wincrm.project.lining.views.pullrefresh.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import poly.net.zenvotro.wincrm.R;

/**
 * A view that refreshes when pulled down from its top: the header (pull_to_refresh_header)
 * opens as the finger moves, a pull past the header's height and release calls
 * onPullDownToRefresh and shows the loading state until onPullDownRefreshComplete. With pull
 * load enabled, a release after pulling up past the end calls onPullUpToRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    // the finger moves twice as far as the header opens
    private static final float FRICTION = 2f;

    private final View mHeader;
    private final View mHeaderContent;
    private final TextView mHintView;
    private final View mProgress;
    private final View mTimeLabel;
    private final TextView mTimeView;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private OnRefreshListener<T> mListener;
    private boolean mPullLoadEnabled = true;
    private boolean mRefreshing;
    private boolean mDragging;
    /**
     * The Y position of the last ACTION_DOWN; every pull distance is measured from it, both when
     * intercepting and in onTouchEvent.
     */
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        mHeaderContent = mHeader.findViewById(R.id.pull_to_refresh_header_content);
        mHintView = (TextView) mHeader.findViewById(R.id.pull_to_refresh_header_hint_textview);
        mProgress = mHeader.findViewById(R.id.pull_to_refresh_header_progressbar);
        mTimeLabel = mHeader.findViewById(R.id.pull_to_refresh_last_update_time_text);
        mTimeView = (TextView) mHeader.findViewById(R.id.pull_to_refresh_header_time);
        addView(mHeader);
        setHeaderHeight(0);
        // This runs inside the base constructor, before the subclass's own fields are initialised,
        // so createRefreshableView cannot rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 lets the content take all the space the header leaves free.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the content shows its top, so a pull down opens the header.
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * True when the content shows its end.
     */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    /**
     * The time of the last refresh shown under the hint; hidden when empty.
     */
    public void setLastUpdatedLabel(CharSequence label) {
        mTimeView.setText(label);
        int visibility = TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE;
        mTimeLabel.setVisibility(visibility);
        mTimeView.setVisibility(visibility);
    }

    public void onPullDownRefreshComplete() {
        mRefreshing = false;
        mProgress.setVisibility(View.GONE);
        mHintView.setText(R.string.pull_to_refresh_header_hint_normal);
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down event only resets state and is never intercepted, so children still get taps; a
        // later move takes the gesture over once it qualifies.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mDragging = startsDrag(ev);
        }
        return mDragging;
    }

    // a move past the touch slop towards an open end, while no refresh runs
    private boolean startsDrag(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        // Example with a slop of 8 px: moving 10 px down while the top is showing starts a pull,
        // moving 5 px does not. Nothing starts while a refresh runs.
        return !mRefreshing && ((dy > mTouchSlop && isReadyForPullDown())
                || (mPullLoadEnabled && dy < -mTouchSlop && isReadyForPullUp()));
    }

    /**
     * Gets the gesture once it is a pull, or when no child took it (an empty area).
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Returning true for a down event keeps the rest of the gesture coming here when no
            // child consumed it.
            mDownY = ev.getY();
            return true;
        }
        if (!mDragging) {
            // Moves within the slop are consumed without moving the header.
            mDragging = action == MotionEvent.ACTION_MOVE && startsDrag(ev);
            return true;
        }
        // After friction, 240 px of finger travel opens 120 px; the value is negative when pulling
        // up.
        int pulled = (int) ((ev.getY() - mDownY) / FRICTION);
        // The threshold is the height set on the header content's layout params, so it is known
        // before the header has ever been laid out open.
        int full = mHeaderContent.getLayoutParams().height;
        if (action == MotionEvent.ACTION_MOVE) {
            // An upward pull leaves the header closed; only a downward pull opens it.
            setHeaderHeight(Math.max(0, pulled));
            mHintView.setText(pulled >= full ? R.string.pull_to_refresh_header_hint_ready
                    : R.string.pull_to_refresh_header_hint_normal);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            // A cancel, or a missing listener, never triggers a refresh, but the header still
            // closes.
            boolean released = action == MotionEvent.ACTION_UP && mListener != null;
            // Example with a 60 px header: releasing after 130 px of travel gives 65 and
            // refreshes, while 100 px gives 50 and the header snaps shut.
            if (released && pulled >= full) {
                mRefreshing = true;
                // The header stays open at full height to show the loading state until
                // onPullDownRefreshComplete.
                setHeaderHeight(full);
                mProgress.setVisibility(View.VISIBLE);
                mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
                mListener.onPullDownToRefresh(this);
            } else {
                setHeaderHeight(0);
                // A pull-up load needs the same distance upward: with a 60 px header, that is 120
                // px of finger travel.
                if (released && -pulled >= full && mPullLoadEnabled) {
                    mListener.onPullUpToRefresh(this);
                }
            }
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }
}
