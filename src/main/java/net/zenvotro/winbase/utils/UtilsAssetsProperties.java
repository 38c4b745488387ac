/*
 * Looks up single keys in a properties file loaded from the classpath with
 * Class.getResourceAsStream, not from the AssetManager, and reloads the file on every call. Both
 * overloads return an empty string when the path or key is empty or when loading fails, and trim
 * whatever value they find.
 */
package net.zenvotro.winbase.utils;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

import net.zenvotro.winbase.winlog.WinLog;

public class UtilsAssetsProperties {

	private static final String TAG = UtilsAssetsProperties.class.getSimpleName();
	
	/**
	 * A key absent from the file returns null rather than "".
	 */
	public static String getParameter(String path, String keyname) {
		String keyvalue = "";
		InputStream propinputstream = null;
		
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(keyname))
			return keyvalue;
		
		Properties p = new Properties();
		try {
			propinputstream = UtilsAssetsProperties.class.getResourceAsStream(path);
			p.load(propinputstream);
			
			keyvalue = p.getProperty(keyname);
			if (keyvalue != null) 
				keyvalue = keyvalue.trim();
			
		} catch (Exception e1) {
            WinLog.e(TAG, e1.getMessage());
            
			keyvalue = "";
		} finally {
			UtilsClose.close(propinputstream);
		}
		
		return keyvalue;
	}
	
	/**
	 * The default applies only to a missing key; an empty path or key, or a failed load, still
	 * gives "" instead of defaultval.
	 */
	public static String getParameter(String path, String keyname, String defaultval) {
		String keyvalue = "";
		InputStream propinputstream = null;
		
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(keyname))
			return keyvalue;
		
		try {
			propinputstream = UtilsAssetsProperties.class.getResourceAsStream(path);
			
			Properties p = new Properties();
			p.load(propinputstream);
			
			keyvalue = p.getProperty(keyname, defaultval);
			if (keyvalue != null) 
				keyvalue = keyvalue.trim();
			
		} catch (Exception e1) {
			WinLog.e(TAG, e1.getMessage());
			
			keyvalue = "";
		} finally {
			UtilsClose.close(propinputstream);
		}
		
		return keyvalue;
	}
}
