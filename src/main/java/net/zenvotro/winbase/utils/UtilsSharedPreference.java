/*
 * Reads and writes booleans, ints and strings in one private SharedPreferences file named by
 * CRM_COMMOM_SETTING. Every call fetches the preferences object again, and every setter commits
 * straight away.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values share one private preferences file, so a key must be unique across the boolean, int
 * and string setters. Reading a key with a getter of another type throws ClassCastException.
 */
public class UtilsSharedPreference{
	
	/**
	 * Changing this name points every getter at a new, empty file, so every value stored before
	 * reads as its default.
	 */
	public static final String CRM_COMMOM_SETTING = "crm_common_setting";
	
    
	public static void setBooleanValue(Context context, String preName, boolean value){
		SharedPreferences shared = context.getSharedPreferences(CRM_COMMOM_SETTING, context.MODE_PRIVATE);
		// commit() writes synchronously, so the value is on disk before this returns.
		shared.edit().putBoolean(preName, value).commit();
	}

	public static boolean getBooleanValue(Context context, String preName){
		SharedPreferences shared = context.getSharedPreferences(CRM_COMMOM_SETTING, context.MODE_PRIVATE);
		// A key that was never set reads as false.
		return shared.getBoolean(preName, false);
	}
	
	/**
	 * As in setBooleanValue, commit blocks until the write reaches disk, so a call on the main
	 * thread holds that thread for the duration.
	 */
	public static void setIntValue(Context context, String preName, int value){
		SharedPreferences shared = context.getSharedPreferences(CRM_COMMOM_SETTING, context.MODE_PRIVATE);
		shared.edit().putInt(preName , value).commit();
	}
	
	public static int getIntValue(Context context, String preName){
		SharedPreferences shared = context.getSharedPreferences(CRM_COMMOM_SETTING, context.MODE_PRIVATE);
		// A key that was never set reads as 0.
		return shared.getInt(preName, 0);
	}
	
	public static void setStringValue(Context context, String preName, String value){
		SharedPreferences shared = context.getSharedPreferences(CRM_COMMOM_SETTING, context.MODE_PRIVATE);
		// A null value removes the key, so a later getStringValue returns null, just as for a key
		// that was never set.
		shared.edit().putString(preName , value).commit();
	}
	
	public static String getStringValue(Context context, String preName){
		SharedPreferences shared = context.getSharedPreferences(CRM_COMMOM_SETTING, context.MODE_PRIVATE);
		// A key that was never set reads as null.
		return shared.getString(preName, null);
	}
}
