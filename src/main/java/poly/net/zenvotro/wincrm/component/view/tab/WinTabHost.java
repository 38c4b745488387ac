/*
 * Builds a horizontal tab bar. initTabHostBar sizes each tab from the screen width and the first
 * description's unselected icon, then adds one WinTabView per description to the inflated layout,
 * each wired to a shared click listener. A click reports the index to the optional stat collector,
 * then calls setCurTab. setCurTab records the previous and current index, switches an attached
 * TabHost and swaps the two tabs' icons. The layout, description list, TabHost and indices are
 * static, so every instance shares them and the latest one initialised wins; initTabHostBar must
 * run before any tab-selecting method.
 */
package poly.net.zenvotro.wincrm.component.view.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;

import java.util.ArrayList;

import poly.net.zenvotro.wincrm.R;

/**
 * @Module WinTabHost.java
 *
 * tab host
 */
@SuppressLint("NewApi")
public class WinTabHost extends LinearLayout{
	/**
	 * Icons take this fraction of the tab width; for example, a 180 px tab gets a 90 px wide icon.
	 */
	private static final float WIDTH_FACTOR = 0.5f;
	public static final String TAG = WinTabHost.class.getSimpleName();
	private int mTabpageWidth;
	private int mTabIconWidth;
	private int mTabIconHeight;
	/**
	 * Static, so each new WinTabHost overwrites it with its own inflated layout; tabs are looked
	 * up in it by child position.
	 */
	public static LinearLayout mLayout;
	private int mTabCount;
	public static ArrayList<ZenvoTroDescription> mWintabpagedeslist;
	public static TabHost mTabPageHost;
	public static int mCurTabIdx;
	/**
	 * Both start at 0 in initTabHostBar; setCurTab moves the current index here before storing the
	 * new one.
	 */
	public static int mPreTabIdx;
	private IStatCollector mStatCollector;
	private WinTabView.TabOnClickListener mTabOnClickListener;

	public interface IStatCollector {

		void onClick(final int index);

	}

	public WinTabHost(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public WinTabHost(Context context) {
		super(context);
		initView(context);
	}

	public WinTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * init array
	 *
	 * @param context
	 */
	public void initView(Context context) {
		// Inflated without a parent, so the XML root's layout attributes are not applied; tabs are
		// added inside this layout, not directly to this view.
		mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tabhost,null);
		this.addView(mLayout);
		mTabCount = 0;

		// Default listener; a listener passed to setOnTabClickListener replaces it, and then
		// neither the collector nor setCurTab runs unless that listener calls them.
		mTabOnClickListener = new WinTabView.TabOnClickListener(){

			@Override
			public void OnClick(int index) {
				if (mStatCollector != null) {
					mStatCollector.onClick(index);
				}
				setCurTab(index);
			}
		};
	}

	/**
	 * @param Ontabclicklistener
	 */
	public void setOnTabClickListener(WinTabView.TabOnClickListener Ontabclicklistener) {
		mTabOnClickListener = Ontabclicklistener;
		// Only tabs that already exist are updated; tabs created later by initTabHostBar pick up
		// mTabOnClickListener themselves.
		for (int i = 0; i < mTabCount; i ++) {
			WinTabView tabview = (WinTabView) mLayout.getChildAt(i);
			tabview.setTabOnClickListener(mTabOnClickListener);
		}
	}

	/**
	 * 改变点击的样式
	 *
	 * @param index
	 */
	public void setCurTab(final int index) {
		// If index equals the current tab, previous and current are the same view; it is set
		// unselected and then selected, so it ends selected.
		mPreTabIdx = mCurTabIdx;
		mCurTabIdx = index;
		if (mTabPageHost != null) {
			mTabPageHost.setCurrentTab(index);
		}
		// Icon swapping depends only on the first description having an unselected icon; index
		// must be below the tab count or getChildAt returns null.
		if (mWintabpagedeslist.get(0).getChannelUnSelectedIcon() != null) {
			WinTabView preTabbar = (WinTabView) mLayout.getChildAt(mPreTabIdx);
			preTabbar.setTabViewIcon(mWintabpagedeslist.get(mPreTabIdx),false);
			WinTabView curTabbar = (WinTabView) mLayout.getChildAt(mCurTabIdx);
			curTabbar.setTabViewIcon(mWintabpagedeslist.get(mCurTabIdx),true);
		}

	}

