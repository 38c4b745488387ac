/*
 * Reads the StartFragmentActivity entry of a bundled properties file once, at class load, and
 * reports whether the progress bar is shown.
 */
package net.zenvotro.winbase.config;

import android.text.TextUtils;

import net.zenvotro.winbase.utils.UtilsAssetsProperties;

public class ShowProgressBar {
    // Property file deciding whether the start activity shows a progress bar
    private static final String PATH = "/assets/progressbar/progressbar.properties";
    private static boolean needShow = true;
    
    static {
        String progressbar = UtilsAssetsProperties
                .getParameter(PATH, "StartFragmentActivity");
        // Only the exact text "0" hides the bar; any other value, including null, keeps it shown.
        needShow = !TextUtils.equals(progressbar, "0");
    }
    
    public static boolean isNeedShow() {
        return needShow;
    }
}
