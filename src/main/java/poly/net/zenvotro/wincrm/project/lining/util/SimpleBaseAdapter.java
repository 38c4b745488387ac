/*
 * Base for list adapters that keep their own copy of the items; subclasses still supply getView
 * and read rows from mItems.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items; subclasses build the rows.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected final List<T> mItems = new ArrayList<T>();

    /**
     * Copies the items instead of keeping the caller's list, and null empties the adapter. It
     * never calls notifyDataSetChanged, so the caller has to.
     */
    public void setItems(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Null outside the list.
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
