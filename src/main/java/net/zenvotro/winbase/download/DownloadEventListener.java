/*
 * Callback through which download task events reach their observers, one call per event with its
 * code and its result.
 */
package net.zenvotro.winbase.download;

/**
 * Told of each task event of the DownloadManager: what is 1 create, 2 start, 4 pause, 5 resume,
 * 6 stop, 7 destroy, 8 finish, 9 recover, 10 thumbnails; arg is the result (0 ok).
 */
public interface DownloadEventListener {
    void onReceiveDownloadEvent(DownloadRequest request, int what, int arg);
}
