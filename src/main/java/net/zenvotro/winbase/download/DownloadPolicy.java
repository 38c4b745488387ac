/*
 * Plain holder of when a task may run. Start and end default to -1, meaning no hour window.
 */
package net.zenvotro.winbase.download;

/**
 * When a task may run, taken from its 398 item: download type, active time (0 none), hour
 * window (-1 none) and network type (1 waits on mobile, 2 waits on 2G).
 */
public class DownloadPolicy {
    public int mDownloadType;
    public long mActive;
    public int mStart = -1;
    public int mEnd = -1;
    public int mNetworkType;
}
