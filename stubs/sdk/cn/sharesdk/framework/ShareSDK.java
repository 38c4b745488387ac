/*
 * Stand-in for ShareSDK (Mob, cn.sharesdk.framework), a sign-in/share service that no registry
 * serves: only the members the app's OnekeyShare calls. Its platforms report every share as done
 * and send nothing anywhere (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /** The platforms a ShareSDK.xml of this app would enable. */
    private static final String[] NAMES = {"SinaWeibo", "TencentWeibo", "QZone", "Wechat", "WechatMoments", "ShortMessage"};

    private static Platform[] sPlatforms;

    /**
     * Ignores the context and reads no ShareSDK.xml, unlike the SDK, which loads each platform's
     * settings from that file.
     */
    public static synchronized void initSDK(Context context) {
        if (sPlatforms == null) {
            sPlatforms = new Platform[NAMES.length];
            for (int i = 0; i < NAMES.length; i++) {
                sPlatforms[i] = new Platform(NAMES[i]);
            }
        }
    }

    public static Platform[] getPlatformList(Context context) {
        initSDK(context);
        return sPlatforms;
    }

    /** null for a name no platform has. */
    public static Platform getPlatform(Context context, String name) {
        for (Platform platform : getPlatformList(context)) {
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
