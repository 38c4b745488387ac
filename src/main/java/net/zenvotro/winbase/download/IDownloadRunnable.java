/*
 * Base for the download workers. Each worker keeps its own DownloadJob, updated by copying from a
 * caller's job, and one result object sized by the buffer size given at construction, and it
 * reports through an IDownloadRunnableCallback. isPolicy uses the job's policy to decide whether
 * the download must wait now, and schedules alarms through DownloadAlarmManager for when a start
 * time or hour window opens.
 */
package net.zenvotro.winbase.download;

import java.util.Calendar;
import java.util.Date;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.utils.UtilsNetwork;

public abstract class IDownloadRunnable implements Runnable {

    protected DownloadJob mDownloadJob;

    // 下载结果
    protected DownloadJobResult mDownloadJobResult;

    protected String mResURL;

    protected IDownloadRunnableCallback mCallback;

    {
        mDownloadJob = new DownloadJob();
    }

    /**
     * The result object and its buffer are created once here and reused for every chunk.
     */
    IDownloadRunnable(IDownloadRunnableCallback callback, String resURL, int bufferSize) {
        mDownloadJobResult = new DownloadJobResult(bufferSize);
        mCallback = callback;
        mResURL = resURL;
    }

    /**
     * <p>Title: isPolicy</p>
     * <p>Description: 下载策略 </p>
     * @return true 下载需要等待
     */
    public boolean isPolicy() {
        // Only download type 1 has checks. They run in order, and the first that applies schedules
        // its alarm, if any, and returns true.
        boolean downloadWait = false;
        if (mDownloadJob.hasPolicy()) {
            switch (mDownloadJob.getDownloadType()) {
                case 1:
                    // 激活时间
                    long activeTime = mDownloadJob.getActiveTime();
                    // An active time of 0 means none; an active time still in the future schedules
                    // one alarm at that time.
                    if(0 != activeTime && System.currentTimeMillis() < activeTime){
                        DownloadAlarmManager.startDownloadAlarm(WinBase.getApplication(),
                                DownloadConstants.getTimeDownloadAction(),
                                activeTime, mResURL, true, false);
                        downloadWait = true;
                        break;
                    }

                    // 时间窗
                    int[] wtime = mDownloadJob.getWindowTime();
                    // Hours of -1 turn the window off. Example: for window 9 to 17 at 20:30, the
                    // start is today 09:30 and the end is today 17:30. The start has passed, so
                    // both move ahead one day, and alarms are set for both ends.
                    if( (-1 != wtime[0] && -1 != wtime[1]) && !isCurrentInTimeWindow(wtime[0], wtime[1])){
                        long[] window = getLongMsFromHours(wtime[0],wtime[1]);
                        if (window[0] <= System.currentTimeMillis()) {
                            window[0] += 24*60*60*1000L;
                            window[1] += 24*60*60*1000L;
                        }
                        DownloadAlarmManager.startDownloadAlarm(WinBase.getApplication(), DownloadConstants.getTimeDownloadAction(), window[0], mResURL, true, true);
                        DownloadAlarmManager.startDownloadAlarm(WinBase.getApplication(), DownloadConstants.getTimeDownloadAction(), window[1], mResURL, false, true);
                        downloadWait = true;
                        break;
                    }

                    int networkType = mDownloadJob.getNetworkType();
                    // Network type 1 waits on any mobile connection and type 2 only on 2G; other
                    // values never wait.
                    switch (networkType) {
                        case 1:
                            //当前为移动网络，下载等待
                            if (true == UtilsNetwork.isMobileConnected(WinBase.getApplication())){
                                downloadWait = true;
                            }
                            break;
                        case 2:
                            //当前为2g，下载等待
                            if (true == UtilsNetwork.is2GConnected(WinBase.getApplication())){
                                downloadWait = true;
                            }
                            break;
                    }
                    break;
            }
        }

        return downloadWait;
    }

    /**
     * <p>Title: isCurrentInTimeWindow</p>
     * <p>Description: 判断当前时刻是否处在时间窗口</p>
     * @param start 开始时间
     * @param end 结束时间
     * @return
     */
    private boolean isCurrentInTimeWindow(int start, int end) {
        boolean ret = false;

        // Out-of-range hours count as inside, so they never delay. Both ends are inclusive by
        // hour: for 9 to 17, all of 17:00 to 17:59 is inside. For a window that wraps past
        // midnight, such as 22 to 6, hours 22 to 23 and 0 to 6 are inside.
        if((start < 0 || start > 23) || ( end < 0 || end > 24)){
            ret = true;
        } else {
            Calendar cld = Calendar.getInstance();
            cld.setTime(new Date());
            int hour = cld.get(Calendar.HOUR_OF_DAY);

            if(start <= end){
                ret = (start <= hour && hour <= end) ? true : false;
            } else {
                ret = (start <= hour || hour <= end) ? true : false;
            }
        }

        return ret;
    }

    /**
     * <p>Title: getLongMsFromHours</p>
     * <p>Description: 获取起止时间 </p>
     * @param start 开始时间
     * @param end 结束时间
     * @return
     */
    private long[] getLongMsFromHours(int start, int end){
        // Only the hour is set, so minutes, seconds and milliseconds keep their current values.
        // Example: at 14:25 with hours 22 and 6, the start is today 22:25 and the end is today
        // 06:25 plus one day.
        Calendar cld = Calendar.getInstance();
        cld.setTime(new Date());
        cld.set(Calendar.HOUR_OF_DAY, start);

        long[] ret = new long[2];
        ret[0] = cld.getTimeInMillis();

        int oneday = 0;
        cld.set(Calendar.HOUR_OF_DAY, end);
        if(end <= start){
            oneday = 24*60*60*1000;
        }
        ret[1] = cld.getTimeInMillis() + oneday;

        return ret;
    }

    /**
     * <p>Title: setDownloadJob</p>
     * @param downloadJob 下载任务
     */
    public void setDownloadJob(DownloadJob downloadJob){
        // Copies field by field into this runnable's own job, so later changes to the caller's job
        // do not reach it.
        mDownloadJob.setPolicy(downloadJob.hasPolicy());
        mDownloadJob.setDownloadType(downloadJob.getDownloadType());
        mDownloadJob.setAction(downloadJob.getAction());
        mDownloadJob.setDelay(downloadJob.getDelay());
        mDownloadJob.setLength(downloadJob.getLength());
        mDownloadJob.setStart(downloadJob.getStart());
        mDownloadJob.setNetworkType(downloadJob.getNetworkType());
        mDownloadJob.setActiveTime(downloadJob.getActiveTime());
        mDownloadJob.setWindowTime(downloadJob.getWindowTime()[0], downloadJob.getWindowTime()[1]);
    }
}
