/*
 * Turns download item lists that arrive as local broadcasts into download tasks, then reacts to
 * the download manager's events to retry, release or post-process finished files. onStartCommand
 * sets everything up once and registers mReceiver, which forwards each list string to a background
 * HandlerThread. There mCallback parses and filters the items and creates, starts or refreshes
 * requests, recording them in mRequests keyed by URL. mDownloadEventListener reads and updates the
 * same map under its lock, and on completion dispatches by file type. Resource zips are unzipped
 * on a new thread, apps go to the upgrade notification, archives are broadcast for unzipping and
 * other files are broadcast as finished.
 */
package net.zenvotro.winbase.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.WinBaseRes;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.upgrade.AppUpNtfHandler;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.mobileinfo.AppInfo;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.parser.model.G398DownloadModel;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.protocol.WinProtocol387;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsZip;
import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.winlog.WinLog;

public class DownloadService extends Service {

    /**
     * Used both as the log tag and as the name of the background HandlerThread.
     */
    private final static String TAG = DownloadService.class.getSimpleName();

    /**
     * Message what for a raw list string; the receiver and onDestroy use the literal 0, which is
     * this value.
     */
    private static final int ADD_MODELS = 0 ;
    /**
     * Message what for a finished request whose file gets a plain "download finished" broadcast.
     */
    private static final int NEW_DOWNLOADED = 1 ;

    /**
     * A non-null value marks the service as set up, so onStartCommand skips setup; onDestroy sets
     * it back to null.
     */
    private Handler mHandler ;
    /**
     * Looper of the background thread on which every handler message and delayed retry runs.
     */
    private Looper mLooper ;
    private DownloadManager mDownloadManager ;
    private DownloadDBOperator mDownloadDBOperator ;
    /**
     * Requests this service manages, keyed by URL; both mCallback and mDownloadEventListener lock
     * on this map while they read and write it.
     */
    private Map<String, DownloadRequest> mRequests = new HashMap<String, DownloadRequest>() ;
    private AppUpNtfHandler mAppUpNtfHandler;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BoxManager mBoxManager;

    /**
     * Items in this category are checked against the cached resource version and are unzipped on
     * completion instead of being dispatched by file type.
     */
    private static final String RESOURCE_CATEGORY = "resource";

