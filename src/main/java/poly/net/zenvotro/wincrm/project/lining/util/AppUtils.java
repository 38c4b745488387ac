/*
 * Reads this app's installed version name and turns a dotted version string into one integer for
 * comparison. It also checks whether this app owns the foreground task and builds the app's launch
 * intent. getSavedAppVersion and saveAppVersion keep a version string in the private preferences
 * file "app", which both reach through getSp.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

import net.zenvotro.winbase.WinBase;

import poly.net.zenvotro.wincrm.WinCRMApp;

public class AppUtils {
	public static final String APP_STORE_FILE = "app";
	public static final String APP_VERSION = "app_version";

	private static SharedPreferences getSp() {
		return WinCRMApp.getApplication().getSharedPreferences(APP_STORE_FILE,
				Context.MODE_PRIVATE);
	}

	public static String getAppVersion(Context context) {
		// Returned unchanged when the package lookup fails.
		String versionName = "1.0.0";
		final PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			// 第二个参数写0就行。
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Weights each dot-separated segment by 10^(segments − position − 1) and sums them, so "1.2.3"
	 * gives 1·100 + 2·10 + 3 = 123. Null or empty input returns 0.
	 */
	public static int convertApplicationVersion(String versionName) {
		int result = 0;
		if (!TextUtils.isEmpty(versionName)) {
			String[] strs = versionName.split("\\.");
			if (strs != null) {
				int length = strs.length;
				for (int i = 0; i < length; i++) {
					String str = strs[i];

					// 只取每段开头的数字部分
					if (!TextUtils.isDigitsOnly(str)) {
						// Keeps only the leading digits of a mixed segment, so "3beta" becomes
						// "3"; a segment with no leading digit counts as 0.
						int j = 0;
						for (; j < str.length()
								&& Character.isDigit(str.charAt(j)); j++)
							;

						if (j == 0)
							str = "0";
						else
							str = str.substring(0, j);
					}

					// Math.pow yields a double, and the compound += narrows the sum back to int.
					result += Integer.valueOf(str) * Math.pow(10, length - i
							- 1);
				}
			}
		}
		return result;
	}

	public static boolean appIsRunning(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 只取最上面的一个task
		List<ActivityManager.RunningTaskInfo> topTaskinfo = am.getRunningTasks(1);
		// getRunningTasks(1) asks only for the top task; an empty list means none was reported.
		if (topTaskinfo.isEmpty())
			return false;
		ActivityManager.RunningTaskInfo topTask = topTaskinfo.get(0);
		// 获取正在运行的程序包名
		String topActivity = topTask.topActivity.getPackageName();
		// True only when the top activity of the foreground task belongs to this package.
		return context.getPackageName().equals(topActivity);
	}

	public static Intent getAppIntent() {
		// Uses the WinBase application object, while getSp goes through WinCRMApp.
		String packageName = WinBase.getApplication().getPackageName();
		Intent intent = WinBase
				.getApplication()
				.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		return intent;
	}

	public static String getSavedAppVersion() {
		return getSp().getString(APP_VERSION, "");
	}

	public static void saveAppVersion(String appVersion) {
		// commit writes synchronously and blocks until the value is stored.
		getSp().edit().putString(APP_VERSION, appVersion).commit();
	}
}