	/**
	 * set the TabHost whose current tab follows this bar
	 */
	public void setCurTabPageHost(TabHost tabpagehost) {
		mTabPageHost = tabpagehost;
	}

	/**
	 * init TabBar,calculate every item percent width add into this TabBar
	 * 
	 * @param wintabpagedeslist
	 * @param collector 
	 */
	public void initTabHostBar(ArrayList<ZenvoTroDescription> wintabpagedeslist, IStatCollector collector) {
		mStatCollector = collector;
		mWintabpagedeslist = wintabpagedeslist;
		// Set before getTabSizeValue, which divides the screen width by it.
		mTabCount = wintabpagedeslist.size();
		mCurTabIdx = 0;
		mPreTabIdx = 0;

		// An empty list skips sizing and adds no tabs, so no division by zero occurs.
		if (wintabpagedeslist.size() > 0) {
			//计算所有TabBar Item的平均宽度
			getTabSizeValue(wintabpagedeslist.get(0));
		}

		for (int i = 0; i < mTabCount; i++) {
			// Tabs are appended after any existing children, so a second call adds another set
			// behind the first.
			WinTabView tabpage = new WinTabView(getContext(),null,R.style.tab_child);
			tabpage.setIconSize(mTabIconWidth,mTabIconHeight);
			//初始化TabBar Item
			tabpage.initTabView(wintabpagedeslist.get(i),mTabpageWidth);
			tabpage.setTabViewIcon(wintabpagedeslist.get(i));
			tabpage.setTabOnClickListener(mTabOnClickListener);
			mLayout.addView(tabpage);
		}
	}

	/**
	 * 默认的标签栏向右转即第一个标签项显示
	 */
	public void setDefaultTab() {
		setCurTab(0);
		((WinTabView) mLayout.getChildAt(0)).setChecked(true);
	}

	/**
	 * touch TabBar then change the focus index
	 * 
	 * @param index
	 */
	public void setCurrentTab(final int index) {
		setCurTab(index);
		((WinTabView) mLayout.getChildAt(index)).setChecked(true);
	}

	/**
	 * set all pages title textsize
	 * 
	 * @param textsize
	 */
	public void setTabBarTextSize(int textsize) {
		for(int i=0;i<mTabCount;i++) {
			WinTabView tabbar = (WinTabView) mLayout.getChildAt(i);
			tabbar.setTextSize(textsize);
		}
	}

	/**
	 * show indicator on this TabBar item
	 */
	public void showTabViewIndicatorCount(int index, int count) {
		// getChildAt returns null for an index outside the tabs, and the next call then throws
		// NullPointerException.
		WinTabView tabbar = (WinTabView) mLayout.getChildAt(index);
		tabbar.showIndicatorCount(count);
	}

	/**
	 * hide indicator
	 */
	public void hideTabViewIndicatorCount(int index){
		WinTabView tabbar = (WinTabView) mLayout.getChildAt(index);
		tabbar.hideIndicatorCount();
	}

	/**
	 * compute tab width from the screen width and icon size from the unselected icon's aspect ratio
	 *
	 * @param channeldescription
	 */
	private void getTabSizeValue(ZenvoTroDescription channeldescription) {
		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager windowManager = ((Activity) getContext()).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();

		// Integer division drops the remainder; for example, 722 px over 4 tabs gives 180 px per
		// tab and leaves 2 px unused.
		mTabpageWidth = screenWidth / mTabCount;
		mTabIconWidth = (int) (mTabpageWidth*WinTabHost.WIDTH_FACTOR);

		Drawable drawable = channeldescription.getChannelUnSelectedIcon();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Keeps the icon's aspect ratio by multiplying before dividing; for example, with a 90 px
		// width and an 80×60 icon, 90*60/80 gives 67, truncated from 67.5.
		mTabIconHeight = (mTabIconWidth * height)/width;
	}
}
