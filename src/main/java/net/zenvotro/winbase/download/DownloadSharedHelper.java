/*
 * Stores and reads download settings in one private SharedPreferences file named by
 * SHARED_PREFERENCE_DOWNLOAD_SHREAD: a truncate version, a download version, three upgrade
 * strings, an alert string, and per-category counts and page numbers. Every method opens that file
 * through the Context it is given, so callers need no setup and any Context of the app sees the
 * same values. Setters write with commit, which blocks until the write finishes, and getters
 * return 0 or null when a key has never been written.
 */
package net.zenvotro.winbase.download;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadSharedHelper {

	/**
	 * Each key is written with one type only: long for truncate, int for version and String for
	 * the upgrade, force, forcever and alert keys. Reading a key with a different type than it was
	 * written with makes SharedPreferences throw a ClassCastException.
	 */
	public static final String SHARED_PREFERENCE_KEY_VERSION = "version";
	public static final String SHARED_PREFERENCE_KEY_UPGRADE = "upgrade";
    public static final String SHARED_PREFERENCE_KEY_UPGRADE_FORCE = "force";
    public static final String SHARED_PREFERENCE_KEY_UPGRADE_FORCEVER = "forcever";
    public static final String SHARED_PREFERENCE_KEY_ALERT = "alert";
    public static final String SHARED_PREFERENCE_KEY_TRUNCATE = "truncate";
    public static final String SHARED_PREFERENCE_KEY_RESOURCE = "bizres";
    public static final String SHARED_PREFERENCE_DOWNLOAD_SHREAD = "download_shared";

    public static long getTruncateVersion(Context context) {
    	SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

    	// Returns 0 when no truncate version has been saved.
    	return shared.getLong(SHARED_PREFERENCE_KEY_TRUNCATE, 0);

    }
    public static void saveTruncateVersion(Context context, long ver) {
    		SharedPreferences shared = context.getSharedPreferences(
                    SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

        	// commit writes synchronously on the calling thread, and its boolean result is not
        	// checked here.
        	shared.edit().putLong(SHARED_PREFERENCE_KEY_TRUNCATE , ver).commit();
    }

    public static void saveDownloadVersion(Context context, int ver) {
		SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

    	// Stored as an int, unlike the truncate version, so it must be read back with
    	// getDownloadVersion and not getTruncateVersion's long getter.
    	shared.edit().putInt(SHARED_PREFERENCE_KEY_VERSION , ver).commit();
     }
    public static int getDownloadVersion(Context context) {
    	SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

    	return shared.getInt(SHARED_PREFERENCE_KEY_VERSION, 0);

    }

    public static void setUpgradePath(Context context,String script) {
    		SharedPreferences shared = context.getSharedPreferences(
                    SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

        	shared.edit().putString(SHARED_PREFERENCE_KEY_UPGRADE, script).commit();
    }

    public static String getUpgradePath(Context context) {
    		SharedPreferences shared = context.getSharedPreferences(
                    SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

        	// Returns null, not an empty string, when no upgrade path has been stored, so callers
        	// have to check for null.
        	return shared.getString(SHARED_PREFERENCE_KEY_UPGRADE, null);
    }

    public static void setUpgradeForce(Context context,String script) {
		SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

    	// Stored as a String under "force", even when it holds a flag, so getUpgradeForce returns
    	// the text exactly as saved.
    	shared.edit().putString(SHARED_PREFERENCE_KEY_UPGRADE_FORCE, script)
                .commit();
    }

    public static String getUpgradeForce(Context context) {
		SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

    	return shared.getString(SHARED_PREFERENCE_KEY_UPGRADE_FORCE, null);

    }

    public static void setUpgradeForcever(Context context,String script) {
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

        shared.edit().putString(SHARED_PREFERENCE_KEY_UPGRADE_FORCEVER, script)
                .commit();
    }

    public static String getUpgradeForcever(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

        return shared.getString(SHARED_PREFERENCE_KEY_UPGRADE_FORCEVER, null);

    }

    public static void setAlertPath(Context context,String script) {
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

        shared.edit().putString(SHARED_PREFERENCE_KEY_ALERT, script)
                .commit();
    }

    public static String getAlertPath(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

        return shared.getString(SHARED_PREFERENCE_KEY_ALERT, null);
    }

    public static void setCategoryNum(Context context, String category, int num) {
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

        // The key is the category name with "num" appended, so category "news" is stored under
        // "newsnum" in the same file as the fixed keys.
        shared.edit().putInt(category + "num", num)
                .commit();
    }

    public static void setCategoryPage(Context context, String category, int page) {
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

        // Uses the suffix "page", so "news" maps to "newspage" and stays separate from its count.
        shared.edit().putInt(category + "page", page)
                .commit();
    }

    public static int getCategoryNum(Context context, String category) {
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

        // Returns 0 for a category whose count has never been set.
        return shared.getInt(category + "num", 0);
    }


    public static int getCategoryPage(Context context, String category) {
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);

        // Returns 0 for a category whose page has never been saved.
        return shared.getInt(category + "page", 0);
    }
}
