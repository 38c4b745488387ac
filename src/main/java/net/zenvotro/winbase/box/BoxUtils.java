/*
 * Reads the box's CGI address from settings, tells whether a URL points at the box, and reads the
 * current Wi-Fi SSID for BoxManager's prefix test.
 */
package net.zenvotro.winbase.box;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import net.zenvotro.winbase.property.WinProperty;

/**
 * Where the box is: its CGI address comes from the setting BOX_CGI_URL.
 */
public class BoxUtils {

    public static String getBoxCGIUrl() {
        return WinProperty.getInstance().getParameter("BOX_CGI_URL");
    }

    /**
     * A file the box serves: same host and port as its CGI address.
     */
    public static boolean isBoxDownloadUrl(String url) {
        String cgi = getBoxCGIUrl();
        if (url == null || cgi == null) {
            return false;
        }
        Uri box = Uri.parse(cgi);
        Uri uri = Uri.parse(url);
        return box.getHost() != null && box.getHost().equalsIgnoreCase(uri.getHost())
                && box.getPort() == uri.getPort();
    }

    /**
     * The SSID of the Wi-Fi the device is on, without quotes; null when there is none.
     */
    public static String getWifiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        // Quotes around the SSID are removed, so the prefix test compares against the plain name
        // from settings.
        return info.getSSID().replace("\"", "");
    }
}
