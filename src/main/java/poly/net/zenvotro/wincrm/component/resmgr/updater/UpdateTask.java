/*
 * Holds one update job and decides when it may run. start checks isReadyToRunTask and either
 * starts UpdateService at once or sets an alarm that fires the update broadcast after mDelay. run
 * marks this task as the updater's running task, passes the path and version to
 * ResourceParser.parseTree, and then calls onTaskFinished. onTaskFinished clears the running mark,
 * notifies the listener and, on success, removes the task from the queue.
 */
package poly.net.zenvotro.wincrm.component.resmgr.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import poly.net.zenvotro.wincrm.project.lining.util.AppUtils;
import poly.net.zenvotro.wincrm.project.lining.util.LOG;

public class UpdateTask {
    private static final String TAG = "UpdateTask";

    private String mJsonPath = null;

    private int mVersion = 0;

    private int mStrategy = -1;

    private ResourceUpdater mUpdater = null;

    private long mDelay = 0;

    private updaterListener mListener = null;

    private Context mContext = null;

    public static final int WAITING = 0;
    public static final int RUNNING = 1;
    public static final int FAILED  = 2;
    public static final int SUCCESS = 3;
    
    /**
     * INIT tasks are always ready. Other tasks are blocked while another task is running; beyond
     * that, AT_ONCE is ready, while the remaining strategies also wait whenever
     * AppUtils.appIsRunning reports true.
     */
    public boolean isReadyToRunTask() {
        boolean readyToRun = true;
        // running,can't start update
        if (mStrategy != ResourceUpdater.TASK_TYPE_INIT) {
            if (mUpdater.getRunningTask() != null) {
                readyToRun = false;
            } else if (mStrategy == ResourceUpdater.TASK_TYPE_AT_ONCE) {
            } else if (AppUtils.appIsRunning(mContext)) {
                // activity is running ? cannot start update
                readyToRun = false;
            }
        }
        return readyToRun;
    }

    /**
     * A nonzero delay cancels any pending alarm for the same broadcast and sets a wake-up alarm at
     * now + millis + 50 ms; for example, 10,000 ms fires after about 10.05 s. A delay of zero
     * starts UpdateService directly.
     */
    private void startDelayTask(long millis) {
        if (0 != millis) {
            // use alarm manager to start update service
            Intent intent = new Intent(UpdateReceiver.UPDATE_ACTION);
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis + 50,
                    pi);
        } else {
            // just Start it
            Intent intent = new Intent(mContext, UpdateService.class);
            mContext.startService(intent);
        }
    }

    void startDelayTask() {
        LOG.D(TAG, "start the task after " + mDelay / 1000 + "seconds");
        startDelayTask(mDelay);
    }

    public void start() {
        if (isReadyToRunTask()) {
            startDelayTask(0);
        } else {
            startDelayTask();
        }
    }

    public UpdateTask(int ver, int attributes, String path, ResourceUpdater updator) {
        mVersion = ver;
        mStrategy = attributes;
        mJsonPath = path;
        // Ten seconds, used both between retries of a failed task and between readiness rechecks.
        mDelay = 10 * 1000;
        mUpdater = updator;
        mContext = mUpdater.getContext();
    }
    
    public void setTaskStatus(int status) {
        
    }

    public boolean run() {
        LOG.D(TAG, "Run parser task now!!");

        mUpdater.setRunningTask(this);
        ResourceParser parse = new ResourceParser(mContext);

        boolean result = false;
        if (mStrategy == ResourceUpdater.TASK_TYPE_INIT) {
            result = parse.parseTree(mJsonPath, mVersion, true);
        } else {
            result = parse.parseTree(mJsonPath, mVersion, false);
        }

        onTaskFinished(result);
        return result;
    }
    
    public int getStrategy() {
        return mStrategy;
    }

    /**
     * The running mark is cleared first so the next queue head can pass isReadyToRunTask. After a
     * successful non-INIT update, the whole process is then ended.
     */
    public void onTaskFinished(boolean status) {
        mUpdater.setRunningTask(null);
        if (mListener != null) {
            mListener.onUpdateComplete(status);
        }

        if (status) {
            mUpdater.removeTask(this);

            if (mStrategy != ResourceUpdater.TASK_TYPE_INIT) {
                Process.killProcess(Process.myPid());
            }
        }
    }

    public interface updaterListener {
        public void onUpdateComplete(boolean result);
    }

    public void setUpdateListener(updaterListener listener) {
        mListener = listener;
    }

    public void removeUpdateListener() {
        mListener = null;
    }
}
