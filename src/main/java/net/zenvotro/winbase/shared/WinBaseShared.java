/*
 * Static helpers over SharedPreferences. String, int and boolean values go to the winbase_shared
 * file, and the overloads that take fileName use any named file. When sIsSimpEntry is set, string
 * values pass through UtilsCrypto.xorEncryptString with ENCRYKEY on write and again on read, so
 * one call both encodes and decodes. The flag must hold the same value when a key is read as when
 * it was written. Int and boolean values are never encoded, and every write uses commit(), which
 * saves synchronously.
 */
package net.zenvotro.winbase.shared;

import android.content.Context;
import android.content.SharedPreferences;

import net.zenvotro.winbase.utils.UtilsCrypto;

public class WinBaseShared {
	public static final String SHARED = "winbase_shared";
	public static final String SHARED_ACCOUNT = "winbase_shared_account";

	public static final String ENCRYKEY = "ENCRYPTION_KEY_PLACEHOLDER";

	public static final String KEY_APPNAME = "appname";
	public static final String KEY_GROUP = "group";
	public static final String KEY_SRC = "src";
	public static final String KEY_PLATFORM = "platform";
	public static final String KEY_HOME_DIR = "home_dir";
	public static final String KEY_WIFI_MAC = "wifi_mac";
	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_ORG_CODE = "key_org_code";
	public static final String KEY_LOCATION_CODE = "key_location_code";
	public static final String KEY_DEFAULT_LOCATION_CODE = "key_default_location_code";
    public static final String KEY_PROTOCOL_PARAMETER = "_protocol_parameter";
	public static final String KEY_BOX_WIFI_HEADER = "box_wifi_header";

	public static final String KEY_INIT_DONE = "init_done";
	public static final String KEY_MAX_DOWNLOAD_THREAD = "max_download_thread";
	public static final String KEY_ALERT_BOX_MSG = "alert_box_message";

	/**
	 * Global and static, so changing it affects every later string read and write by all callers.
	 */
	public static boolean sIsSimpEntry = false;

	public static void setIsSimpEntry(boolean isSimpEntry) {
		sIsSimpEntry = isSimpEntry;
	}

	public static void setShared(Context context, String key, String value) {
		SharedPreferences shared = context.getSharedPreferences(WinBaseShared.SHARED, Context.MODE_PRIVATE);
		// the wifi mac is always stored without xor encryption
		if(sIsSimpEntry && !KEY_WIFI_MAC.equals(key)) {
			// With encoding on, a null value writes nothing and the old entry stays; with it off,
			// putString with null removes the key.
			if (value != null) {
				String value_encode = UtilsCrypto.xorEncryptString(value, ENCRYKEY);
				shared.edit().putString(key, value_encode).commit();
			}
		} else {
			shared.edit().putString(key, value).commit();
		}
	}

	public static String getShared(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(WinBaseShared.SHARED, Context.MODE_PRIVATE);
		String value = null;
		// the wifi mac is always stored without xor encryption
		if(sIsSimpEntry && !KEY_WIFI_MAC.equals(key)) {
			// A missing key returns null without being decoded.
			String value_encry= shared.getString(key, null);
			if (value_encry != null) {
				value = UtilsCrypto.xorEncryptString(value_encry, ENCRYKEY);
			}
		} else {
			value = shared.getString(key, null);
		}

		return value;
	}

    public static void setShared(Context context, String key, int value) {
        SharedPreferences shared = context.getSharedPreferences(WinBaseShared.SHARED, Context.MODE_PRIVATE);
        shared.edit().putInt(key, value).commit();
    }

    public static int getIntShared(Context context, String key) {
        SharedPreferences shared = context.getSharedPreferences(WinBaseShared.SHARED, Context.MODE_PRIVATE);
       // Returns -1 when the key is absent, which cannot be told apart from a stored -1.
       return shared.getInt(key, -1);
    }

    public static void setShared(Context context, String key, boolean value) {
        SharedPreferences shared = context.getSharedPreferences(WinBaseShared.SHARED, Context.MODE_PRIVATE);
        shared.edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanShared(Context context, String key, boolean defValue) {
        SharedPreferences shared = context.getSharedPreferences(WinBaseShared.SHARED, Context.MODE_PRIVATE);
       return shared.getBoolean(key, defValue);
    }

    public static void setShared(Context context, String key, String value, String fileName) {
        SharedPreferences shared = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Unlike the default-file version, this has no wifi mac exception: every key is encoded
        // while the flag is set.
        if(sIsSimpEntry) {
            if (value != null) {
                String value_encode = UtilsCrypto.xorEncryptString(value, ENCRYKEY);
                shared.edit().putString(key, value_encode).commit();
            }
        } else {
            shared.edit().putString(key, value).commit();
        }
    }

    public static String getShared(Context context, String key, String fileName) {
        SharedPreferences shared = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String value = null;
        if(sIsSimpEntry) {
            String value_encry= shared.getString(key, null);
            if (value_encry != null) {
                value = UtilsCrypto.xorEncryptString(value_encry, ENCRYKEY);
            }
        } else {
            value = shared.getString(key, null);
        }

        return value;
    }

    /**
     * Removes every entry in the named file and returns whether the commit succeeded.
     */
    public static boolean clearDatas(Context context, String fileName){
        SharedPreferences shared = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

       return shared.edit().clear().commit();
    }
}
