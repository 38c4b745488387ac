/*
 * Horizontal tab bar that inflates a container layout and fills it with one tab view per
 * description passed to initTabHostBar. Each tab gets the display width divided by the tab count,
 * and each icon gets half that width, with a height that follows the aspect ratio of the first
 * description's unselected icon. A tap reports the index to the optional stat collector and then
 * starts MainActivity with the index as an extra and a fade transition. initTabHostBar must run
 * before the methods that look up tab views by index, and the context must be an Activity.
 */
package poly.net.zenvotro.wincrm.component.view.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;

import java.util.ArrayList;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.MainActivity;

public class WinLandingTabHost extends LinearLayout{

	public static final String TAG = WinTabHost.class.getSimpleName();
	/**
	 * Intent extra key under which setCurTab passes the chosen tab index to MainActivity.
	 */
	public static final String TAB_PAGE_INDEX = "tab_page_index";
	
	/**
	 * Share of a tab's width given to its icon.
	 */
	private static final float WIDTH_FACTOR = 0.5f;
	private final LinearLayout mLayout;
	private final Context mContext;
	private int mTabCount;
	private int mTabIconWidth;
	private int mTabIconHeight;
	private int mTabpageWidth;

	private WinTabView.TabOnClickListener mTabOnClickListener;
	private IStatCollector mStatCollector;
	private IActivityNameLoader mActivityNameLoader;
	
	public interface IActivityNameLoader {
		String getActivityName();
	}
	
	public interface IStatCollector {
		void onClick(int index);
	}
	
	public WinLandingTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tabhost, null);
		addView(mLayout);
		
		mTabCount = 0;
		// Default listener; it reads mStatCollector at click time, so the collector set later by
		// initTabHostBar is still used.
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
	 * Replaces the listener on tabs already added and on tabs added by a later initTabHostBar
	 * call.
	 */
	public void setOnTabClickListener(WinTabView.TabOnClickListener Ontabclicklistener){
		mTabOnClickListener = Ontabclicklistener;
		for (int i = 0; i < mTabCount; i++) {
			WinTabView tabview = (WinTabView) mLayout.getChildAt(i);
			tabview.setTabOnClickListener(mTabOnClickListener);
		}
	}

	public void setCurTab(int index) {
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra(TAB_PAGE_INDEX, index);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	public void setCurTabPageHost(TabHost tabpagehost) {
		
	}

	public void initTabHostBar(ArrayList<ZenvoTroDescription> wintabpagedeslist, 
			IActivityNameLoader loader, IStatCollector collector) {
		mStatCollector = collector;
		mActivityNameLoader = loader;
		// The count is stored before getTabSizeValue runs, because that method divides the screen
		// width by it.
		mTabCount = wintabpagedeslist.size();
		
		// An empty list skips sizing, so there is no division by a zero count, and the loop adds
		// no tabs.
		if (wintabpagedeslist.size() > 0) {
			getTabSizeValue(wintabpagedeslist.get(0));
		}
		
		for (int i = 0; i < mTabCount; ++i) {		
			final WinTabView tabpage = new WinTabView(getContext(), null, R.style.tab_child);
			tabpage.setIconSize(mTabIconWidth, mTabIconHeight);
			tabpage.initTabViewWithoutSelector(wintabpagedeslist.get(i), mTabpageWidth);
			tabpage.setTabViewIcon(wintabpagedeslist.get(i), false);
			tabpage.setTabOnClickListener(mTabOnClickListener);
			
			mLayout.addView(tabpage);
		}
	}
	
	/**
	 * Starts MainActivity at index 0 and checks the first tab, so at least one tab must exist.
	 */
	public void setDefaultTab() {
		setCurTab(0);
		final WinTabView tab = (WinTabView) mLayout.getChildAt(0);
		tab.setChecked(true);
	}
	
	public void setTabBarTextSize(int textsize) {
		for (int i = 0; i < mTabCount; i++) {
			WinTabView tabbar = (WinTabView) mLayout.getChildAt(i);
			tabbar.setTextSize(textsize);
		}
	}

	/**
	 * Like the loops above, this treats child positions as tab indexes, counted from 0 in the
	 * order initTabHostBar added the tabs.
	 */
	public void showTabViewIndicatorCount(int index, int count) {
		WinTabView tabbar = (WinTabView)mLayout.getChildAt(index);
		tabbar.showIndicatorCount(count);
	}
	
	public void hideTabViewIndicatorCount(int index) {
		WinTabView tabbar = (WinTabView)mLayout.getChildAt(index);
		tabbar.hideIndicatorCount();
	}
	
	private void getTabSizeValue(ZenvoTroDescription channeldescription) {
		final WindowManager windowManager = ((Activity) getContext()).getWindowManager();
		final Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth(); 
		
		// Example: a 1080 px display with 5 tabs gives a tab width of 216 and an icon width of
		// 108; a 48 by 40 icon then gets height 108 * 40 / 48 = 90.
		mTabpageWidth = screenWidth / mTabCount;
		mTabIconWidth = (int) (mTabpageWidth * WIDTH_FACTOR);
		
		Drawable drawable = channeldescription.getChannelUnSelectedIcon();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Multiplying before dividing keeps integer precision; a drawable with zero intrinsic
		// width would divide by zero.
		mTabIconHeight = (mTabIconWidth * height) / width;
	}
	
}