    /**
     * Launcher bitmap passed to AppUpNtfHandler for its notifications; onDestroy recycles it.
     */
    private Bitmap icon;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WinLog.D(TAG, TAG + " onCreate");

    }

    @Override
    public void onDestroy() {
        // The receiver dereferences mHandler, so it is unregistered before mHandler is set to
        // null.
        if (null != mLocalBroadcastManager) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        if (null != mHandler) {
            // Drops queued messages with what 0, that is pending item lists.
            mHandler.removeMessages(0);
            mHandler = null;
        }
        if (null != mBoxManager) {
            mBoxManager.destory();
        }
        if (null != mDownloadManager) {
            mDownloadManager.destoryManager(getApplicationContext()) ;
        }
        // icon stays null if setup failed before decoding it, and it is not recycled twice.
        if (null != icon && !icon.isRecycled()) {
            icon.recycle();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Setup has already completed, so further start commands only keep the service sticky.
        if (null != mHandler) {
            return START_STICKY;
        }
        // If SQLiteDiskIOException is thrown before initHandler runs, mHandler stays null and the
        // next start command repeats the setup.
        try {
            mDownloadManager = DownloadManager.getDownLoadManager(getApplicationContext()) ;
            mDownloadManager.addDownloadEventListener(this.mDownloadEventListener) ;
            mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(getApplicationContext()) ;
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
            // Must run before the receiver is registered, because onReceive posts straight to
            // mHandler.
            initHandler();

            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadConstants.getDownloadServiceAction());
            mLocalBroadcastManager.registerReceiver(mReceiver, filter);
            mBoxManager = BoxManager.getInstance(getApplicationContext());
            icon = BitmapFactory.decodeResource(getResources(), WinBaseRes.drawable.ic_laucher());
            mAppUpNtfHandler = AppUpNtfHandler.getInstance(getApplicationContext(), icon);
        } catch (SQLiteDiskIOException e) {
            // Only a toast is shown; the fields after the failing call stay unset.
            WinToast.show(DownloadService.this, "存储空间不足，程序无法正常运行");
        }
        return START_STICKY;
    }

    private void initHandler() {
        // Background priority keeps parsing and task creation away from the main thread.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new Handler(mLooper, mCallback);
    }

    /**
     * Reads the int preference "json_cached"; resource items whose version is at or below it are
     * skipped.
     */
    private int getCurrentResourceVersion() {
        return UtilsSharedPreference.getIntValue(this, "json_cached");
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the download service action is handled; the "model" string extra is parsed on
            // the background thread as an ADD_MODELS message.
            if (DownloadConstants.getDownloadServiceAction().equals(intent.getAction())) {
                String content = intent.getStringExtra("model");
                mHandler.sendMessage(mHandler.obtainMessage(0, content));
            }
        }
    };

    /**
     * Runs on the background thread; any exception is logged and swallowed, and true is returned
     * so the message counts as handled.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case ADD_MODELS:
                        String content = (String) msg.obj;
                        G398DownloadModel models = new G398DownloadModel();
                        models.instance(content);
                        // Empty lists and any category containing "box_" are ignored as a whole.
                        if (!UtilsCollections.isEmpty(models.mModels) && !models.mCategory.contains("box_")) {
                            boolean isMenu = false;
                            String poi = null;
                            // The box connection is read once per list and applies to every item
                            // in it.
                            boolean isBox = mBoxManager.isConnectToBox();
                            // A menu list outside a box needs a location code, taken from the
                            // saved code or else from the default one; with neither, the whole
                            // list is dropped.
                            if(models.mCategory.equals("menu") && !isBox) {
                                isMenu = true;
                                poi = WinBaseShared.getShared(getApplication(), "key_location_code");
                                if(TextUtils.isEmpty(poi)){
                                    poi = WinBaseShared.getShared(getApplication(), "key_default_location_code");
                                }
                                if(TextUtils.isEmpty(poi)){
                                    return true;
                                }
                            }
                            // The truncate floor only rises: a non-zero list value above the
                            // stored one replaces it. Example: stored 5, list truncate 8 saves 8,
                            // so items with version 6 or 8 are skipped and version 9 passes.
                            long truncateVersion = DownloadSharedHelper.getTruncateVersion(DownloadService.this);
                            if (0 != models.mTruncate && truncateVersion < models.mTruncate) {
                                DownloadSharedHelper.saveTruncateVersion(DownloadService.this, models.mTruncate);
                                truncateVersion = models.mTruncate;
                            }

                            synchronized (mRequests) {
                                for (DownloadItemModel model : models.mModels) {
                                    // An item needs a version strictly above the floor and must
                                    // not be expired.
                                    if (truncateVersion < model.mVersion && !model.isExpired()) {
                                        // Example: cached version 12 skips a resource item of
                                        // version 12, while version 13 goes on.
                                        if (RESOURCE_CATEGORY.equals(model.mCategory) && model.mVersion <= getCurrentResourceVersion()) {
                                            WinLog.D(TAG, "the resource version is:" + model.mVersion + " is less than " +
                                                    "current version:" + getCurrentResourceVersion());
                                            continue;
                                        }

                                        // While connected to a box only box URLs are accepted; off
                                        // the box any URL may pass.
                                        if (!BoxUtils.isBoxDownloadUrl(model.mUrl) && isBox) {
                                            WinLog.D(TAG, "Not box download url: " + model.mUrl +
                                                    " and now connect to BOX: " + BoxUtils.getWifiSSID(getApplicationContext()) +
                                                    ". Will ignore this item");
                                            continue;
                                        }

                                        // mTag is a '|'-separated list of location codes, and the
                                        // item is kept only if one of them equals poi ignoring
                                        // case. Example: poi "sz" keeps tag "BJ|SZ" but skips "BJ"
                                        // or an empty tag.
                                        if(isMenu && !TextUtils.isEmpty(poi) && !isBox) {
                                            String tags = model.mTag;
                                            if(TextUtils.isEmpty(tags)) {
                                                continue;
                                            }
                                            String[] tmps = tags.split("\\|");
                                            boolean isIn = false;
                                            for(String tmp : tmps) {
                                                if(poi.equalsIgnoreCase(tmp)) {
                                                    isIn = true;
                                                    break;
                                                }
                                            }
                                            if(!isIn) {
                                                continue;
                                            }
                                        }

                                        // Looks in this service's map first, then in the manager,
                                        // and only builds a new request when neither knows the
                                        // URL.
                                        DownloadRequest request = mRequests.get(model.mUrl);
                                        boolean requestExist = false;
                                        if (null != request) {
                                            requestExist = true;
                                        } else {
                                            request = mDownloadManager.getDownloadRequestByUrl(model.mUrl);
                                            if (null != request) {
                                                requestExist = true;
                                            } else {
                                                request = new DownloadRequest(model, null, model.mDownloadType,
                                                        model.mFileType);
                                            }
                                        }

                                        if (true == requestExist) {
                                            // Expiry is checked on the stored request's model,
                                            // which can differ from the incoming item; an expired
                                            // request loses both its task and its DB record.
                                            if (request.getModel().isExpired()) {
                                                mDownloadManager.destroyTask(request);
                                                mDownloadDBOperator.deleteTaskRecord(request.getModel().mDbId);
                                            } else if (mDownloadDBOperator.getDownloadStatus(request.getModel().mDbId)) {
                                                String where = "res_url" + "=?";
                                                String[] whereArgs = new String[]{request.getActualDownloadURL()};
                                                ContentValues cvs = new ContentValues();
                                                cvs.put("res_tag", model.mTag);
                                                cvs.put("res_long_press", model.mLongPress);
                                                mDownloadDBOperator.updateTaskRecord(where, whereArgs, cvs);
                                                handleContentVotes(request);
                                            } else {
                                                // Otherwise only request type 1 is restarted; other
                                                // types are left as they are.
                                                switch (request.getRequestType()) {
                                                    case 1:
                                                        mDownloadManager.startDownloadRequest(request, false);
                                                        break;
                                                }
                                            }
                                        }
                                        else {
                                            // New items: download type 0 starts at once, 1 and 2
                                            // only create a task, and any other type creates
                                            // nothing but is still recorded below.
                                            switch (model.mDownloadType) {
                                                case 0:
                                                    mDownloadManager.startImmediateTask(request);
                                                    break;
                                                case 1:
                                                case 2:
                                                    mDownloadManager.createTask(request);
                                                    break;
                                            }
                                        }
                                        // Recording under model.mUrl lets later manager events for
                                        // this URL take the managed branch of the listener.
                                        mRequests.put(model.mUrl, request);
                                    }
                                }
                            }
                        }
                        break;
                    // Sent with sendBroadcast, not through mLocalBroadcastManager, carrying the
                    // stored path and the actual URL.
                    case DownloadService.NEW_DOWNLOADED:
                        final DownloadRequest request = (DownloadRequest) msg.obj;
                        String path = request.getStoredFilePath();
                        Intent di = new Intent();
                        di.setAction(DownloadConstants.getDownloadFinishedAction());
                        di.putExtra("path", path);
                        di.putExtra("url", request.getActualDownloadURL());
                        sendBroadcast(di);
                        break;
                }
            } catch (Exception e) {
                WinLog.e(TAG, e.getMessage());
            }
            return true;
        }
    };

    /**
     * Unzipping runs on a new thread so it does not block the caller. The result is broadcast only
     * when the extracted paths include json1.txt; the check matches only if UtilsZip returns paths
     * built as the directory string followed directly by the entry name.
     */
    private void handleResourceDownloaded(final DownloadRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = request.getStoredFilePath();
                    List<String> paths = UtilsZip.unZipFiles(path, DirConstants.DEFAULT_BUSINESS_RES_DIR);
                    int version = request.getModel().mVersion ;
                    if(paths.contains(DirConstants.DEFAULT_BUSINESS_RES_DIR + "json1.txt")){
                        Intent intent = new Intent() ;
                        intent.setAction(DownloadConstants.getResourceDownloadAction()) ;
                        intent.putExtra("path", DirConstants.DEFAULT_BUSINESS_RES_DIR + "json1.txt");
                        intent.putExtra("ver", version) ;
                        intent.putExtra("url", request.getActualDownloadURL()) ;
                        sendBroadcast(intent);
                    }
                } catch (IOException e) {
                    WinLog.E(TAG, "failed to unzip the resource pkg" + e.getMessage());
                } catch (Exception e) {
                    WinLog.E(TAG, "failed to unzip the resource pkg" + e.getMessage());
                }
            }
        }).start();

    }

    /**
     * Acts only when the item's description equals this app's package name, meaning a
     * self-upgrade. The progress listener attached here feeds the notification.
     */
    private void handleAppStartDownload(DownloadRequest request) {
        String desc = request.getModel().mDesc;
        if(getPackageName().equals(desc)){
            mAppUpNtfHandler.onStart();
            mDownloadManager.addDownloadProgressListener(request, mAppDownloadProgressListener);
        }
    }

    /**
     * Same self-upgrade filter; forwards total and completed bytes read from the request, not from
     * the listener arguments.
     */
    private void handleAppDownloadProgress(DownloadRequest request){
        String desc = request.getModel().mDesc;
        if(getPackageName().equals(desc)){
            mAppUpNtfHandler.onProgress(request.getSizeTotal(),
                    request.getByteCompleted());
        }
    }

    /**
     * Reads app info from the stored file. If parsing throws, the file counts as invalid; when its
     * type is 0 the file and its DB record are deleted, and the method returns without notifying.
     * A null AppInfo still reaches onDone, with a null package name.
     */
    private void handleAppDownloaded(DownloadRequest request) {
        final String packageName;
        AppInfo ai ;
        try{
            ai = FileHelper.getAppInfo(getApplicationContext(), new File(request.getStoredFilePath()), null) ;
        }
        catch(Exception e){
            packageName = null;
            WinLog.W(TAG, "this is not a valid application file: " + request.getStoredFilePath()) ;
            // 清除坏包
            if(FileHelper.getFileType(getApplicationContext(), request.getStoredFilePath()) == 0){
                File file = new File(request.getStoredFilePath()) ;
                if(file.exists()) file.delete() ;
                mDownloadDBOperator.deleteTaskRecord(request.getModel().mDbId) ;
            }
            return;
        }
        if(null != ai){
            packageName = ai.getPackageName();
        }
        else{
            packageName = null;
        }

        // Progress tracking for the self-upgrade ends once its file is done.
        if(getPackageName().equals(packageName)){
            // the updated one is the app itself
            mDownloadManager.removeDownloadProgressListener(request);
        }

        mAppUpNtfHandler.onDone(request.getStoredFilePath(), packageName);
    }

    private void handleContentVotes(final DownloadRequest request){
        // Runs only when the property SUPPORT_387 is "1" (default "0"). The protocol request for
        // the item id is asynchronous, and only an error code of 0 stores the vote items and total
        // against the item id and DB id.
        if(WinProperty.getInstance().getParameter("SUPPORT_387", "0").equals("1")){
            WinProtocol387 protocal387 = new WinProtocol387(getApplicationContext(), request.getModel().mItemId, "1");
            protocal387.setCallback(new WinProtocolBase.onResultCallback() {
                @Override
                public void onProtocolResult(int protocol, Response rsp, String requestTag) {
                    if(rsp.mError == 0) {
                        List<VoteItem> votes = protocal387.getVoteItems();
                        int total = protocal387.getTotalRecord();
                        mDownloadDBOperator.addDownloadVotes(request.getModel().mItemId, request.getModel().mDbId, votes, total);
                    }
                    else {
                        WinLog.V(TAG, "nothing votes along with this content:" + request.getModel().mInfo);
                    }
                }
            });
            protocal387.sendRequest(true);
        }
    }

    /**
     * Only broadcasts path, version, file type and URL; the unzipping itself is left to whoever
     * receives the broadcast.
     */
    private void handleUnzipFiles(DownloadRequest request) {
        Intent intent = new Intent() ;
        intent.setAction(DownloadConstants.getUnzipPkgAction()) ;
        intent.putExtra("path", request.getStoredFilePath());
        intent.putExtra("ver", request.getModel().mVersion) ;
        intent.putExtra("type", request.getFileType()) ;
        intent.putExtra("url", request.getActualDownloadURL()) ;
        sendBroadcast(intent);
    }

    /**
     * Synchronized on the service. Resource items go straight to unzipping without a votes fetch;
     * every other item fetches votes and is then dispatched by type: 0 and 10 as apps, 11 to 14 as
     * archives, anything else through the handler as NEW_DOWNLOADED.
     */
    private synchronized void handleDownloaded(DownloadRequest request, int type, int deviceMode) {

        if (RESOURCE_CATEGORY.equals(request.getModel().mCategory)) {
            handleResourceDownloaded(request);
        }
        else {
            handleContentVotes(request);
            switch (type) {
                case 0:
                case 10:
                    // 如果是APP，是否要弹出通知栏？  在此自动安装？
                    handleAppDownloaded(request);
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                    handleUnzipFiles(request);
                    break;
                default:
                    mHandler.sendMessage(mHandler.obtainMessage(DownloadService.NEW_DOWNLOADED, request));
                    break;
            }
        }
    }

    private void handleConfirmDownload(DownloadRequest request) {
        Bundle params = new Bundle();
        params.putString("url", request.getActualDownloadURL());
    }

    /**
     * Behaviour depends on the request type: type 0 starts only when arg is non-zero, type 1
     * always starts, and type 2 goes to confirmation. Example: the arg 4 retry starts a type 0
     * request, while the arg 0 event does not.
     */
    private void startDownload(DownloadRequest request, int what, int arg) {
        int mode = request.getTaskMode();
        switch (request.getRequestType()) {
            case 0:
                if (arg != 0) mDownloadManager.startTask(request, mode);
                break;
            case 1:
                mDownloadManager.startTask(request, mode);
                break;
            case 2:
                handleConfirmDownload(request);
                break;
        }
    }

    /**
     * After removal, later events for this URL fall into the unmanaged branch of the listener.
     */
    private void releaseDownload(DownloadRequest request){
        mRequests.remove(request.getActualDownloadURL());
        mDownloadManager.removeDownloadProgressListener(request);
    }

    private DownloadEventListener mDownloadEventListener = new DownloadEventListener() {

        @Override
        public void onReceiveDownloadEvent(DownloadRequest request, int what, int arg) {
            WinLog.D(TAG, "received onReceiveDownloadEvent: " + request.toString() + " action: " + what + " result:" + arg);
            // Events for a URL in the map replace the stored request with the event's object and
            // are handled by what and arg; events for other URLs are only adopted or finished.
            synchronized (mRequests) {
                if (mRequests.containsKey(request.getActualDownloadURL())) {
                    mRequests.put(request.getActualDownloadURL(), request);
                    switch (what) {
                        case 1:
                            // arg 4 retries after 500 ms on the handler thread, or releases the
                            // request if the network is down then; arg 0 starts it and fetches
                            // votes; any other arg releases it.
                            switch (arg) {
                                case 4:
                                    // Final copies for the delayed runnable.
                                    final DownloadRequest rqst = request;
                                    final int act = what;
                                    final int ret = arg;
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(UtilsNetwork.isNetworkConnected(getApplicationContext())) {
                                                startDownload(rqst, act, ret);
                                            }
                                            else {
                                                releaseDownload(rqst);
                                            }
                                        }
                                    }, 500);
                                    break;
                                case 0:
                                    startDownload(request, what, arg);
                                    handleContentVotes(request);
                                    break;
                                default:
                                    releaseDownload(request);
                                    break;
                            }
                            break;
                        case 2:
                        case 3:
                        case 5:
                            // Here the type comes from the URL, whereas the finish branch uses the
                            // stored file path.
                            int type = FileHelper.getFileType(getApplicationContext(), request.getActualDownloadURL()) ;
                            switch (type){
                                case 0:
                                case 10:
                                    handleAppStartDownload(request);
                                    break;
                            }
                            break;
                        case 6:
                            // Box events continue only while the box is still connected and
                            // connectable: arg 5 restarts the request, arg 6 creates its task
                            // again, and otherwise the request is released.
                            switch (arg) {
                                case 5:
                                    if (mBoxManager.isConnectToBox() && mBoxManager.isConnectable()) {
                                        startDownload(request, what, arg);
                                    } else {
                                        releaseDownload(request);
                                    }
                                    break;
                                case 6:
                                    if (mBoxManager.isConnectToBox() && mBoxManager.isConnectable()) {
                                        mDownloadManager.createTask(request);
                                    } else {
                                        releaseDownload(request);
                                    }
                                    break;
                            }
                            break;
                        case 7:
                            releaseDownload(request);
                            break;
                        case 8:
                            // msgId only acts as a flag: a type outside the listed cases leaves it
                            // 0 and skips handleDownloaded. Apps get deviceMode 32, others 16.
                            // Example: type 3 calls handleDownloaded(request, 3, 16), which sends
                            // a NEW_DOWNLOADED broadcast; type 11 leads to the unzip broadcast.
                            int msgId = 0;
                            int deviceMode = 16;
                            type = FileHelper.getFileType(getApplicationContext(), request.getStoredFilePath());
                            switch (type) {
                                case 10:
                                case 0:
                                    msgId = WinBaseRes.string.download_app_ticker();
                                    deviceMode = 32;
                                    break;
                                case 1:
                                    msgId = WinBaseRes.string.download_video_ticker();
                                    break;
                                case 2:
                                    msgId = WinBaseRes.string.download_audio_ticker();
                                    break;
                                case 3:
                                    msgId = WinBaseRes.string.download_img_ticker();
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 99:
                                    msgId = WinBaseRes.string.download_other_ticker();
                                    break;
                            }

                            // A request still marked as file type 99 takes the detected type, so
                            // later readers see the real one.
                            if (99 == request.getFileType()) {
                                request.setFiletype(type);
                            }

                            if (0 != msgId) {
                                handleDownloaded(request, type, deviceMode);
                            }
                            // Released whether or not the file was handled.
                            releaseDownload(request);
                            break;
                    }
                }
                else {
                    // Unmanaged URLs: what 1 and 9 adopt the request into the map, what 8 is
                    // post-processed without the msgId filter, and anything else is only logged.
                    switch (what) {
                        case 1:
                        case 9:
                            mRequests.put(request.getActualDownloadURL(), request);
                            break;
                        case 8:
                            int deviceMode = 16;
                            int type = FileHelper.getFileType(getApplicationContext(), request.getStoredFilePath());
                            switch (type) {
                                case 10:
                                case 0:
                                    deviceMode = 32;
                                    break;
                            }
                            handleDownloaded(request, type, deviceMode);
                            break;
                        default:
                            WinLog.D(TAG, "this request is not managed by the syncadapter: " + request.toString()) ;
                            break;
                    }
                }
            }

        }
    };

    /**
     * Ignores the numeric arguments; handleAppDownloadProgress reads the values from the request
     * itself.
     */
    private DownloadProgressListener mAppDownloadProgressListener = new DownloadProgressListener() {
        @Override
        public void updateProgress(DownloadRequest request, long total,
                                   long completed, long speed, long remainTimes) {
            handleAppDownloadProgress(request);
        }
    };
}
