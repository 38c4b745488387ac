/*
 * Immutable holder of the package name read from an APK file.
 */
package net.zenvotro.winbase.mobileinfo;

/**
 * What FileHelper.getAppInfo reads from an APK file.
 */
public class AppInfo {

    private final String mPackageName;

    public AppInfo(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
