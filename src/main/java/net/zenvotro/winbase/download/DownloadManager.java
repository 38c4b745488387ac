/*
 * Coordinates file downloads as a single shared instance built on GeneralDownloadManager, keyed by
 * DownloadRequest. Public methods look requests up by replace name, URL, MD5 or id: they check an
 * in-memory list of live requests first and then fall back to the database through mDownloadDBOps.
 * They then map start, resume and stop calls onto the base class's startTask, resumeTask and
 * stopTask according to each request's integer state. The base class reports back through the on*
 * hooks. These set the request's state, keep database records, files and per-URL thumbnail tasks
 * in step, and pass events and progress to registered listeners on new threads. Callers get the
 * instance from getDownLoadManager, which registers a broadcast receiver and calls recoverTasks
 * once, on first creation.
 */
package net.zenvotro.winbase.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.config.WinBaseAppConfig;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * States are plain ints throughout this class, and the hooks below set 1 after create, 2 on start,
 * 4 on pause, 5 on resume, 6 on stop, 7 on destroy, 8 on finish and 9 on recover. The start and
 * stop methods choose their action by testing these same numbers.
 */
public class DownloadManager extends GeneralDownloadManager<DownloadRequest> {
    
    
    /**
     * Passed as the first argument of every WinLog.D call in this class.
     */
    private static final boolean DEBUG = true;
    
    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Requests that were created or recovered and have not yet finished or been destroyed.
     * onCreate and onRecover add to it, and onFinish and onDestroy remove from it. The create and
     * start methods also use it as their lock, so that a URL lookup and the creation that follows
     * it run as one step.
     */
    private final List<DownloadRequest> mDownloadRequests = new LinkedList<DownloadRequest>();
    
    /**
     * Guarded by synchronizing on the list itself. After each event is delivered, any listener
     * that threw during that event is removed.
     */
    private final List<DownloadEventListener> mDownloadEventListeners = new LinkedList<DownloadEventListener>();
    
    /**
     * Keyed by the request's actual download URL rather than the model URL. Each URL's list never
     * holds the same listener twice.
     */
    private final Map<String, List<DownloadProgressListener>> mDownloadProgressListeners = new HashMap<String, List<DownloadProgressListener>>();
    
    /**
     * One callback instance is shared by every thumbnail task that this manager creates.
     */
    private final ThumbnailDownloadCallback mThumbnailDownloadCallback = new ThumbnailDownloadCallback();
    
    /**
     * At most one thumbnail task per actual download URL. stopThumbnailDownload leaves an entry in
     * place so it can be restarted; only destroyThumbnailDownload removes it.
     */
    private final Map<String, DownloadImageTask> mThumbnailsTasks = new HashMap<String, DownloadImageTask>(); 

    /**
     * Application context, used for broadcasts, the download-version preference, tags, statistics
     * and alarms.
     */
    private Context mContext;

    /**
     * Created lazily, and only inside the class-locked getDownLoadManager.
     */
    private static DownloadManager sDownloadManager; 
    
    /**
     * Registered by initReceivers in the constructor and unregistered by destoryManager.
     */
    private final DownloadReceiver mReceiver = new DownloadReceiver();
    

    /**
     * Receives thumbnail progress as a total and a completed count, and turns it into action-10
     * events for the matching request.
     */
    private class ThumbnailDownloadCallback implements IThumbnailDownloadTaskCallback {

        @Override
        public void notify(String url, int total, int completed) {
            // hasThumbnail means thumbnails are still pending. For example, total 3 and completed
            // 1 gives true (result 0), total 3 and completed 3 gives false (result 5), and total 0
            // also gives false.
            boolean hasThumbnail = false;
            if (total != 0 && completed != total)
            {
                hasThumbnail = true;
            }
            
            // The request is resolved through getDownloadRequestByUrl, which matches the model URL
            // in memory or res_url in the database. If nothing matches, the notification is
            // dropped.
            DownloadRequest request = getDownloadRequestByUrl(url);
            if (request != null)
            {
                // Action 10 skips the state update in PostDownloadEvent, so thumbnail progress
                // never overwrites the stored task state.
                PostDownloadEvent(request, 10, hasThumbnail ? 0 : 5);
                if (hasThumbnail == false)
                {
                    // Once the thumbnails are done, the task is stopped and removed from the map,
                    // so a later startThumbnailDownload builds a new task.
                    destroyThumbnailDownload(request);
                }
            }
        }
    }
    
    
    /**
     * The receiver is registered with the context passed in. Only the application context is
     * stored, and getDownLoadManager already passes one.
     */
    private DownloadManager(Context c) {
        super(c);
        initReceivers(c);
        mContext = c.getApplicationContext();
    }
    
    /**
     * These constants select which lookup startTopDownloadByType uses for its string argument.
     */
    public static final int RES_TYPE_NAME = 0;
    public static final int RES_TYPE_URL = 1;
    public static final int RES_TYPE_MD5 = 2;
    public static final int RES_TYPE_ID = 3;
    
    /**
     * The class-level lock ensures only one instance is built and that recoverTasks runs only
     * once, right after construction.
     */
    public synchronized static DownloadManager getDownLoadManager(Context c)
    {
        if (sDownloadManager == null)
        {
            sDownloadManager = new DownloadManager(c.getApplicationContext());
            sDownloadManager.recoverTasks();
        }

        return sDownloadManager;
    }
    
