/*
 * Receives a download's name when it stops or when it finishes.
 */
package poly.net.zenvotro.wincrm;

public interface DownloadEventCallBack {
    void onStop(String name);
    void onFinish(String name);
}
