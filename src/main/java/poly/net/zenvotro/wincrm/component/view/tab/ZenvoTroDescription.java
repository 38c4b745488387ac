/*
 * Holds what one tab needs: title, selected and unselected icons, package and activity names,
 * description and order. The PluginDescription constructor sets the order first, then picks
 * built-in icons from that order, then copies the title and builds the full activity name, so the
 * order must be set before setIcon runs. compareTo sorts by ascending order, so a sorted list
 * follows tab order.
 */
package poly.net.zenvotro.wincrm.component.view.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.plugin.PluginDescription;

public class ZenvoTroDescription implements Comparable<ZenvoTroDescription> {
	public static final String TAG = ZenvoTroDescription.class.getSimpleName();
	public static final boolean DEBUG = false;
	public static final int CHANNEL_TYPE_INTERNAL = 0;
	public static final int CHANNEL_TYPE_EXTENSION = 1;

	private final Context mContext;
	private String mTitle;
	private Drawable mIconSelectedDrawable;
	private Drawable mIconUnSelectDrawable;
	private String mPackageName;
	private String mActivityName;
	private String mDescription;
	private int mOrder;

	public ZenvoTroDescription(Context context) {
		mContext = context;
	}

	public ZenvoTroDescription(PluginDescription plugindes, Context context) {
		mContext = context;
        mOrder = plugindes.getOrder();
        setIcon();
        setTitle(plugindes);
        setPackageAndActivity(plugindes);

	}

	/**
	 * Loads only the selected icon, from the plugin's resource ID when it is non-zero; the
	 * unselected icon is left untouched.
	 */
	public void setIcon(PluginDescription plugindes) {
		if (plugindes.getIconId() != 0) {
			mIconSelectedDrawable = mContext.getResources().getDrawable(
					plugindes.getIconId());
		} else if (plugindes.getIconPath() != null) {
		}
	}
	
	/**
	 * Orders 0 to 4 each map to a fixed pair of built-in drawables; any other order leaves both
	 * icons as they were, which is null on a new object.
	 */
	public void setIcon() {
		switch (mOrder) {
		  case 0:
			mIconSelectedDrawable = mContext.getResources().getDrawable(
					R.drawable.tab_icon_ticket_selected);
			mIconUnSelectDrawable = mContext.getResources().getDrawable(
					R.drawable.tab_icon_ticket_unselected);
			break;
		case 1:
			mIconSelectedDrawable = mContext.getResources().getDrawable(
					R.drawable.tab_icon_product_selected);
			mIconUnSelectDrawable = mContext.getResources().getDrawable(
					R.drawable.tab_icon_product_unselected);			
			break;
		case 2:
			mIconSelectedDrawable = mContext.getResources().getDrawable(
					R.drawable.tab_icon_member_selected);
			mIconUnSelectDrawable = mContext.getResources().getDrawable(
					R.drawable.tab_icon_member_unselected);	
			break;
		case 3:
			mIconSelectedDrawable = mContext.getResources().getDrawable(
					R.drawable.tab_icon_promotion_selected);
			mIconUnSelectDrawable = mContext.getResources().getDrawable(
					R.drawable.tab_icon_promotion_unselected);	
			break;
		case 4:
			mIconSelectedDrawable = mContext.getResources().getDrawable(
					R.drawable.tab_icon_more_selected);
			mIconUnSelectDrawable = mContext.getResources().getDrawable(
					R.drawable.tab_icon_more_unselected);	
			break;
		}
	}
	
	public void setTitle(PluginDescription plugindes){
		mTitle = plugindes.getTitle();
	}
	
	public void setPackageAndActivity(PluginDescription plugindes){
		// Type 0 uses this app's own package; any other type uses the package the plugin names.
		if (plugindes.getType() == 0) {
			mPackageName = "poly.net.zenvotro.wincrm";
		}else{
			mPackageName = plugindes.getPackageName();
		}
		// The chosen package is prefixed here. For example, with type 0, ".Foo" becomes
		// "poly.net.zenvotro.wincrm.Foo".
		mActivityName = mPackageName + plugindes.getActivityName();
	}

	public void setChannelTitle(String title) {
		mTitle = title;
	}

	public void setChannelDescription(String description) {
		mDescription = description;
	}

	public void setPackageName(String componentname) {
		mPackageName = componentname;
	}

	public void setOrder(int order) {
		mOrder = order;
	}

	/**
	 * A name that already contains the package is kept as is; otherwise the package is prefixed,
	 * so with package p.q the name ".Main" becomes "p.q.Main". mPackageName must be set before
	 * this is called.
	 */
	public void setActiviyName(String activityname) {
		if (!activityname.contains(mPackageName)) {
			mActivityName = mPackageName + activityname;
		} else {
			mActivityName = activityname;
		}
	}

	public String getChannelTitle() {
		return mTitle;
	}

	public Drawable getChannelSelectedIcon() {
		return mIconSelectedDrawable;
	}
	
	public Drawable getChannelUnSelectedIcon() {
		return mIconUnSelectDrawable;
	}

	public String getChannelPackageName() {
		return mPackageName;
	}

	public String getChannelActivityName() {
		return mActivityName;
	}

	public String getChannelDescription() {
		return mDescription;
	}

	public int getChannelOrder() {
		return mOrder;
	}

	@Override
	public int compareTo(ZenvoTroDescription another) {
		if (mOrder < another.mOrder)
			return -1;
		else if (mOrder > another.mOrder)
			return 1;
		else
			return 0;
	}

}
