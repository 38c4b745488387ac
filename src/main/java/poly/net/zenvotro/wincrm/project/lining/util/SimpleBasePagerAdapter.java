/*
 * Base for pager adapters that keep their own copy of the items and use each page's view as its
 * page object. A subclass adds the view in instantiateItem and returns it. destroyItem removes
 * that same view, and isViewFromObject matches pages by identity.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter over a list of items whose pages are views; subclasses build the pages in
 * instantiateItem and add them to the pager.
 */
public abstract class SimpleBasePagerAdapter<T> extends PagerAdapter {

    private final List<T> mItems = new ArrayList<T>();

    /**
     * Copies the list, and null empties it; the pager is not told, so calling notifyDataSetChanged
     * is left to the caller.
     */
    public void setItems(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public void clear() {
        mItems.clear();
    }

    /**
     * Null outside the list.
     */
    public T getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public void destroyItem(View pager, int position, Object page) {
        ((ViewPager) pager).removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        return view == page;
    }
}
