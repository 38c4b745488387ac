/*
 * Keeps the logged-in user's JSON text and a second string in one private preferences file, and
 * turns the stored text back into a UserInfo. hashPwd gives the lowercase hex MD5 of a password.
 * Every method is static and shares the application context.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class UserPersist {
	// flag of from member or buyticket
	public static final String FROMMEMBER = "from_member";
	public static final String FROMBUYTICKET = "from_buyticket";

	public static final String STORE_DIRECT_PERSONAL_INFO = "personalInfo";
	public static final String STORE_FROM_X_TO_UPDATEINFO = "fromxtoupdateinfo";

	/**
	 * Read once when the class is first loaded and used by every call afterwards.
	 */
	private static Context mContext = WinCRMApp.getApplication();

	public static void storeUserInfoDirect(String userInfo_direct) {
		SharedPreferences sp = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
		sp.edit().putString("user_info", userInfo_direct).commit();
	}

	public static String getUserInfoDirect() {
		SharedPreferences sp = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
		return sp.getString("user_info", "");
	}

	public static UserInfo getUser() {
		String unionInfo = getUserInfoDirect();
		// Returns null when nothing is stored, because the getter's default is an empty string.
		return Util.isEmpty(unionInfo) ? null : UserInfo.getInstance(unionInfo);
	}

	public static void storeFromXToUpdateInfo(String fromXToUpdate) {
		SharedPreferences sp = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
		// Written to the personalInfo file under a key equal to STORE_FROM_X_TO_UPDATEINFO's
		// value, alongside user_info.
		sp.edit().putString("fromxtoupdateinfo", fromXToUpdate).commit();
	}

	public static String getFromXToUpdateInfo() {
		SharedPreferences sp = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
		return sp.getString("fromxtoupdateinfo", "");
	}

	public static String hashPwd(String orignalPwd) {
		String pwd = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset.
			md.update(orignalPwd.getBytes());
			byte[] result = md.digest();

			// md5 from byte[] to string
			StringBuffer buf = new StringBuffer("");
			int b;
			for (int offset = 0; offset < result.length; offset++) {
				b = result[offset];
				// Bytes are mapped to 0..255 and padded to two digits, so -1 becomes "ff", 10
				// becomes "0a", and the result is always 32 characters.
				if (b < 0)
					b += 256;
				if (b < 16)
					buf.append("0");
				buf.append(Integer.toHexString(b));
			}
			pwd = buf.toString();

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();

		}

		return pwd;
	}
}