    /**
     * Returns true only when the listener was added. A null or already registered listener returns
     * false.
     */
    public boolean addDownloadEventListener(DownloadEventListener listener)
    {
        if (listener != null)
        {
            synchronized (mDownloadEventListeners) {
                if (!mDownloadEventListeners.contains(listener))
                {
                    mDownloadEventListeners.add(listener);
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Returns true only when the listener was present and has been removed.
     */
    public boolean removeDownloadEventListener(DownloadEventListener listener)
    {
        if (listener != null)
        {
            synchronized (mDownloadEventListeners) {
                if (mDownloadEventListeners.contains(listener))
                {
                    mDownloadEventListeners.remove(listener);
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * For every action except 10, the state is written to the database synchronously first.
     * Listeners are then notified on a new thread per event. Two events posted in quick succession
     * may therefore reach listeners in either order.
     */
    private void PostDownloadEvent(final DownloadRequest downloadRequest, final int action, final int result)
    {
        WinLog.t();
        // thumbnail events (10) do not change the stored task state
        if (10 != action) {
            WinLog.t();
            // The action number is stored as the record's state, using the model's mDbId. That id
            // is set by createTaskRecord, updateRecord or onFinish.
            boolean res = mDownloadDBOps.updateTaskRecordState(downloadRequest.getModel().mDbId, action);
            WinLog.D(DEBUG, TAG, "update state " + action + " for: " + downloadRequest.getModel().mReplace + " " + res);
        }

        new Thread(new Runnable() {
            
            @Override
            public void run() {
                WinLog.t();
                // Listeners that throw are collected and removed after the loop. Removing them
                // inside the for-each over the LinkedList would raise
                // ConcurrentModificationException.
                List<DownloadEventListener> errorListener = new ArrayList<DownloadEventListener>();
                synchronized (mDownloadEventListeners) {
                    for (DownloadEventListener l : mDownloadEventListeners)
                    {
                        WinLog.t();
                        try {
                            WinLog.t();
                            l.onReceiveDownloadEvent(downloadRequest, action, result);
                        } catch (Exception e) {
                            errorListener.add(l);
                            WinLog.e(TAG, e.getMessage());
                        }
                    }
                    // A listener that throws once is dropped for good and receives no later
                    // events.
                    if (!UtilsCollections.isEmpty(errorListener)) {
                        mDownloadEventListeners.removeAll(errorListener);
                    }
                }
            }
        }).start();
    }
    
    /**
     * Listeners are grouped by getActualDownloadURL, and the first listener for a URL creates its
     * list. Returns false for null arguments or when the listener is already registered for that
     * URL.
     */
    public boolean addDownloadProgressListener(DownloadRequest request, DownloadProgressListener listener)
    {
        if (request != null && listener != null)
        {
            synchronized (mDownloadProgressListeners) {
                if (mDownloadProgressListeners.containsKey(request.getActualDownloadURL()))
                {
                    List<DownloadProgressListener> list = mDownloadProgressListeners.get(request.getActualDownloadURL());
                    if (!list.contains(listener))
                    {
                        list.add(listener);
                        return true;
                    }
                } else {
                    List<DownloadProgressListener> list = new ArrayList<DownloadProgressListener>();
                    list.add(listener);
                    mDownloadProgressListeners.put(request.getActualDownloadURL(), list);
                    return true;
                }
            }
        }
        
        return false;
    }
    
    
    /**
     * Drops every progress listener for every request at once.
     */
    public void removeAllDownloadProgressListener()
    {
        synchronized (mDownloadProgressListeners)
        {
            mDownloadProgressListeners.clear();
        }
    }
    
    /**
     * Removes all progress listeners registered under this request's actual download URL.
     */
    public void removeDownloadProgressListener(DownloadRequest request)
    {
        synchronized (mDownloadProgressListeners) {
            mDownloadProgressListeners.remove(request.getActualDownloadURL());
        }
    }
    
    /**
     * Each progress update starts its own thread. That thread holds the map lock while calling
     * every listener for the URL, so adding or removing listeners waits until delivery finishes.
     */
    private void PostDownloadProgress(final DownloadRequest downloadRequest, final long bytesTotal, final long bytesCompleted, final long speed, final long remainTimes)
    {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized(mDownloadProgressListeners)
                {
                    if (mDownloadProgressListeners.containsKey(downloadRequest.getActualDownloadURL()))
                    {
                        List<DownloadProgressListener> list = mDownloadProgressListeners.get(downloadRequest.getActualDownloadURL());
                        for (DownloadProgressListener listener : list)
                        {
                            listener.updateProgress(downloadRequest, bytesTotal, bytesCompleted, speed, remainTimes);
                        }
                    }
                }
            }
            
        }).start();
    }
    
    
    /**
     * get download request by resource name
     * @param name resource name
     */
    public DownloadRequest getDownloadRequestByName(String name)
    {
        // The in-memory list is checked first, matching the model's replace name. A null name
        // throws NullPointerException at equals.
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests) {
                if (name.equals(r.getModel().mReplace))
                {
                    return r;
                }
            }
        }
        
        // Requests that are finished or not yet loaded are found only through this database
        // fallback. Only the first matching row is mapped, and the result is a new object that is
        // not added to the in-memory list.
        String selection = "res_replace=?";
        String selectionArgs[] = new String[] 
                {
                    name,
                };
        DownloadRequest request = null;
        // The cursor may be null, and when non-null it is closed after mapping.
        Cursor c = mDownloadDBOps.getDownloadBySelection(selection, selectionArgs);
        if (c != null)
        {
            if (c.getCount() > 0)
            {
                c.moveToFirst();
                request = mDownloadDBOps.mappingToRequest(c);
            }
            
            c.close();
        }
        
        return request;
    }
    
    /**
     * get download request by resource url
     * @param url resource url
     */
    public DownloadRequest getDownloadRequestByUrl(String url)
    {
        // This matches the model URL (mUrl), not the actual download URL that getObj and the
        // listener and thumbnail maps use.
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests) {
                if (url.equals(r.getModel().mUrl))
                {
                    return r;
                }
            }
        }
        
        // The fallback queries the res_url column and maps only the first row. This method is also
        // how the create and start methods decide whether a URL already has a request.
        String selection = "res_url=?";
        String selectionArgs[] = new String[] 
                {
                    url,
                };
        DownloadRequest request = null;
        Cursor c = mDownloadDBOps.getDownloadBySelection(selection, selectionArgs);
        if (c != null)
        {
            if (c.getCount() > 0)
            {
                c.moveToFirst();
                request = mDownloadDBOps.mappingToRequest(c);
            }
            c.close();
        }
        
        return request;
    }
    
    /**
     * get download request by resource md5
     * @param md5 resource md5
     */
    public DownloadRequest getDownloadRequestByMd5(String md5)
    {
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests) {
                // Compared against the model's mMd5. A null md5 argument throws
                // NullPointerException.
                if (md5.equals(r.getModel().mMd5))
                {
                    return r;
                }
            }
        }

