/*
 * Mutable holder that a caller fills with setters and a download runnable reads. The policy fields
 * (download type, active time, hour window, network type) mirror DownloadPolicy. The byte range
 * and delay describe the work itself.
 */
package net.zenvotro.winbase.download;

/**
 * One piece of work for a download runnable: the action (1 start, 2 pause, 3 resume, 4 stop),
 * the byte range, the pause between chunks and the policy that may make it wait.
 */
public class DownloadJob {

    private int mAction;
    private long mStart;
    private long mLength;
    private long mDelay;
    private boolean mPolicy;
    private int mDownloadType;
    private long mActiveTime;
    /**
     * An hour window of {-1, -1} means no window until setWindowTime replaces it.
     */
    private int[] mWindowTime = new int[] {-1, -1};
    private int mNetworkType;

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        mAction = action;
    }

    public long getStart() {
        return mStart;
    }

    public void setStart(long start) {
        mStart = start;
    }

    public long getLength() {
        return mLength;
    }

    public void setLength(long length) {
        mLength = length;
    }

    public long getDelay() {
        return mDelay;
    }

    public void setDelay(long delay) {
        mDelay = delay;
    }

    public boolean hasPolicy() {
        return mPolicy;
    }

    public void setPolicy(boolean policy) {
        mPolicy = policy;
    }

    public int getDownloadType() {
        return mDownloadType;
    }

    public void setDownloadType(int downloadType) {
        mDownloadType = downloadType;
    }

    public long getActiveTime() {
        return mActiveTime;
    }

    public void setActiveTime(long activeTime) {
        mActiveTime = activeTime;
    }

    /**
     * Returns the held array itself, so writing into it changes the job.
     */
    public int[] getWindowTime() {
        return mWindowTime;
    }

    public void setWindowTime(int startHour, int endHour) {
        mWindowTime = new int[] {startHour, endHour};
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(int networkType) {
        mNetworkType = networkType;
    }
}
