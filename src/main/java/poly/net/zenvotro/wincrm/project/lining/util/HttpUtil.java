/*
 * Sends an HTTP GET with a 30-second limit on both connecting and reading, and returns the
 * response body only for a 200 answer. UIUtil.imageDownload uses it to fetch pictures. Any failure
 * is logged through XLog and turns into null.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    private static final int TIMEOUT = 30 * 1000;

    /**
     * GETs the address and returns the body to read (the caller closes it); null when the
     * request fails or the answer is not 200.
     */
    public static InputStream httpGetStream(String address) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Reading the response code sends the request, so connection and read errors surface
            // here and go to the catch below.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return conn.getInputStream();
            }
            conn.disconnect();
        } catch (Exception e) {
            XLog.e("HttpUtil", "get failed:", address, e);
        }
        return null;
    }
}
