/*
 * Row of `PageIndicator` children in which one child is enabled to mark the current page and the
 * rest are disabled. `idxEnabled` holds that child's index, and `moveNext`/`movePrev` wrap around
 * at the ends.
 */
package poly.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PageIndicatorView extends LinearLayout {

	private Context mContext;
	private int idxEnabled = 0;

	public PageIndicatorView(Context context) {
		super(context);
		this.mContext = context;

	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

	}

	public void addIndicator() {
		PageIndicator indicator = new PageIndicator(this.mContext);
		this.addView(indicator);
	}

	public void setIndicators(int count) {
		removeAllViews();
		for (int i = 0; i < count; ++i) {
			addIndicator();
		}
		// Resets the index but enables no child; call `moveToFirst` or `moveTo` afterwards to
		// highlight one.
		idxEnabled = 0;

	}

	public void moveToFirst() {
		moveTo(0);
	}

	/**
	 * An index outside 0..count-1 disables every child and leaves `idxEnabled` as it was.
	 */
	public void moveTo(int enabledIdx) {
		for (int i = 0; i < getChildCount(); i++) {
			if (i == enabledIdx) {
				getChildAt(i).setEnabled(true);
				idxEnabled = i;
			} else {
				getChildAt(i).setEnabled(false);
			}
		}
	}

	public void moveNext() {
		if (getChildAt(idxEnabled) != null) {
			getChildAt(idxEnabled).setEnabled(false);
		}
		idxEnabled++;
		// Wraps forward, e.g. with 3 children index 2 goes to 3 and then back to 0.
		if (idxEnabled >= this.getChildCount()) {
			idxEnabled = 0;
		}
		if (getChildAt(idxEnabled) != null) {
			getChildAt(idxEnabled).setEnabled(true);
		}
	}

	public void movePrev() {
		if (getChildAt(idxEnabled) != null) {
			getChildAt(idxEnabled).setEnabled(false);
		}

		idxEnabled--;
		if (idxEnabled < 0) {
			// Wraps back to the last child; with no children this gives -1, and the null checks
			// skip the update.
			idxEnabled = (this.getChildCount() - 1);
		}
		if (getChildAt(idxEnabled) != null) {
			getChildAt(idxEnabled).setEnabled(true);
		}
	}
}
