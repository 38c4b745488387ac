/*
 * Receives the total and current sizes reported for a download's progress.
 */
package poly.net.zenvotro.wincrm;

public interface DownloadProgressCallBack {
    void onProgress(long totalsize,long currentsize);
}
