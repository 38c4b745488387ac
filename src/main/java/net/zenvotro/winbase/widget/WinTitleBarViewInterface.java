package net.zenvotro.winbase.widget;

import android.view.View;

/**
 * Contract for a title bar: its title text, the back button's click handling, and the visibility
 * of both.
 */
public interface WinTitleBarViewInterface {
	/**
	 * 
	 *@Title: setTitle
	 *@Description: set title
	 */
	public void setTitle(String title);
	
	/**
	 * 
	 *@Title: setBackListener
	 *@Description: set title back listener
	 */
	public void setBackListener(View.OnClickListener listener);
	
	/**
	 * 
	 *@Title: setBackBtnVisiable
	 *@Description: Set Back Btn Visible or gone  
	 */
	public void setBackBtnVisiable(int vi);
	
	public void setTitleVisibility(int vi);
}
