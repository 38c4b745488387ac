/*
 * Links video downloads in a shared DownloadManager to UI callbacks, and moves some tasks to the
 * front of the queue. A local broadcast receiver keeps the latest list of download models and
 * passes it to FileUtil.deleteOverDueVideo. dowloadVideo registers callbacks, then either starts a
 * request or reports its state. The manager's progress and event listeners then pass each report
 * on to every registered callback. Start events go to a low-priority background thread, which
 * promotes requests whose MD5 matches a listed zip entry. The model list is written when a
 * broadcast arrives and read on that thread.
 */
package poly.net.zenvotro.wincrm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadProgressListener;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.download.DownloadTask;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.parser.model.G398DownloadModel;

import poly.net.zenvotro.wincrm.project.lining.util.FileUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class Download398PostProcessor{

    private static final String TAG = Download398PostProcessor.class.getSimpleName();

    /**
     * Message code for the queue handler; it asks the manager to promote a request.
     */
    private static final int SET_TASK_TO_TOP = 1;

    private Receiver398Download          receiver;

    /** 398下载的model集合 */
    public ArrayList<DownloadItemModel> m398Models = null;

    private DownloadManager              mDownloadManager;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Each callback list is guarded by synchronizing on the list object itself, and every add,
     * remove and iteration below follows that rule.
     */
    private List<DownloadProgressCallBack> mProgressCallBacks = new ArrayList<DownloadProgressCallBack>();
    private List<DownloadEventCallBack> mEventCallBacks = new ArrayList<DownloadEventCallBack>();


    /** 用于将下载任务开始进行排队处理 */
    private HandlerThread handlerThread;
    private Handler queueHandler;

    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static Download398PostProcessor sProcessor;

    private Context mContext;

    public static Download398PostProcessor getInstance(Context context) {
        if (sProcessor == null) {
            sProcessor = new Download398PostProcessor(context);
        }

        return sProcessor;
    }

    /**
     * Registers the broadcast receiver for the download service action and starts a
     * minimum-priority thread whose looper runs downloadCallback.
     */
    public Download398PostProcessor(Context context) {
        mContext = context;
        mDownloadManager = DownloadManager.getDownLoadManager(mContext.getApplicationContext());
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        receiver = new Receiver398Download();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadConstants.getDownloadServiceAction());
        mLocalBroadcastManager.registerReceiver(receiver, filter);

        handlerThread = new HandlerThread("queue");
        handlerThread.setPriority(HandlerThread.MIN_PRIORITY);
        handlerThread.start();

        queueHandler = new Handler(handlerThread.getLooper(), downloadCallback);

    }

    /**
     * 设置要落库的下载解析的实体类
     */
    class Receiver398Download extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadConstants.getDownloadServiceAction().equals(intent.getAction())) {
                // The model extra is parsed into a list; an empty list leaves the previous
                // m398Models in place.
                String str = intent.getStringExtra("model");

                G398DownloadModel model = new G398DownloadModel();
                model.instance(str);

                if(!Util.isEmpty(model.mModels)) {
                    m398Models = model.mModels;
                    FileUtil.deleteOverDueVideo(model.mModels);
                }
            }


        }
    }
    /**
     * Returns the first request whose name matches itemName. A name is cut at its last "-", or
     * else at its last "."; for example "intro-01" becomes "intro". Two names match when either
     * contains the other. If both are longer than three characters, they also match when their
     * first three characters agree, so "promoA" and "proX1" match on "pro". A null itemName
     * matches nothing and gives null.
     */
    public String getVideoTask(String itemName){
        List<DownloadRequest> downloadRequests = mDownloadManager.getAllDownloadRequest();
         for(DownloadRequest downloadRequest : downloadRequests){
            String name = downloadRequest.getModel().mReplace;

            //文件名是用-分割的，而文件里的vdo后缀是.分割的
            if(name.contains("-")){
                name = name.substring(0, name.lastIndexOf("-"));
            } else if(name.contains(".")){
                name = name.substring(0, name.lastIndexOf("."));
            }

            if(Util.isEmpty(name)||itemName==null){
                continue;
            }
            if(itemName.contains(name)||name.contains(itemName)){
                return downloadRequest.getModel().mReplace;
            }
            else {
                if(itemName.length()>3&&name.length()>3){
                    String name1 = itemName.substring(0,3);
                    String name3 = name.substring(0,3);
                    if(name1.equals(name3)){
                        return downloadRequest.getModel().mReplace;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first downloading request whose name passes FileUtil.isNameMatch and that still
     * has a task in the manager, or null if there is none.
     */
    public String getDownloadingTask(String filmName){
        List<DownloadRequest> downloadRequests = mDownloadManager.getDownloadingTask();
        for(DownloadRequest downloadRequest : downloadRequests){
            if(!FileUtil.isNameMatch(downloadRequest.getModel().mReplace,filmName)){
                continue;
            }
            DownloadTask downloadTask = mDownloadManager.getTask(downloadRequest);
            if(downloadTask != null){
                return downloadRequest.getModel().mReplace;
            }
        }
        return null;
    }

    /**
     * 解除下载事件回调
     * @param eventCallBack
     */
    public void removeEventCallBack(DownloadEventCallBack eventCallBack){

        synchronized (mEventCallBacks) {
            if (mEventCallBacks.contains(eventCallBack)) {
                mEventCallBacks.remove(eventCallBack);
            }
        }

    }

    /**
     * 解除下载进度回调
     * @param progressCallBack
     */
    public void removeProgressCallBack(DownloadProgressCallBack progressCallBack){

        synchronized (mProgressCallBacks) {
            mProgressCallBacks.remove(progressCallBack);
        }

    }
    /**
     * 下载视频
     * @param videoName
     * @param progressCallBack
     * @param eventCallBack
     */
    public void dowloadVideo(String videoName,DownloadProgressCallBack progressCallBack,DownloadEventCallBack eventCallBack){

        // Each callback is added only once. It stays registered after this call until the matching
        // remove method runs, so it also receives events from other downloads.
        synchronized (mProgressCallBacks) {
            if (!mProgressCallBacks.contains(progressCallBack)) {
                mProgressCallBacks.add(progressCallBack);
            }
        }
        synchronized (mEventCallBacks) {
            if (!mEventCallBacks.contains(eventCallBack)) {
                mEventCallBacks.add(eventCallBack);
            }
        }

        // The request is looked up by name. The shared progress listener is attached to that
        // request, and the shared event listener to the whole manager.
        DownloadRequest downloadRequest = mDownloadManager.getDownloadRequestByName(videoName);

        mDownloadManager.addDownloadProgressListener(downloadRequest, downloadProgressListener);

        mDownloadManager.addDownloadEventListener(downloadEventListener);
        DownloadTask downloadTask = mDownloadManager.getTask(downloadRequest);
        // When there is no task, every registered event callback is told that the request stopped.
        if (downloadTask == null) {
            synchronized (mEventCallBacks) {
                for (DownloadEventCallBack mEventCallBack:mEventCallBacks){
                    mEventCallBack.onStop(downloadRequest.getModel().mReplace);
                }
            }

        } else {
            // A request in any state other than 3 or 2 starts its task in the request's own mode.
            // Otherwise, when the task state is 4, the current total and completed bytes go to
            // every progress callback at once.
            if (3 != downloadRequest.getState()
                    && 2 != downloadRequest.getState()) {
                mDownloadManager.startTask(downloadRequest,downloadRequest.getTaskMode());
        } else if(4 == downloadTask.getTaskState()) {
                synchronized (mProgressCallBacks) {
                    for (DownloadProgressCallBack callBack : mProgressCallBacks ){

                        callBack.onProgress(downloadTask.getTotal(), downloadTask.getCompleted());
                    }
                }
        }
    }

    }


    DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {

        @Override
        public void updateProgress(DownloadRequest request, long bytesTotal, long bytesCompleted,
                                   long lspeed, long remainTime) {

            Log.d(TAG, "bytesCompleted:" + bytesCompleted + "->bytesTotal:" + bytesTotal + "->remainTimes:" + remainTime);

            // Progress for any request this listener is attached to goes to every registered
            // callback, with no filtering by request.
            synchronized (mProgressCallBacks) {
                for (DownloadProgressCallBack progressCallBack : mProgressCallBacks ){
                    progressCallBack.onProgress(bytesTotal,bytesCompleted);
                }
            }



        }
    };

    DownloadEventListener downloadEventListener = new DownloadEventListener() {

        @Override
        public void onReceiveDownloadEvent(DownloadRequest request, int event, int arg1) {
            // Event 1 is handed to the queue thread instead of being handled on the listener's
            // thread. Events 6 and 8 map to onStop and onFinish, and other codes are ignored.
            if (event == 1) {
                //视频下载需要将任务设置到最高优先级，使任务在最快情况下优先得到下载
                if (queueHandler != null) {
                    Message msg = queueHandler.obtainMessage(SET_TASK_TO_TOP, request);
                    queueHandler.sendMessage(msg);
                }
            } else if (event == 6) {
                synchronized (mEventCallBacks) {
                    for (DownloadEventCallBack mEventCallBack:mEventCallBacks){
                        mEventCallBack.onStop(request.getModel().mReplace);
                    }
                }

            } else if (event == 8) {
                synchronized (mEventCallBacks) {
                    for (DownloadEventCallBack mEventCallBack:mEventCallBacks){
                        mEventCallBack.onFinish(request.getModel().mReplace);
                    }
                }
            }
        }
    };

    /**
     * Runs on the queue thread; any exception from a message is printed and swallowed, so the
     * thread keeps processing.
     */
    Handler.Callback downloadCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int type = msg.what;
            try{
                switch (type) {

                    case SET_TASK_TO_TOP:

                        // 如果是视频，会调用该句
                        DownloadRequest request = (DownloadRequest) msg.obj;
                        // A request is promoted only after a model list has arrived and only if it
                        // is a listed zip download; the manager is then asked to move it up by MD5
                        // with type 2.
                        if (!Util.isEmpty(m398Models) && requestNeedStartImmediately(request)) {
                            Log.d(TAG, "task set to top " + request.getModel().mReplace);

                            mDownloadManager.startTopDownloadByType(2,
                                    request.getModel().mMd5);
                        }

                        break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return false;
        }

        // True when some listed model has the same MD5 as the request and a URL ending in "zip",
        // such as "pack.zip"; the first match ends the search.
        private boolean requestNeedStartImmediately(DownloadRequest request) {
            for (DownloadItemModel model : m398Models) {
                if (model.mMd5.equals(request.getModel().mMd5) && model.mUrl.endsWith("zip")) {
                    return true;
                }
            }

            return false;
        }
    };
}
