/*
 * Switches the device's Wi-Fi hotspot by reflection on WifiManager and reports the outcome through
 * the two abstract callbacks a subclass implements. startWifiAp blocks its thread while it polls
 * for the hotspot. closeWifiApForce is a static way to turn the hotspot off given only a Context.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more.share;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 创建/关闭WIFI热点. The hotspot switch is the hidden WifiManager.setWifiApEnabled (Android up to
 * 7); where it is missing or refused, notifyApCreateFailed is called.
 */
public abstract class WifiApAdmin {
    private static final String TAG = WifiApAdmin.class.getSimpleName();
    /** 等待热点打开的最长时间 */
    private static final long WAIT_AP_MS = 10 * 1000;

    public enum WifiType {
        NONE
    }

    private WifiManager mWifiManager;

    public WifiApAdmin(Context context) {
        // The application context is used, so the manager does not hold on to an activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public abstract void notifyApCreateSuccess();

    public abstract void notifyApCreateFailed();

    /** Turns Wi-Fi off, opens the hotspot and waits until it is on. */
    public void startWifiAp(String ssid, String pwd, WifiType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        mWifiManager.setWifiEnabled(false);
        if (setWifiApEnabled(mWifiManager, config, true)) {
            // Polls every 500 ms for up to WAIT_AP_MS, so the calling thread can block for about
            // 10 s. Both callbacks run on that same thread.
            long end = SystemClock.uptimeMillis() + WAIT_AP_MS;
            while (SystemClock.uptimeMillis() < end) {
                if (isWifiApEnabled(mWifiManager)) {
                    notifyApCreateSuccess();
                    return;
                }
                SystemClock.sleep(500);
            }
        }
        // Reached when the switch is missing, when it returns false, or when the hotspot is not on
        // within the wait.
        notifyApCreateFailed();
    }

    public static void closeWifiApForce(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (isWifiApEnabled(wifi)) {
            setWifiApEnabled(wifi, null, false);
        }
    }

    private static boolean setWifiApEnabled(WifiManager wifi, WifiConfiguration config, boolean enabled) {
        try {
            // getMethod finds only public methods. Any failure of the lookup or the call is logged
            // and counts as false.
            Method method = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(wifi, config, enabled);
        } catch (Exception e) {
            Log.w(TAG, "no hotspot switch: " + e);
            return false;
        }
    }

    private static boolean isWifiApEnabled(WifiManager wifi) {
        try {
            return (Boolean) wifi.getClass().getMethod("isWifiApEnabled").invoke(wifi);
        } catch (Exception e) {
            // Any reflection failure reads as off, so closeWifiApForce then does nothing.
            return false;
        }
    }
}
