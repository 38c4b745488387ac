/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.utils.R: only getCachePath, ShareSDK's cache folder
 * of the app (on external storage), ending with a separator.
 */
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {
    public static String getCachePath(Context context, String category) {
        File dir = new File(context.getExternalCacheDir(), "ShareSDK" + File.separator
                + (category == null ? "images" : category));
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
