/*
 * Supplies the broadcast action strings shared by ActionAlarmManager, ActionReceiver and
 * ActionService; the hidden-action string is the package name plus .ACTION_HIDDEN_ACTION, with the
 * package name read once from WinBase and then cached.
 */
package net.zenvotro.winbase.action;

import net.zenvotro.winbase.WinBase;

/**
 * 动作进程的相关常量
 */
public class ActionConstants {
	public static final String EXTRA_URL = "url";
	
	private static String PACKAGE_NAME = null;
	
	private static String ACTION_HIDDEN_ACTION = ".ACTION_HIDDEN_ACTION";
	/**
	 * 获取广播名称
	 * @return {@link String}
	 */
	public static String getActionForAction() {
		return "poly.net.zenvotro.action.ACTION_ACTION";
	}

	/**
	 * 隐藏动作的广播名称
	 * @return {@link String}
	 */
	public static String getActionForHiddenAction() {
		if (PACKAGE_NAME == null) {
			PACKAGE_NAME = WinBase.getApplication().getPackageName();
		}
		return PACKAGE_NAME + ACTION_HIDDEN_ACTION;
	}
}
