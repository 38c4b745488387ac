package net.zenvotro.winbase.winif;

import android.view.View;

/**
 *  tab name and indicate view creation strategy
 *
 */
public interface IndicatorStrategy {
    /**
     * Create the indicate view
     * @return the indicate view
     */
    public View createIndicatorView();
}