        // Falls back to the res_md5 column, using the first row only, and returns null when
        // nothing matches.
        String selection = "res_md5=?";
        String selectionArgs[] = new String[] 
                {
                    md5,
                };
        DownloadRequest request = null;
        Cursor c = mDownloadDBOps.getDownloadBySelection(selection, selectionArgs);
        if (c != null)
        {
            if (c.getCount() > 0)
            {
                c.moveToFirst();
                request = mDownloadDBOps.mappingToRequest(c);
            }
            c.close();
        }
        
        return request;
    }
    
    /**
     * get download request by resource id
     * @param id resource id
     */
    public DownloadRequest getDownloadRequestById(String id)
    {
        
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests) {
                // Compared against the model's mItemId.
                if (id.equals(r.getModel().mItemId))
                {
                    return r;
                }
            }
        }

        // Falls back to the res_id column, using the first row only.
        String selection = "res_id=?";
        String selectionArgs[] = new String[] 
                {
                    id,
                };
        DownloadRequest request = null;
        Cursor c = mDownloadDBOps.getDownloadBySelection(selection, selectionArgs);
        if (c != null)
        {
            if (c.getCount() > 0)
            {
                c.moveToFirst();
                request = mDownloadDBOps.mappingToRequest(c);
            }
            c.close();
        }
        
        return request;
    }
    
    /**
     * start or resume the request matching type and arg in top mode
     * @param type one of the RES_TYPE_* values
     * @param arg value to look the request up by
     */
    public void startTopDownloadByType(int type, String arg)
    {
        // An unknown type, or an argument with no matching request, throws
        // InvalidParameterException rather than returning silently.
        DownloadRequest r = null;
        switch(type)
        {
        case RES_TYPE_NAME:
            r = getDownloadRequestByName(arg);
            break;
        case RES_TYPE_URL:
            r = getDownloadRequestByUrl(arg);
            break;
        case RES_TYPE_MD5:
            r = getDownloadRequestByMd5(arg);
            break;
        case RES_TYPE_ID:
            r = getDownloadRequestById(arg);
            break;
        default:
            throw new InvalidParameterException("error type: " + type);
        }
        
        if (r == null)
        {
            throw new InvalidParameterException("not valid request: " + type + " ," + arg);
        }
        
        // States 1, 6 and 9 (created, stopped, recovered) are started, and states 2, 3 and 4 are
        // resumed, both with mode 2. Any other state, such as 5, 7 or 8, is left unchanged.
        switch (r.getState())
        {
        case 1:
        case 6:
        case 9:
            startTask(r, 2);
            break;

        case 2:
        case 3:
        case 4:
            resumeTask(r, 2);
            break;
            
        default:
            
            break;
        }
    }
    
    public void startDownloadRequest(DownloadRequest r, boolean force)
    {
        // Uses the same state grouping as startTopDownloadByType, but with mode 1 when force is
        // set and mode 0 otherwise.
        switch (r.getState())
        {
        case 1:
        case 6:
        case 9:
            if (force)
            {
                startTask(r, 1);
            } else {
                startTask(r, 0);
            }
            break;

        case 2:
        case 3:
        case 4:
            if (force)
            {
                resumeTask(r, 1);
            } else {
                resumeTask(r, 0);
            }
            break;
            
        default:
            
            break;
        }
    }
    
    /**
     * resume all download tasks
     * @param force whether force to start
     */
    public void startAllDownloadTasks(boolean force)
    {
        // The list lock is held while each request is started, so requests cannot be added or
        // removed during the sweep.
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests) {
                startDownloadRequest(r, force);
            }
        }
    }
    
    public void stopDownloadRequest(DownloadRequest r)
    {
        // Only states 2 to 5 are stopped. Created, stopped, recovered and finished requests are
        // left alone.
        switch (r.getState())
        {
        case 2:
        case 3:
        case 4:
        case 5:
            stopTask(r);
            break;
            
        default:
            
            break;
        }
    }
    
    /**
     * stop all download tasks
     */
    public void stopAllDownloadTasks()
    {
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests) {
                stopDownloadRequest(r);
            }
        }
    }
    
    /**
     * start all NO_IMM tasks
     */
    public void startAllNoImmTasks()
    {
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests) {
                // Skips every request whose request type is 0. Unlike startDownloadRequest, state
                // 9 is not started here.
                if (r.getRequestType() != 0)
                {
                    switch (r.getState())
                    {
                    case 1:
                        startTask(r, 0);
                        break;

                    case 2:
                    case 3:
                    case 4:
                        resumeTask(r, 0);
                        break;
                        
                    case 6:
                        startTask(r, 0);
                        break;
                        
                    default:
                        
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * stop all NO_IMM tasks
     */
    public void stopAllNoImmTasks()
    {
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests) {
                // Uses the same filter on request type 0 and the same states 2 to 5 as
                // stopDownloadRequest.
                if (r.getRequestType() != 0)
                {
                    switch (r.getState())
                    {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        stopTask(r);
                        break;
                        
                    default:
                        
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * stop running wifi-only download tasks of the given request type
     * @param type request type
     */
    public void stopWifiDownloadTasks(int type)
    {
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests) {
                // Only requests whose model mNw is 1 and whose request type equals the argument
                // are considered. mNw is the value getPolicy copies into mNetworkType. State 4 is
                // not stopped here.
                if (1 == r.getModel().mNw)
                {
                    if (type == r.getRequestType())
                    {
                        switch(r.getState())
                        {
                        case 2:
                        case 3:
                            stopTask(r);
                            break;
                            
                        case 5:
                            stopTask(r);
                            break;
                            
                        default:
                            
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * start wifi-only download tasks of the given request type
     * @param type request type
     */
    public void startWifiDownloadTasks(int type)
    {
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests) {
                if (1 == r.getModel().mNw)
                {
                    if (type == r.getRequestType())
                    {
                        // States 0, 1 and 6 are started with mode 0. Paused or running states are
                        // not resumed here.
                        switch(r.getState())
                        {
                        case 0:
                        case 1:
                            startTask(r, 0);
                            break;
                            
                        case 6:
                            startTask(r, 0);
                            break;
                            
                        default:
                            
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * start all tasks that are not currently running
     */
    public void tryStartWifiDownloadTasks()
    {
        // Applies to every request, whatever its mNw or request type. State 4 goes through
        // startTask here, whereas startDownloadRequest would resume it.
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests) {
                switch(r.getState())
                {
                case 0:
                case 1:
                case 4:
                case 6:
                case 9:
                    startTask(r, 0);
                    break;
                    
                default:
                    
                    break;
                }
            }
        }
    }
    
    public List<DownloadRequest> getAllDownloadRequest()
    {
        // Returns a new list holding the same request objects, so callers can iterate without
        // holding the manager's lock.
        List<DownloadRequest> newRequests = new LinkedList<DownloadRequest>();
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests)
            {
                newRequests.add(r);
            }
        }
        
        return newRequests;
    }
    
    public void deleteDownloadItem(final String url)
    {
        // Does nothing when no request matches. The request found may come from the database
        // rather than the in-memory list.
        DownloadRequest req = getDownloadRequestByUrl(url);
        if (req != null)
        {
            destroyTask(req);
        }
    }
    
    public List<DownloadRequest> getDownloadingTask()
    {
        List<DownloadRequest> newRequests = new LinkedList<DownloadRequest>();
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests)
            {
                // Only states 2 and 3 count as downloading. Resumed requests (state 5) are not
                // included.
                if (3 == r.getState() || 2 == r.getState())
                {
                    newRequests.add(r);
                }
            }
        }

        return newRequests;
    }
    
    public List<String> getTaskThumbnails(long id, String url)
    {
        // Thumbnail URLs are read from the database by record id and URL.
        return mDownloadDBOps.getDownloadItemThumbnails(id, url);
    }
    
    protected void destoryManager(Context c) {
        // Must be given the same context the receiver was registered with in the constructor,
        // which is the application context when the instance comes from getDownLoadManager.
        c.unregisterReceiver(mReceiver);
    }
    
    public DownloadRequest createConfirmedTask(String url, int type, String path)
    {
        synchronized (mDownloadRequests) {
            // An existing request for the URL is returned as it is, without being started.
            DownloadRequest request  = getDownloadRequestByUrl(url);
            if (request == null)
            {
                DownloadItemModel model = new DownloadItemModel();
                model.mFileType = type;
                model.mUrl = url;
                // A new model carries only the file type and URL. The request is built with 2 and
                // the file type, then handed to createTask, whose outcome arrives through
                // onCreate.
                request = new DownloadRequest(model, path, 2, type);
                createTask(request);
            }
    
            return request;
        }
    }
    
    protected void startImmediateTask(DownloadRequest request)
    {
        // Skips the URL lookup and always creates a task for the given request.
        createTask(request);
    }
    
    public DownloadRequest startImmediateTask(String url, int type, String path)
    {
        // Same as the four-argument form with a null name.
        return startImmediateTask(url, type, path, null);
    }

    public DownloadRequest startImmediateTask(String url, int type, String path, String name)
    {
        synchronized (mDownloadRequests) {
            // An existing request is restarted with mode 0 whatever its current state. Otherwise a
            // new request is created.
            DownloadRequest request = getDownloadRequestByUrl(url);
            if (request == null)
            {
                DownloadItemModel model = new DownloadItemModel();
                // A download type of 0 is one of the two types that onRecover starts automatically
                // after recovery.
                model.mDownloadType = 0;
                model.mFileType = type;
                model.mUrl = url;
                
                request = new DownloadRequest(model, path, 0, type, name);
                createTask(request);
            } else {
                startTask(request, 0);
            }
            
            return request;
        }
    }
    
    /**
     * Same as startImmediateTask, but with a null path and mode 1.
     */
    public DownloadRequest startForceTask(String url, int type, String name)
    {
        synchronized(mDownloadRequests)
        {
            DownloadRequest request  = getDownloadRequestByUrl(url);
            if (request == null)
            {
                DownloadItemModel model = new DownloadItemModel();
                model.mDownloadType = 0;
                model.mFileType = type;
                model.mUrl = url;
                request = new DownloadRequest(model,null, 0, type, name);
                // The mode is set before createTask because onCreate starts new requests with
                // getTaskMode().
                request.setTaskMode(1);
                createTask(request);
            } else {
                startTask(request, 1);
            }

            return request;
        }
    }
    
    private void initReceivers(Context c)
    {
        // Listens for connectivity changes, the Wi-Fi network picker action and the box-status
        // action, all delivered to mReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.PICK_WIFI_NETWORK");
        filter.addAction(BoxConstants.getActionBoxStatus());
        c.registerReceiver(mReceiver, filter);
    }
    
    public void restartAllThumbnailsDownload()
    {
        // startThumbnailDownload locks the same map again on this thread. Java monitors are
        // reentrant, so this does not deadlock.
        synchronized (mThumbnailsTasks) {
            if (!mThumbnailsTasks.isEmpty())
            {
                Set<String> keys = mThumbnailsTasks.keySet();
                Iterator<String> rqsts = keys.iterator();
                while (rqsts.hasNext())
                {
                    // Keys are actual download URLs, and each is resolved through
                    // getDownloadRequestByUrl. Keys that resolve to no request are skipped.
                    DownloadRequest request = getDownloadRequestByUrl(rqsts.next());
                    if (request != null)
                    {
                        startThumbnailDownload(request);
                    }
                }
            }
        }
    }
    
    private void startThumbnailDownload(final DownloadRequest obj)
    {
        DownloadItemModel model = obj.getModel();
        WinLog.t();
        // Requests without thumbnails never get a task.
        if (model.mThumbnails.size() > 0)
        {
            synchronized (mThumbnailsTasks) {
                WinLog.t();
                //reuse the existing thumbnail task for this url, if any
                DownloadImageTask task = mThumbnailsTasks.get(obj.getActualDownloadURL());
                // An existing task is reused. start() is called on every invocation, including on
                // a task that already exists.
                if (task == null)
                {
                    WinLog.t();
                    task = new DownloadImageTask(obj.getActualDownloadURL(), model.mThumbnails, mDownloadDBOps);
                    task.setListener(mThumbnailDownloadCallback);
                    WinLog.t();
                    mThumbnailsTasks.put(obj.getActualDownloadURL(), task);
                }
                
                WinLog.t();
                task.start();
            }
            
        }
    }
    
    private void stopThumbnailDownload(final DownloadRequest obj)
    {
        synchronized (mThumbnailsTasks) {
            //get task from task list
            DownloadImageTask task = mThumbnailsTasks.get(obj.getActualDownloadURL());
            if (task != null)
            {
                // The task stays in the map so that a later start reuses it.
                task.stop();
            }
        }
    }
    
    private void destroyThumbnailDownload(DownloadRequest obj)
    {
        if (mThumbnailsTasks != null)
        {
            synchronized (mThumbnailsTasks) {
                DownloadImageTask task = mThumbnailsTasks.get(obj.getActualDownloadURL());
                if (task != null)
                {
                    // The task is stopped and then removed, so the next startThumbnailDownload
                    // creates a new one.
                    task.stop();

                    mThumbnailsTasks.remove(obj.getActualDownloadURL());
                }
            }
        }
    }
    
    private void handleNewDownload(DownloadRequest obj, boolean isNew)
    {
        // The item's tag is passed on every call. The broadcast and version bookkeeping run only
        // for new downloads.
        TagHandler.getInstance(mContext).handleNewTag(obj.getModel().mItemId, obj.getModel().mTag);
        if (isNew)
        {
            Intent ni = new Intent();
            ni.setAction(DownloadConstants.getNewDownloadAction());
            // The extra "path" carries the stored file path known at creation time.
            ni.putExtra("path", obj.getStoredFilePath());
            mContext.sendBroadcast(ni);
            int version = obj.getModel().mVersion;
            int ft = obj.getModel().mFileType;
            int old = DownloadSharedHelper.getDownloadVersion(mContext);
            // Saves the highest version seen so far, ignoring file type 15. For example, with 3
            // stored, version 5 of type 2 saves 5, version 2 leaves 3, and version 9 of type 15
            // leaves 3.
            if (version > old && ft != 15)
            {
                DownloadSharedHelper.saveDownloadVersion(mContext, version);
            }
        }
    }
    
    @Override
    protected String getResURL(DownloadRequest obj)
    {
        // May return null when no actual URL has been set.
        String retURL = obj.getActualDownloadURL();
        if (retURL == null)
            retURL = null;
        return retURL;
    }
    
    @Override
    protected String getMd5(DownloadRequest obj){
        // The MD5 comes from the model, not from the downloaded file.
        return obj.getModel().mMd5;
    }
    
    @Override
    protected void setResURL(DownloadRequest obj, String resURL)
    {
        // A null request is ignored.
        if (obj != null)
            obj.setActualDownloadURL(resURL);
    }

    @Override
    protected DownloadRequest getObj(String url)
    {
        // Searches only the in-memory list by actual download URL, so finished or destroyed
        // requests give null.
        DownloadRequest request = null;
        
        synchronized (mDownloadRequests) {
            for (DownloadRequest r : mDownloadRequests)
            {
                if (r.getActualDownloadURL().equals(url))
                {
                    request = r;
                    break;
                }
            }
        }
        
        return request;
    }

    @Override
    protected String getStoragePath(DownloadRequest obj)
    {
        // The path can change after creation. onFinish and getFileStat may switch it to the
        // replace name.
        return obj.getStoredFilePath();
    }

    @Override
    protected List<DownloadRequest> getRecoverObjs()
    {
        // All stored requests are loaded from the database. The base class then reports each one
        // to onRecover.
        return mDownloadDBOps.recoverAllRequest();
    }
    
    
    @Override
    protected void onCreate(DownloadRequest obj, int err) {
        // On success, the path and total size come from the base class's task, and the request
        // joins the live list with state 1 before any automatic start.
        super.onCreate(obj, err);
        WinLog.t();
        WinLog.D(DEBUG, TAG, "DownloadManager onCreate + " + err);
        //Set file path, total file size and mark download state.
        if (err == 0)
        {
            WinLog.t();
            obj.setStoredFilePath(getTask(obj).getPath());
            obj.setSizeTotal(getTask(obj).getTotal());
            obj.setState(1);
            
            synchronized (mDownloadRequests) {
                mDownloadRequests.add(obj);
            }
            
            WinLog.t();
            startThumbnailDownload(obj);

            // With the box-only setting on, a box connected by MAC starts every request, while
            // otherwise only request type 1 starts. With the setting off, only request type 0
            // starts automatically.
            if (WinBaseAppConfig.isOnlyBoxAutoDownload())
            {
                if (WinBaseAppConfig.isConnectBoxByMac()) {
                    WinLog.t();
                    startTask(obj, obj.getTaskMode());
                    // This return skips handleNewDownload and the create event, so neither the
                    // state-1 database update nor the listener notification happens on this path.
                    return;
                } else {
                    if (1 == obj.getRequestType()) {
                        WinLog.t();
                        startTask(obj, obj.getTaskMode());
                    } 
                }
            } else {
                if (obj.getRequestType() == 0)
                {
                    WinLog.t();
                    startTask(obj, obj.getTaskMode());
                }
            }
            handleNewDownload(obj, true);
        }
        
        WinLog.t();
        // Posted for both success and failure, with the error code passed as the result.
        PostDownloadEvent(obj, 1, err);
    }

    @Override
    protected void onStart(DownloadRequest obj, int err) {
        // State 2 is set even when err is non-zero. Thumbnails resume only on success.
        super.onStart(obj, err);
        WinLog.D(DEBUG, TAG, "DownloadManager onStart + " + err);
        if (err == 0)
        {
            startThumbnailDownload(obj);
        }

        obj.setState(2);
        PostDownloadEvent(obj, 2, err);
    }

    @Override
    protected void onPause(DownloadRequest obj, int err) {
        // State 4 is set regardless of err. Thumbnail downloading is paused only on success.
        super.onPause(obj, err);
        WinLog.D(DEBUG, TAG, "DownloadManager onPause + " + err);
        if (err == 0)
        {
            stopThumbnailDownload(obj);
        }
        
        obj.setState(4);
        PostDownloadEvent(obj, 4, err);
    }

    @Override
    protected void onResume(DownloadRequest obj, int err) {
        // Resumed requests get state 5, which is distinct from the started state 2.
        super.onResume(obj, err);
        WinLog.D(DEBUG, TAG, "DownloadManager onResume + " + err);
        if (err == 0)
        {
            startThumbnailDownload(obj);
        }
        
        obj.setState(5);
        PostDownloadEvent(obj, 5, err);
    }

    @Override
    protected void onStop(DownloadRequest obj, int err) {
        // State 6 is set regardless of err. The thumbnail task is stopped but kept for reuse.
        super.onStop(obj, err);
        WinLog.D(DEBUG, TAG, "DownloadManager onStop + " + err);
        if (err == 0)
        {
            stopThumbnailDownload(obj);
        }
        
        obj.setState(6);
        PostDownloadEvent(obj, 6, err);
    }

    @Override
    protected void onDestroy(DownloadRequest obj, int err) {
        // Sets state 7, drops the thumbnail task, removes the request from the live list and
        // deletes its stored file, all before listeners are told.
        super.onDestroy(obj, err);
        WinLog.D(DEBUG, TAG, "DownloadManager onDestroy + " + err);
        
        obj.setState(7);
        
        // stop thumbnail download task
        destroyThumbnailDownload(obj);
        
        //remove from download list
        synchronized (mDownloadRequests) {
            mDownloadRequests.remove(obj);
            File tmpFile = new File(obj.getStoredFilePath());
            tmpFile.delete();
        }
        
        PostDownloadEvent(obj, 7, err);
    }

    @Override
    protected void onFinish(DownloadRequest obj, int err) {
        super.onFinish(obj, err);

        WinLog.D(DEBUG, TAG, "DownloadManager onFinish + " + err);
        
        // fire is false when the state was already 0 or 8. handleNewDownload is therefore not
        // repeated for a request that was already finished.
        boolean fire = true;
        if (obj.getState() == 0 || 8 == obj.getState())
        {
            fire = false;
        }
        
        //Mark object as finished
        obj.setState(8);
        //Rename the file to the replace name if the extensions match
        String replace = obj.getModel().mReplace;
        String path = obj.getStoredFilePath();
        // The path must contain a dot. The suffix from its last dot must match the end of the
        // replace name: for example, path dir/x.tmp.zip with replace b.zip compares .zip and
        // renames to dir/b.zip.
        if (replace != null && replace.endsWith(path.substring(path.lastIndexOf("."))))
        {
            File file = new File(path);
            String fPath = file.getParent();
            File nfile = new File(fPath, replace);
            // The rename only happens when the replace name stays inside the same directory, so a
            // name such as ../b.zip is refused. res_dst is updated only after a successful rename.
            if (isInsideDir(fPath, replace) && true == file.renameTo(nfile))
            {
                path = nfile.getPath();
                obj.setStoredFilePath(path);
                ContentValues cvs = new ContentValues();
                cvs.put("res_dst", path);
                String where = "res_url=?";
                String[] args = new String[] {
                        obj.getActualDownloadURL(),
                };
                mDownloadDBOps.updateTaskRecord(where, args, cvs);
            }
        }

        //Send file downloaded event 
        if (!"resource".equals(obj.getModel().mCategory))
        {
            String name = path;
            if (replace != null)
            {
                name = replace;
            }
            WinStatUtils.AddFileDownloadedEvent(mContext, name);
        }
        
        //Set bytes completed equal to total size
        obj.setByteCompleted(obj.getSizeTotal());
        
        //delete from download list
        synchronized (mDownloadRequests) {
            // After removal, later lookups of this request go to the database.
            mDownloadRequests.remove(obj);
        }
        
        //set record id
        obj.getModel().mDbId = mDownloadDBOps.getDownloadId(obj.getActualDownloadURL());
        
        //post download event
        PostDownloadEvent(obj, 8, err);
        
        // A non-zero mActive stops one alarm. When both mStart and mEnd are set (not -1), two more
        // alarm calls are made with different flags.
        if (obj.getModel().mActive != 0)
        {
            DownloadAlarmManager.stopDownloadAlarm(mContext, DownloadConstants.getTimeDownloadAction(), obj.getActualDownloadURL(), true, false);
        }
        
        if (obj.getModel().mStart != -1 && obj.getModel().mEnd != -1)
        {
            DownloadAlarmManager.stopDownloadAlarm(mContext, DownloadConstants.getTimeDownloadAction(), obj.getActualDownloadURL(), true, true);
            DownloadAlarmManager.stopDownloadAlarm(mContext, DownloadConstants.getTimeDownloadAction(), obj.getActualDownloadURL(), false, true);
        }
        
        //Start thumbnails download task
        startThumbnailDownload(obj);
        
        if (fire)
        {
            handleNewDownload(obj, false);
        }
    }

    @Override
    protected void onRecover(DownloadRequest obj, int err) {
        super.onRecover(obj, err);
        WinLog.D(DEBUG, TAG, "DownloadManager onRecover + " + err);
        
        // Recovery always takes the path from the base class's task and sets state 9, even when
        // err is non-zero.
        obj.setStoredFilePath(getTask(obj).getPath());
        
        //Mark state
        obj.setState(9);
        // The recover event is posted before the request joins the live list.
        PostDownloadEvent(obj, 9, err);
        
        synchronized(mDownloadRequests)
        {
            mDownloadRequests.add(obj);
        }

        if (err == 0)
        {
            startThumbnailDownload(obj);
            
            // Only download types 0 and 1 restart automatically. Any other type waits for an
            // explicit start call.
            switch (obj.getModel().mDownloadType)
            {
            case 0:
            case 1:
                startTask(obj, obj.getTaskMode());
                break;
                
            default:
                break;
            }
        }
    }

    @Override
    protected void onProgress(DownloadRequest obj, int err, long total, long completed,
            int avgSpeed, int remainTimes) {
        super.onProgress(obj, err, total, completed, avgSpeed, remainTimes);

        // Failed progress reports are ignored, and successful ones update the request before
        // listeners are notified.
        if (err == 0)
        {
            obj.setSizeTotal(total);
            obj.setByteCompleted(completed);
            obj.setSpeed(avgSpeed);
            obj.setRemainTimes(remainTimes);
            PostDownloadProgress(obj, total, completed, avgSpeed, remainTimes);
        }
    }

    @Override
    protected DownloadPolicy getPolicy(DownloadRequest obj) {
        // Returns a new policy object each time, copied field by field from the model.
        DownloadPolicy policy = new DownloadPolicy();
        
        policy.mDownloadType = obj.getModel().mDownloadType;
        policy.mActive = obj.getModel().mActive;
        policy.mStart = obj.getModel().mStart;
        policy.mEnd = obj.getModel().mEnd;
        policy.mNetworkType = obj.getModel().mNw;
        
        return policy;
    }

    @Override
    protected long createTaskRecord(DownloadRequest obj, String path, int size) {
        long id = mDownloadDBOps.createTaskRecord(obj.getModel(), path, size);
        // Storing the new id in the model lets later state updates find this row.
        obj.getModel().mDbId = id;
        return id;
    }
    
    @Override
    protected FileStat getFileStat(DownloadRequest obj, int size)
    {
        //check if file exist, and whether the file is complete.
        FileStat exist = FileStat.NOT_EXIST;
        String sPath = obj.getStoredFilePath();
        File file = new File(sPath);
        
        // Compares the file length with the expected size. For example, with size 1000, a
        // 1000-byte file is EXACTLY_SAME, an 800-byte file is EXIST, and a missing file is
        // NOT_EXIST unless the replace name is found.
        if (file.exists())
        {
            if (file.length() == size)
                exist = FileStat.EXACTLY_SAME;
            else
                exist = FileStat.EXIST;
        }
        else
        {
            //otherwise check whether a file with the replace name exists
            if (obj.getModel().mReplace != null)
            {
                String rPath = file.getParent();
                File file1 = new File(rPath, obj.getModel().mReplace);
                if (isInsideDir(rPath, obj.getModel().mReplace) && file1.exists())
                {
                    // The stored path is switched to the replace-named file whenever that file
                    // exists, even when its size differs.
                    obj.setStoredFilePath(file1.getPath());
                    if (file1.length() == size)
                        exist = FileStat.EXACTLY_SAME;
                    else
                        exist = FileStat.EXIST;
                } 
            }
        }
        
        return exist;
    }

    @Override
    protected void updateRecord(Long id, DownloadRequest obj) {
        // The id is concatenated into the where clause, so no selection arguments are passed. The
        // whole model is rewritten, and then each thumbnail URL is stored against the id.
        String where = "_id=" + id;    
        obj.getModel().mDbId = id;
        mDownloadDBOps.updateTaskRecord(where, null, mDownloadDBOps.mapptingToContentValues(obj.getModel()));
        if (obj.getModel().mThumbnails.size() > 0)
        {
            for (String url : obj.getModel().mThumbnails)
            {
                mDownloadDBOps.updateThumbnails(id, url);
            }
        }
    }
    
    @Override
    protected void deleteRecord(DownloadRequest obj) {
        // Nothing is deleted when the replace name is null or empty.
        if (!TextUtils.isEmpty(obj.getModel().mReplace))
        {
            Cursor c = null;
            try {
                //delete unzip dir, downloaded file and record of every matching task
                String selection = "res_replace=?";
                String selectionArgs[] = new String[] {
                        obj.getModel().mReplace,
                };
                c = mDownloadDBOps.getDownloadBySelection(selection, selectionArgs);
                if (c != null && c.getCount() > 0)
                {
                    // Every row sharing the replace name is handled, not just this request's own
                    // row. Its unzip directory, downloaded file and record are all removed.
                    while (c.moveToNext()) {
                        
                        String filePath = c.getString(c.getColumnIndex("res_unzip_dir"));
                        if (filePath != null)
                        {
                            deleteFile(new File(filePath));
                        }
                        
                        filePath = c.getString(c.getColumnIndex("res_dst"));
                        if (filePath != null)
                        {
                            deleteFile(new File(filePath));
                        }
                        
                        mDownloadDBOps.deleteTaskRecord(c.getLong(c.getColumnIndex("_id")));
                    }
                }

            } catch (Exception e) {
                WinLog.E(TAG, "deleteRecord error: " + e.getMessage());
            } finally {
                if (c != null)
                {
                    c.close();
                }
            }
        }
    }
    
    private static boolean isInsideDir(String parent, String child) {
        try {
            // Canonical paths resolve "." and ".." segments. For example, parent /a/b with child
            // c.zip gives /a/b/c.zip (true), while ../c.zip gives /a/c.zip (false). A null parent
            // means the current directory.
            File base = new File(parent == null ? "." : parent);
            String basePath = base.getCanonicalPath();
            String target = new File(base, child).getCanonicalPath();
            // The trailing separator stops a sibling such as /a/bc from passing as inside /a/b.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }
    
    private void deleteFile(File file) {
        if (file == null)
            return;
        if (!file.exists())
            return;
        
        // Children are deleted first, because File.delete removes a directory only when it is
        // empty.
        if (file.isDirectory()) {
            for (File f: file.listFiles()) {
                if (f.isDirectory()) {
                    deleteFile(f);
                } else {
                    f.delete();
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    @Override
    protected int getTotalSize(DownloadRequest obj) {
        // The expected total size comes from the model's mSize.
        return obj.getModel().mSize;
    }

    @Override
    protected void setTaskMode(DownloadRequest obj, int mode) {
        // Stores the mode on the request, which onCreate and onRecover later read through
        // getTaskMode.
        obj.setTaskMode(mode);
    }

}
