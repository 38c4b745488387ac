/*
 * Process-wide coordinator for resource updates. Each job becomes an UpdateTask that is appended
 * to an UpdateTaskQueue and asked to start; UpdateService later takes the queue head and runs it.
 * The updater records which task is running, so UpdateTask.isReadyToRunTask can hold back others,
 * and it clears the queue once UpdateService finds it drained. It can also parse a JSON tree into
 * an in-memory ResourceObject without touching the database.
 */
package poly.net.zenvotro.wincrm.component.resmgr.updater;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import poly.net.zenvotro.wincrm.project.lining.util.LOG;

public class ResourceUpdater {

    public static final String TAG = "ResourceUpdater";

    /**
     * Strategy codes stored in UpdateTask. INIT runs regardless of other tasks; AT_ONCE waits only
     * for a running task; the remaining codes also wait while the app is running.
     */
    public static final int TASK_TYPE_INIT = 0;

    public static final int TASK_TYPE_AT_ONCE = 1;

    public static final int TASK_TYPE_AT_ONCE_ONREADY = 2;
    
    public static final int TASK_TYPE_AT_TIME = 3;

    private Context mContext = null;

    /**
     * Set by UpdateTask.run and cleared in onTaskFinished; non-null means a parse is in progress.
     */
    private UpdateTask mRunningTask = null;
    
    private ResourceObject mMemResourceObject = null;

    private UpdateTaskQueue mTaskQueue = null;

    private static ResourceUpdater sUpdater = null;

    private ResourceUpdater(Context context) {
        mContext = context;
        mTaskQueue = new UpdateTaskQueue();
    }

    /**
     * The Context from the first call is kept; contexts passed later are ignored.
     */
    public static ResourceUpdater getUpdater(Context context) {
        if (sUpdater == null) {
            sUpdater = new ResourceUpdater(context);
        }
        return sUpdater;
    }

    public Context getContext() {
        return mContext;
    }
    
    public ResourceObject getMemResourceObject(){
        return mMemResourceObject;
    }

    /**
     * The task is enqueued before it starts because UpdateService reads the queue head to find it.
     * start then either launches the service now or schedules an alarm.
     */
    private void addUpdateJob(int ver, String path, int attributes,
            UpdateTask.updaterListener listerner) {
        UpdateTask task = new UpdateTask(ver, attributes, path, this);
        task.setUpdateListener(listerner);
        
        mTaskQueue.AddTask(task);
        
        task.start();
    }

    /**
     * Reads the version of the bundled asset tree and enqueues that tree as an INIT job; the
     * listener hears the result when the task finishes.
     */
    public void addInitJob(UpdateTask.updaterListener listerner) {
        LOG.D(TAG, "Run addInitJob...");
        
        String verpath = "/assets/bizres/version.txt";
        String jsonpath = "/assets/bizres/json.txt";
        int jsontreever = loadJsonTreeVer(verpath);
        
        addUpdateJob(jsontreever, jsonpath, TASK_TYPE_INIT, listerner);
    }

    public void addAtOnceUpdateJob(int ver, String path) {
        addUpdateJob(ver, path, TASK_TYPE_AT_ONCE, null);
    }

    public void addNormalUpdateJob(int ver, String path) {
        addUpdateJob(ver, path, TASK_TYPE_AT_ONCE_ONREADY, null);
    }

    public UpdateTask getTask() {
        return mTaskQueue.getTask();
    }

    public void removeTask(UpdateTask task) {
        mTaskQueue.removeTask(task);
    }

    public UpdateTask getRunningTask() {
        return mRunningTask;
    }

    public void setRunningTask(UpdateTask task) {
        mRunningTask = task;
    }

    /**
     * True only while tasks are queued and one is marked running; a queued task still waiting for
     * its alarm does not count as updating.
     */
    public boolean isUpdating() {
        if (!mTaskQueue.isEmpty() && getRunningTask() != null) {
            return true;
        }
        return false;
    }

    /**
     * Called by UpdateService when no task remains after a run; it empties the queue.
     */
    public void onAllTaskFinished(boolean status) {
        mTaskQueue.clear();
    }

    /**
     * Does one read of at most 128 characters, so the version file must fit within that. Empty
     * content, bad JSON or a missing version key give 0, and a null path gives -1.
     */
    private int loadJsonTreeVer(String jsonpath) {
        if (jsonpath == null) {
            return -1;
        }
        int vernum = 0;
        try {
            InputStream inputStream = null;
            if (jsonpath.contains("assets/")) {
                inputStream = mContext.getAssets().open(getFileName(jsonpath));
            } else {
                inputStream = new FileInputStream(jsonpath);
            }
            int count = 0;
            int charnum = 128;
            char[] buf = new char[charnum];
            InputStreamReader inputstreamreader = new InputStreamReader(inputStream,
                    "UTF-8");
            BufferedReader streamReader = new BufferedReader(inputstreamreader);
            StringBuilder responseStrBuilder = new StringBuilder();

            count = streamReader.read(buf, 0, charnum);
            responseStrBuilder.append(buf, 0, count);

            JSONObject jsonver = new JSONObject(responseStrBuilder.toString());
            vernum = jsonver.getInt("version");
        } catch (Exception e) {
            LOG.E(TAG, e.toString());
            vernum = 0;
        }

        return vernum;
    }
    
    public String getFileName(String path) {
        // strips the leading "/assets/" prefix
        if (path.contains("assets/")) {
            return path.substring(8);
        }  else {
            return path;
        }
    }
    
    /**
     * Both branches open from assets, so a path without assets/ is used as an asset name as it
     * stands. On success mMemResourceObject is replaced; on failure the previous object is kept
     * and false is returned.
     */
    public boolean loadJsonToMemorypublic(String jsonpath) {
        boolean bload = false;
        BufferedReader streamReader = null;

        try {
            InputStream inputStream = null;
            if (jsonpath.contains("assets/")) {
                inputStream = mContext.getAssets().open(getFileName(jsonpath));
            } else {
                inputStream = mContext.getAssets().open(jsonpath);
            }

            int count = 0;
            int charnum = 4096;
            char[] buf = new char[charnum];
            InputStreamReader inputstreamreader = new InputStreamReader(inputStream,
                    "UTF-8");
            streamReader = new BufferedReader(inputstreamreader);
            StringBuilder responseStrBuilder = new StringBuilder();

            count = streamReader.read(buf, 0, charnum);
            while (count > 0) {
                responseStrBuilder.append(buf, 0, count);
                count = streamReader.read(buf, 0, charnum);
            }
            JSONObject jsontree = new JSONObject(responseStrBuilder.toString());

            mMemResourceObject = new ResourceObject(mContext, jsontree);
            bload = true;
        } catch (Exception e) {
            LOG.E(TAG, e.toString());
            try {
                streamReader.close();

            } catch (Exception e2) {
                LOG.E(TAG, e2.toString());
                bload = false;
            }
            bload = false;
        }

        return bload;
    }
}
