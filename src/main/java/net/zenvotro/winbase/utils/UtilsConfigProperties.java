package net.zenvotro.winbase.utils;

import android.text.TextUtils;

import net.zenvotro.winbase.property.WinProperty;

public class UtilsConfigProperties {

	/**
	 * TextUtils.equals treats null as unequal to "1", so an unset key reads as false.
	 */
	public static boolean isDebug() {
		return TextUtils.equals("1", WinProperty.getInstance().getParameter("Debug"));
	}
	
	public static boolean isSmartUpdate() {
		String navi_address = getNaviAddress();
		if (!TextUtils.isEmpty(navi_address)&& navi_address.contains("http://uat.")) {
			return TextUtils.equals("1", WinProperty.getInstance().getParameter("SmartUpdate"));
		}else{
			return false;
		}
		
	}
	
	public static boolean isUatCondition() {
		String navi_address = getNaviAddress();
		return (!TextUtils.isEmpty(navi_address)&& navi_address.contains("http://uat."));
	}
	
	/**
	 * Fixed value; no configuration key is read.
	 */
	public static boolean isSmartUpdateMD5() {
	            return true;
    }
	
	public static boolean isSmartUpdateVersion() {
		return false;
	}     
	
	public static boolean isSmartUpdateAPK() {
		return false;
	}
	
	/**
	 * Passes the first extra argument as the default, or null when none is given; any further
	 * arguments are ignored.
	 */
	private static final String getParameter(String param , String ...defaultValue) {
		return WinProperty.getInstance().getParameter(param, defaultValue.length>0?defaultValue[0]:null);
	}
	
	public static final String getSvnId() {
		return getParameter("SVN_ID");
	}
	
	public static final String getLoginMode() {
		return getParameter("LOGIN_MODE");
	}
	
	public static final String getBoxToast() {
		return getParameter("hideBoxToast");
	}
	
	public static final String getEnablePush() {
		return getParameter("ENABLE_PUSH");
	}
	
	public static final String getEnableAllLog() {
		return getParameter("EnableAllLog");
	}
	
	public static final String getEnableLogToSystem() {
		return getParameter("EnableLogToSystem");
	}
	
	public static final String getEnableLogToFile() {
		return getParameter("EnableLogToFile");
	}
	
	/**
	 * Passes "1" as the default for when WinProperty has no needPOI value.
	 */
	public static final String getNeedPOI(){
		return getParameter("needPOI", "1");
	}
	public static final String getNaviAddress(){
		return getParameter("NAVI_ADDRESS");
	}
	
	public static final String getDrawerTabTitle(){
		return getParameter("DRAWER_TAB_SHOW_TITILE");
	}
	
	public static final String getWelcomeViewType(){
		return getParameter("WELCOME_VIEWTYPE");
	}
	public static final String getActiveOfflineMember(){
		return getParameter("ACTIVE_OFFLINE_MEMBER");
	}
	
	public static final String getExchangeGiftScore(){
		return getParameter("EXCHANGE_GIFT_BY_SCORE");
	}
	public static final String getRegistrationMember(){
		return getParameter("REGISTRATION_MEMBER");
	}
	public static final String getShowWelcomeLetter(){
		return getParameter("SHOW_WELCOME_LETTER");
	}
	
	public static final String getDrawerTabFirstSpecial(){
		return getParameter("DRAWER_TAB_FIRST_SPECIAL");
	}
	
	public static final String getDrawerTabLastInBottom(){
		return getParameter("DRAWER_TAB_LAST_IN_BOTTOM");
	}
	public static final String getMultiLanguageInProtocol(){
		return getParameter("MULTI_LANGUAGE_IN_PROTOCOL");
	}
	public static final String getAppDownloadedAlert(){
		return getParameter("APP_DOWNLOADED_ALERT");
	}
	
	/**
	 * True only for "0", compared ignoring case; a missing key falls back to "1" through
	 * getNeedPOI and gives false.
	 */
	public static boolean getPoiSwitch(){
		
		if("0".equalsIgnoreCase(getNeedPOI())){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true whatever isUatCondition reports.
	 */
	public static boolean isParserManagerUseMultithread() {
	    if (isUatCondition()) {
	    }
	    return true;
	}
	
}
