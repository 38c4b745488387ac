/*
 * Manages one resumable download of a URL into a ".tmp" file next to the storage path, writing
 * received chunks through a memory map of the byte range still missing. Callers must call start
 * first; start, pause, resume and stop then move the task through its state constants. Each of
 * them passes an action code (1 start, 2 pause, 3 resume, 4 stop) to SetRunnableAction, which
 * admits or parks the task in queue lists that all tasks share, then hands a job to the task's
 * single DownloadRunnable. Normal-mode tasks share a fixed pool of semaphore permits, force-mode
 * tasks skip the pool, and a top-mode task parks every other listed URL until it ends. The
 * runnable's thread reports each chunk or error through mCallback, which updates the counters and
 * finishes or fails the task, and PostState passes every outcome to the registered
 * IDownloadTaskCallback listeners.
 */
package net.zenvotro.winbase.download;

import static net.zenvotro.winbase.download.IDownloadTaskCallback.DOWNLOADTASK_ACTION_INITIALIZED;
import static net.zenvotro.winbase.download.IDownloadTaskCallback.DOWNLOADTASK_ACTION_PAUSE;
import static net.zenvotro.winbase.download.IDownloadTaskCallback.DOWNLOADTASK_ACTION_RESUME;
import static net.zenvotro.winbase.download.IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_FILEIO;
import static net.zenvotro.winbase.download.IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_NETWORK;
import static net.zenvotro.winbase.download.IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_OTHERS;
import static net.zenvotro.winbase.download.IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_STATE;
import static net.zenvotro.winbase.download.IDownloadTaskCallback.DOWNLOADTASK_RESULT_OK;

import android.util.SparseArray;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * The state codes posted as actions match IDownloadTaskCallback's action codes. STATE_INIT 2
 * equals ACTION_START, RUN 4 equals ACTION_RUN, STOP 6 equals ACTION_STOP, FINISHED 7 equals
 * ACTION_FINISH, PAUSE_OTHER 8 equals ACTION_STOP_OTHER and RESTORE_OTHER 9 equals
 * ACTION_START_OTHER.
 */
public class DownloadTask {

    private static final String TAG = DownloadTask.class.getSimpleName();
    private static final boolean DEBUG = true;

    //初始状态
    public static final int DOWNLOADTASK_STATE_NO_INIT = 1;

    // 已经初始化
    public static final int DOWNLOADTASK_STATE_INIT = 2;

    // 等待执行
    public static final int DOWNLOADTASK_STATE_WAIT = 3;

    // 已经启动
    public static final int DOWNLOADTASK_STATE_RUN = 4;

    // 请求暂停
    public static final int DOWNLOADTASK_STATE_PAUSE = 5;

    // 已经停止
    public static final int DOWNLOADTASK_STATE_STOP = 6;

    // 下载完成
    public static final int DOWNLOADTASK_STATE_FINISHED = 7;

    // 此下载任务因为某种原因被暂停，其他任务恢复时，需要恢复
    public static final int DOWNLOADTASK_STATE_PAUSE_OTHER = 8;

    // 当前任务结束，其他被暂停的状态任务需要恢复
    public static final int DOWNLOADTASK_STATE_RESTORE_OTHER = 9;


    // 等待下载队列
    private static final int TASK_WAIT_QUEUE = 0;

    // 下载队列
    private static final int TASK_IN_QUEUE = 1;

    // 强制队列
    private static final int TASK_IN_FORCE = 2;

    // 置顶队列
    private static final int TASK_IN_TOP = 3;

    // 暂停队列
    private static final int TASK_IN_PAUSE = 4;


    // 下载url地址
    private String mResURL;

    // md5
    private String mMd5;

    // 存储路径
    private String mStoragePath;

    // 下载ID
    private long mId;

    // 总长度
    private long mTotal;

    // 已完成数量
    private long mCompleted;
    /**
     * Completed count as of the last progress notification; PostState compares against it to skip
     * repeated progress. Because it starts at 0, a task built with earlier progress reports that
     * progress on its first post.
     */
    private long historyCompleted;
    // 一次任务中完成的数量
    private long mThisCompleted;

    // 任务状态
    private int mState;

    // 此类型下载任务下载时使用的下载策略
    private DownloadPolicy mDownloadPolicy;

    // 最后一次操作时间
    private long mLastTimeStamp;

    // 下载任务在队列中的模式
    private int mTaskMode = TASK_MODE_NORMAL;

    // 资源缓存
    private MappedByteBuffer mWriteMappedByteBuffer = null;

    // 文件描述符
    private RandomAccessFile mStorageFile;

    // 上次进度通知后下载的字节数
    private long mDBOpSize;

    /**
     * Registration, removal and every PostState delivery hold this list's monitor.
     */
    private java.util.List<IDownloadTaskCallback> mStateCallbacks;

    /**
     * A mid-download progress post needs mDBOpSize to exceed 524,288 bytes strictly, not just
     * reach it.
     */
    public static final int DOWNLOADTASK_DB_OPERATION_SIZE = 512 * 1024;

    // 下载线程
    List<DownloadThreadRunnbleEntry> mDownloadRunnables;

    // 正在等待下载许可的线程
    private volatile Thread mWaitThread;

    /**
     * Permits shared by every normal-mode task of every instance. The semaphore is fair, so
     * blocked tasks get permits in the order they asked. The count is read from
     * WinBase.getMaxDownloadThread() once, when the class loads.
     */
    private static Semaphore sDownloadSemaphore = new Semaphore(WinBase.getMaxDownloadThread(), true);

    /**
     * Queue lists shared by all tasks, keyed by the TASK_* constants (0 wait, 1 in queue, 2 force,
     * 3 top, 4 pause). Tasks know one another only by URL here, and each list holds a URL at most
     * once; the helpers below lock on this map.
     */
    private static SparseArray<ArrayList<String>> sActiveUrls = new SparseArray<ArrayList<String>>();

    /**
     * Passing TASK_MODE_NONE to start or resume keeps the mode already set.
     */
    public static final int TASK_MODE_NONE = -1;
    public static final int TASK_MODE_NORMAL = 0;
    public static final int TASK_MODE_FORCE = 1;
    public static final int TASK_MODE_TOP = 2;

    {
        // The instance initializer runs before the constructor body, so the lists exist and the
        // mode is normal before any method can be called.
        mStateCallbacks = new LinkedList<IDownloadTaskCallback>();
        mTaskMode = TASK_MODE_NORMAL;
        mWriteMappedByteBuffer = null;
        mDownloadRunnables = new LinkedList<DownloadThreadRunnbleEntry>();
        historyCompleted = 0;
    }

    /**
     * @param resURL    下载url地址
     */
    public DownloadTask(long id, String resURL,
                        long total, long completed,
                        String storagePath, String md5,
                        DownloadPolicy policy) {
        // A new task begins in STATE_INIT, which start accepts; a nonzero completed lets the
        // download continue after bytes already saved in the .tmp file.
        mId = id;
        mResURL = resURL;
        mMd5 = md5;
        mStoragePath = storagePath;
        mTotal = total;
        mCompleted = completed;
        mThisCompleted = 0;

        mState = DOWNLOADTASK_STATE_INIT;
        mDBOpSize = 0;
        mDownloadPolicy = policy;
    }

    /**
     * 获取下载任务的ID
     *
     * @return 下载任务的ID
     */
    public long getId() {
        return mId;
    }

    /**
     * 获取下载任务的url地址
     *
     * @return 下载任务的url地址
     */
    public String getURL() {
        return mResURL;
    }

    /**
     * 获取下载url的md5
     *
     * @return 下载url的md5
     */
    public String getMd5() {
        return mMd5;
    }

    /**
     * 获取下载任务的保存路径
     *
     * @return 下载任务的保存路径
     */
    public String getPath() {
        return mStoragePath;
    }

    private void clearRunnables() {
    }

    /**
     * Applies an action to the shared queue lists according to mTaskMode, then fills the entry's
     * job from the current counters and policy, and copies that job into the runnable only when
     * the return value is true. True means the task was admitted, or, for actions 2 and 4, that
     * the job was passed on. False means the task was parked, interrupted, refused, or there is
     * not exactly one runnable. In normal mode, actions 1 and 3 can block on the semaphore while
     * holding the mDownloadRunnables monitor.
     */
    private boolean SetRunnableAction(int action) {
        boolean needAdd2Db = true;
        synchronized (mDownloadRunnables) {

            // 当前运行的线程数是否为唯一的一个
            if (1 == mDownloadRunnables.size()) {
                switch (action) {
                    // 启动或恢复
                    case 1:
                    case 3:
                        switch (mTaskMode) {
                            case TASK_MODE_NORMAL:

                                /** if there is top task, this task will never execute until there is no top task **/
                                if (!isListEmpty(TASK_IN_TOP)) {
                                    insertUrl(TASK_IN_PAUSE, mResURL);
                                    needAdd2Db = false;

                                } else {
                                    try {
                                        // The URL is listed as waiting before the call blocks, so
                                        // a stop or a top task can remove it from the wait list.
                                        // The thread is recorded so that stop can interrupt the
                                        // wait.
                                        insertUrl(TASK_WAIT_QUEUE, mResURL);
                                        mWaitThread = Thread.currentThread();
                                        acquireSemaphore(mResURL);

                                        // Once the permit arrives, the task runs only if it is
                                        // still on the wait list and no top task has appeared. It
                                        // leaves that list when stop removes it or when a top task
                                        // drops the whole list. In either case the permit goes
                                        // straight back.
                                        if (isUrlActive(TASK_WAIT_QUEUE, mResURL) && isListEmpty(TASK_IN_TOP)) {
                                            insertUrl(TASK_IN_QUEUE, mResURL);

                                        } else {
                                            WinLog.D(DEBUG, TAG, "not in wait, release semaphore:" + mResURL);
                                            releaseSemaphore(mResURL);

                                            needAdd2Db = false;

                                            if (!isListEmpty(TASK_IN_TOP)) {
                                                insertUrl(TASK_IN_PAUSE, mResURL);
                                            }
                                        }

                                    } catch (InterruptedException e) {
                                        // stop interrupted the blocked acquire; no permit was
                                        // taken, so none is released.
                                        needAdd2Db = false;
                                        WinLog.e(TAG, e.getMessage());

                                    } finally {
                                        // Runs on every path, so the URL leaves the wait list
                                        // whether it was admitted, refused or interrupted.
                                        mWaitThread = null;
                                        deleteUrl(TASK_WAIT_QUEUE, mResURL);
                                    }
                                }

                                break;

                            // Force tasks never touch the semaphore, so they can run beyond the
                            // permit count; only a listed top task holds them back.
                            case TASK_MODE_FORCE:
                                /** there are waiting top task **/
                                if (!isListEmpty(TASK_IN_TOP)) {
                                    insertUrl(TASK_IN_PAUSE, mResURL);
                                    needAdd2Db = false;

                                } else {
                                    insertUrl(TASK_IN_FORCE, mResURL);
                                }
                                break;

                            case TASK_MODE_TOP:
                                // Walks keys 3 down to 0: top, force, in queue, wait. Every other
                                // URL found moves to the pause list and is announced with
                                // PAUSE_OTHER. Each list except the in-queue one is dropped.
                                // In-queue URLs stay listed, so a later stop of those tasks still
                                // releases their permits. Dropping the wait list makes waiting
                                // normal tasks hand back the permits they later receive.
                                for (int key = TASK_IN_TOP; key >= TASK_WAIT_QUEUE; key--) {
                                    List<String> urls = getUrls(key);

                                    if (!UtilsCollections.isEmpty(urls)) {
                                        if (key != TASK_IN_QUEUE) {
                                            deleteUrls(key);
                                        }

                                        for (String url : urls) {
                                            if (!mResURL.equals(url)) {
                                                insertUrl(TASK_IN_PAUSE, url);
                                                WinLog.D(DEBUG, TAG, "to pause: " + url);
                                                PostState(DOWNLOADTASK_STATE_PAUSE_OTHER, 0, url);
                                            }
                                        }
                                    }
                                }

                                // This task's URL is added only after the loop, so the loop never
                                // parks it; a second top task parks the first one.
                                insertUrl(TASK_IN_TOP, mResURL);
                                break;
                        }
                        break;

                    // 暂停或停止
                    case 2:
                    case 4:
                        switch (mTaskMode) {
                            case TASK_MODE_NORMAL:
                                WinLog.D(DEBUG, TAG, "stop: " + mResURL);
                                // A URL still waiting only leaves the wait list. Only a URL on the
                                // in-queue list holds a permit, so only that case releases one. A
                                // URL on neither list, such as one parked behind a top task,
                                // changes nothing here.
                                if (isUrlActive(TASK_WAIT_QUEUE, mResURL)) {
                                    deleteUrl(TASK_WAIT_QUEUE, mResURL);

                                } else if (isUrlActive(TASK_IN_QUEUE, mResURL)) {
                                    deleteUrl(TASK_IN_QUEUE, mResURL);
                                    releaseSemaphore(mResURL);
                                }
                                break;

                            case TASK_MODE_FORCE:
                                if (isUrlActive(TASK_IN_FORCE, mResURL)) {
                                    deleteUrl(TASK_IN_FORCE, mResURL);
                                }
                                break;

                            case TASK_MODE_TOP:
                                if (isUrlActive(TASK_IN_TOP, mResURL)) {
                                    deleteUrl(TASK_IN_TOP, mResURL);

                                    List<String> pauseList;
                                    // The pause list is read and cleared under one lock, so two
                                    // ending top tasks cannot both announce the same URLs. Each
                                    // parked URL goes to this task's own listeners as
                                    // RESTORE_OTHER, with the URL as extData.
                                    synchronized (sActiveUrls) {
                                        pauseList = getUrls(TASK_IN_PAUSE);
                                        deleteUrls(TASK_IN_PAUSE);
                                    }
                                    if (!UtilsCollections.isEmpty(pauseList)) {
                                        for (String url : pauseList) {
                                            WinLog.D(DEBUG, TAG, "to restore: " + url);
                                            PostState(DOWNLOADTASK_STATE_RESTORE_OTHER, 0, url);
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                }

                // The entry's own job is a staging copy, filled here for every action. Example:
                // total 1,000,000 and completed 400,000 give start 400,000 and length 600,000.
                DownloadThreadRunnbleEntry myEntry = mDownloadRunnables.get(0);
                DownloadJob myJob = myEntry.getDownloadJob();
                myJob.setAction(action);
                myJob.setStart(mCompleted);

                int delay = getDelay();
                myJob.setDelay(delay);
                myJob.setLength(mTotal - mCompleted);

                // Time, window and network policy applies only to normal-mode tasks; force and top
                // tasks download whatever their policy says.
                if (null == mDownloadPolicy || mTaskMode != TASK_MODE_NORMAL) {
                    myJob.setPolicy(false);
                } else {
                    myJob.setPolicy(true);
                    myJob.setDownloadType(mDownloadPolicy.mDownloadType);
                    myJob.setActiveTime(mDownloadPolicy.mActive);
                    myJob.setWindowTime(mDownloadPolicy.mStart, mDownloadPolicy.mEnd);
                    myJob.setNetworkType(mDownloadPolicy.mNetworkType);
                }

                if (needAdd2Db) {
                    WinLog.D(DEBUG, TAG, "set job: " + mResURL + " action:" + action);
                    myEntry.getRunnable().setDownloadJob(myJob);
                }
            } else {
                needAdd2Db = false;
            }
        }

        return needAdd2Db;
    }

    private int getDelay() {
        return 0;
    }

    /**
     * Called on the runnable's thread for each result; it returns true only when a chunk was
     * stored and bytes remain. Response code 0 carries data, codes 1 and 2 end in a network
     * failure, and code 3 ends in an other failure. Any other code returns false and changes
     * nothing.
     */
    private IDownloadRunnableCallback mCallback = new IDownloadRunnableCallback() {

        public boolean NotifyResult(DownloadJobResult jobResult) {
            boolean result = false;
            switch (jobResult.getRespCode()) {
                case 0:
                    // Data that arrives in any state but RUN, for example after pause or stop, is
                    // dropped and false is returned.
                    if (DOWNLOADTASK_STATE_RUN == mState) {
                        RandomAccessFile storageFile = mStorageFile;
                        if (null != storageFile) {
                            // Writes and closes of the file both lock this object, so they run one
                            // at a time.
                            synchronized (storageFile) {
                                try {
                                    // The map starts at the file offset that mCompleted had when
                                    // start ran. put advances the buffer position, so chunks are
                                    // laid down one after another in arrival order.
                                    mWriteMappedByteBuffer.put(jobResult.getBuffer(), 0,
                                            jobResult.getValidDataLen());

                                } catch (Exception ex) {
                                    WinLog.e(TAG, ex.getMessage());
                                    // A failed write first frees the queue entry; failed then
                                    // closes the file and posts STOP with FAIL_FILEIO.
                                    SetRunnableAction(4);
                                    failed(DOWNLOADTASK_RESULT_FAIL_FILEIO, null);
                                    clearRunnables();
                                    break;
                                }
                            }

                            // 数据保存成功，开始计算进度等信息
                            mThisCompleted += jobResult.getValidDataLen();
                            mCompleted += jobResult.getValidDataLen();
                            mDBOpSize += jobResult.getValidDataLen();

                            // Example: with 65,536-byte chunks, eight chunks add up to exactly
                            // 524,288, which is not over the limit, so the ninth chunk triggers
                            // the post. The final chunk always posts progress.
                            if (mTotal > mCompleted) {
                                // 如果已经达到一定的长度，发送进度通知
                                if (mDBOpSize > DOWNLOADTASK_DB_OPERATION_SIZE) {
                                    // 发送进度
                                    PostState(DOWNLOADTASK_STATE_RUN, 0, null);

                                    // 处理各种计数
                                    mDBOpSize = 0;

                                }
                            } else {
                                // 全部完成
                                PostState(DOWNLOADTASK_STATE_RUN, 0, null);
                                // Reset so a later start or resume counts from zero.
                                mDBOpSize = 0;
                            }

                            // On completion the queue entry is freed first, which gives back a
                            // permit or a top slot. The file is then closed, and FINISHED is set
                            // before it is posted.
                            if (mTotal <= mCompleted) {
                                SetRunnableAction(4);
                                synchronized (storageFile) {
                                    try {
                                        storageFile.close();
                                        mStorageFile = null;

                                    } catch (IOException e) {
                                        WinLog.e(TAG, e.getMessage());
                                        mStorageFile = null;
                                    }
                                }

                                clearRunnables();
                                mState = DOWNLOADTASK_STATE_FINISHED;
                                PostState(DOWNLOADTASK_STATE_FINISHED, 0, null);
                            } else {
                                result = true;
                            }
                        } else {
                            // 文件丢失
                            SetRunnableAction(4);
                            result = false;
                        }
                    }
                    break;

                case 1:
                case 2:
                    result = false;
                    SetRunnableAction(4);
                    failed(DOWNLOADTASK_RESULT_FAIL_NETWORK, null);
                    clearRunnables();
                    break;

                case 3:
                    result = false;
                    SetRunnableAction(4);
                    failed(DOWNLOADTASK_RESULT_FAIL_OTHERS, null);
                    clearRunnables();
                    break;
            }

            return result;
        }
    };

    /**
     * 通知下载失败
     *
     * @param succ    失败原因
     * @param extData 扩展数据
     */
    private void failed(int succ, String extData) {
        // Every failure path ends here: the file is closed if it is open and dropped even if
        // closing throws, the state becomes STOP, and STOP is posted with the reason as result.
        RandomAccessFile storageFile = mStorageFile;
        if (null != storageFile) {
            synchronized (storageFile) {
                try {
                    storageFile.close();
                    mStorageFile = null;

                } catch (IOException e) {
                    WinLog.e(e);
                    mStorageFile = null;
                }
            }
        }
        mState = DOWNLOADTASK_STATE_STOP;
        PostState(DOWNLOADTASK_STATE_STOP, succ, extData);
    }

    /**
     * 启动下载任务
     *
     * @param mode 下载任务在队列中的模式，为-1时采用前一次的设置
     */
    public void start(int mode) {
        // start is accepted only from INIT (first run) or STOP (after stop or any failure); in any
        // other state it only posts INITIALIZED with FAIL_STATE.
        if ((DOWNLOADTASK_STATE_INIT != mState)
                && (DOWNLOADTASK_STATE_STOP != mState)) {
            // 告诉调用者，状态错误
            PostState(DOWNLOADTASK_ACTION_INITIALIZED, DOWNLOADTASK_RESULT_FAIL_STATE, null);
            return;
        }

        // Nothing is left to fetch, so FINISHED is reported without opening the file or queueing.
        if (mTotal == mCompleted) {
            mState = DOWNLOADTASK_STATE_FINISHED;
            PostState(DOWNLOADTASK_STATE_FINISHED, DOWNLOADTASK_RESULT_OK, null);
            return;

        } else {
            mDBOpSize = 0;

            try {
                // A file still open from a previous run is reused along with its existing map.
                // Mode "rws" writes content and metadata to the device synchronously. A READ_WRITE
                // map that reaches past the file's end grows the file. Example: total 1,000 and
                // completed 400 map bytes 400 to 999.
                if (mStorageFile == null) {
                    mStorageFile = new RandomAccessFile(mStoragePath + ".tmp", "rws");
                    mWriteMappedByteBuffer = mStorageFile.getChannel().map(FileChannel.MapMode.READ_WRITE,
                            mCompleted, mTotal - mCompleted);
                }

                // 启动默认策略的线程
                if (0 == this.mDownloadRunnables.size()) {
                    // The first start creates the one runnable and its thread. A start after stop
                    // reuses the runnable, with its buffer, under a new thread, because a Thread
                    // that has ended cannot be started again.
                    DownloadRunnable runnable = new DownloadRunnable(mCallback, mResURL, WinBaseConstant.DOWNLOADTASK_BUFFER_SIZE);
                    Thread thread = new Thread(runnable);
                    thread.setPriority(Thread.NORM_PRIORITY - 1);

                    DownloadThreadRunnbleEntry myEntry = new DownloadThreadRunnbleEntry(runnable,
                            thread);

                    synchronized (this.mDownloadRunnables) {
                        this.mDownloadRunnables.add(myEntry);
                        myEntry.getThread().start();
                    }
                } else {
                    synchronized (this.mDownloadRunnables) {
                        DownloadThreadRunnbleEntry myEntry = mDownloadRunnables.get(0);
                        DownloadRunnable runnable = myEntry.getRunnable();
                        // Sets the action on the runnable's own job directly; SetRunnableAction
                        // later copies in the full job.
                        runnable.mDownloadJob.setAction(1);

                        Thread thread = new Thread(runnable);
                        thread.setPriority(Thread.NORM_PRIORITY - 1);
                        myEntry.mThread = thread;
                        thread.start();
                    }
                }
                PostState(DOWNLOADTASK_ACTION_INITIALIZED, DOWNLOADTASK_RESULT_OK, null);

                // WAIT holds while SetRunnableAction(1) may block for a permit; stop accepts this
                // state, so the wait can be cancelled from another thread.
                mState = DOWNLOADTASK_STATE_WAIT;

                // task 放到队列里面去
                if (TASK_MODE_NONE != mode) {
                    mTaskMode = mode;
                }

                // If admitted, the speed baseline is reset. If refused, including when parked
                // behind a top task, the task ends in STOP with FAIL_OTHERS and its file closed.
                if (SetRunnableAction(1)) {
                    mLastTimeStamp = System.currentTimeMillis();
                    mThisCompleted = 0;

                    mState = DOWNLOADTASK_STATE_RUN;
                    // The state is already RUN here, so listeners also receive progress if the
                    // count has moved since the last post.
                    PostState(DOWNLOADTASK_STATE_INIT, DOWNLOADTASK_RESULT_OK, null);

                } else {
                    failed(DOWNLOADTASK_RESULT_FAIL_OTHERS, null);
                }
            }
            //文件创建失败
            catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before its superclass IOException, and both end
                // in FAIL_FILEIO.
                WinLog.e(TAG, ex.getMessage());
                failed(DOWNLOADTASK_RESULT_FAIL_FILEIO, null);

            } catch (IOException ex) {
                WinLog.e(TAG, ex.getMessage());
                failed(DOWNLOADTASK_RESULT_FAIL_FILEIO, null);
            }
        }
    }

    /**
     * 暂停下载
     */
    public void pause() {
        // Only a running task can pause. The file and map stay open, so resume continues at
        // mCompleted; action 2 frees the permit or queue slot.
        if (DOWNLOADTASK_STATE_RUN == mState) {
            SetRunnableAction(2);
            mState = DOWNLOADTASK_STATE_PAUSE;
            PostState(DOWNLOADTASK_ACTION_PAUSE, DOWNLOADTASK_RESULT_OK, null);

        } else {
            PostState(DOWNLOADTASK_ACTION_PAUSE, DOWNLOADTASK_RESULT_FAIL_STATE, null);
        }
    }

    /**
     * 恢复下载
     *
     * @param mode 忽略为-1，恢复下载任务的模式在队列中
     */
    public void resume(int mode) {
        // Resume goes through the same admission as start, so it can block for a permit, or be
        // refused and end in STOP with the file closed.
        if (DOWNLOADTASK_STATE_PAUSE == mState) {
            if (TASK_MODE_NONE != mode) {
                mTaskMode = mode;
            }

            if (SetRunnableAction(3)) {
                mState = DOWNLOADTASK_STATE_RUN;
                PostState(DOWNLOADTASK_ACTION_RESUME, DOWNLOADTASK_RESULT_OK, null);

                mLastTimeStamp = System.currentTimeMillis();
                mThisCompleted = 0;
                mDBOpSize = 0;

            } else {
                failed(DOWNLOADTASK_RESULT_FAIL_OTHERS, null);
            }
        } else {
            PostState(DOWNLOADTASK_ACTION_RESUME, DOWNLOADTASK_RESULT_FAIL_STATE, null);
        }
    }

    /**
     * 停止下载
     */
    public void stop() {
        // WAIT is included so that a start blocked on the semaphore can be cancelled from another
        // thread.
        if ((DOWNLOADTASK_STATE_PAUSE == mState) ||
                (DOWNLOADTASK_STATE_RUN == mState) ||
                (DOWNLOADTASK_STATE_WAIT == mState)) {
            // The interrupt must come first. The thread waiting for a permit holds the
            // mDownloadRunnables monitor that SetRunnableAction(4) needs, so without the interrupt
            // stop would wait for a permit too.
            Thread waitThread = mWaitThread;
            if (null != waitThread) {
                waitThread.interrupt();
            }
            SetRunnableAction(4);
            mState = DOWNLOADTASK_STATE_STOP;
            PostState(DOWNLOADTASK_STATE_STOP, DOWNLOADTASK_RESULT_OK, null);

            // 关闭任务文件
            RandomAccessFile storageFile = mStorageFile;
            if (null != storageFile) {
                synchronized (storageFile) {
                    try {
                        storageFile.close();
                        mStorageFile = null;

                    } catch (IOException e) {
                        WinLog.e(TAG, e.getMessage());
                        mStorageFile = null;
                    }

                }
            }
            clearRunnables();
        } else {
            PostState(DOWNLOADTASK_STATE_STOP, DOWNLOADTASK_RESULT_FAIL_STATE, null);
        }
    }

    /**
     * Bytes per second since the last start or resume, measured in whole seconds, so it reads 0
     * during the first second. Example: 3,000,000 bytes after 2,500 ms gives 3,000,000 / 2 =
     * 1,500,000.
     */
    public int getAverageSpeed() {
        if (DOWNLOADTASK_STATE_RUN == mState) {
            long timePassed = (System.currentTimeMillis() - mLastTimeStamp) / 1000;
            int averageSpeed = (0 == timePassed) ? 0 : (int) (mThisCompleted / timePassed);
            return averageSpeed;
        } else {
            return 0;
        }
    }

    public long getTotal() {
        return mTotal;
    }

    public long getCompleted() {
        return mCompleted;
    }

    /**
     * Seconds left, or 0 while the speed is 0. Example: 6,000,000 bytes left at 1,500,000 per
     * second gives 4.
     */
    public int getRemainTimes() {
        return (0 == getAverageSpeed()) ? 0 : (int) ((mTotal - mCompleted) / getAverageSpeed());
    }

    /**
     * Duplicates are kept, so a listener registered twice is notified twice.
     */
    public void registerDownloadTaskCallback(IDownloadTaskCallback c) {
        synchronized (mStateCallbacks) {
            mStateCallbacks.add(c);
        }
    }

    /**
     * Removes one registration of the listener; a listener that is not registered is ignored.
     */
    public void unregister(IDownloadTaskCallback c) {
        synchronized (mStateCallbacks) {
            IDownloadTaskCallback callbacks = c;
            mStateCallbacks.remove(callbacks);
        }
    }

    public int getTaskState() {
        return mState;
    }

    /**
     * For PAUSE_OTHER and RESTORE_OTHER, extData carries the affected URL and no progress is sent.
     * Other events send progress first, but only in RUN or FINISHED and only when the count
     * changed since the last post; every callback in the list receives that progress.
     */
    private void PostState(int action, int result, String extData) {
        // Listeners run on the calling thread, which for chunk results is the download thread,
        // while this list's monitor is held.
        synchronized (mStateCallbacks) {
            // The snapshot is taken once, so updating historyCompleted after the first listener
            // does not hide the progress from the ones after it.
            long lastPosted = historyCompleted;
            for (IDownloadTaskCallback callback : mStateCallbacks) {
                switch (action) {
                    case DOWNLOADTASK_STATE_PAUSE_OTHER:
                    case DOWNLOADTASK_STATE_RESTORE_OTHER:
                        break;

                    default:
                        if ((DOWNLOADTASK_STATE_RUN == mState) || (DOWNLOADTASK_STATE_FINISHED == mState)) {
                            if (getCompleted() != lastPosted) {
                                WinLog.D(DEBUG, TAG, "Url:" + mResURL + " progress:"
                                        + getCompleted() + " total:" + getTotal());

                                callback.notifyProgress(mId, getTotal(), getCompleted(),
                                        getAverageSpeed(), getRemainTimes(), true);
                                historyCompleted = getCompleted();
                            }
                        }
                        break;
                }

                // Every listener gets the event, even when progress was skipped.
                callback.notifyEvent(mId, action, result, extData);
            }
        }
    }

    /**
     * Creates the list for a key on first use and never adds a URL twice, so repeated inserts are
     * harmless.
     */
    private void insertUrl(int what, String url) {
        synchronized (sActiveUrls) {
            ArrayList<String> list = sActiveUrls.get(what);

            if (null == list) {
                list = new ArrayList<String>();
                sActiveUrls.put(what, list);
            }

            if (!list.contains(url)) {
                list.add(url);
            }
            WinLog.D(DEBUG, TAG, "insert what:" + what + " url:" + url);
        }
    }

    /**
     * Removes the URL once; a missing list or URL is ignored.
     */
    private void deleteUrl(int what, String url) {
        synchronized (sActiveUrls) {
            ArrayList<String> list = sActiveUrls.get(what);

            if (!UtilsCollections.isEmpty(list)) {
                list.remove(url);
                WinLog.D(DEBUG, TAG, "delete what:" + what + " url:" + url);
            }
        }
    }

    /**
     * True when the key has no list or an empty one, for example after deleteUrls.
     */
    private boolean isListEmpty(int what) {
        return UtilsCollections.isEmpty(sActiveUrls.get(what));
    }

    /**
     * Returns a copy of the stored list, so callers can iterate it while other tasks change the
     * shared map.
     */
    private List<String> getUrls(int what) {
        // Returns null when the key has never been used or was dropped; callers check for empty
        // before iterating.
        synchronized (sActiveUrls) {
            ArrayList<String> list = sActiveUrls.get(what);
            return null == list ? null : new ArrayList<String>(list);
        }
    }

    /**
     * Drops the key's whole list; insertUrl recreates it on demand.
     */
    private void deleteUrls(int what) {
        synchronized (sActiveUrls) {
            sActiveUrls.remove(what);
        }
    }

    /**
     * False when the key has no list or the list lacks the URL.
     */
    private boolean isUrlActive(int what, String url) {
        boolean result = false;

        synchronized (sActiveUrls) {
            ArrayList<String> list = sActiveUrls.get(what);

            if (!UtilsCollections.isEmpty(list)) {
                result = list.contains(url);
            }
        }

        return result;
    }

    /**
     * Blocks until a permit is free; it throws InterruptedException when stop interrupts the
     * waiting thread.
     */
    private void acquireSemaphore(String url) throws InterruptedException {
        WinLog.D(DEBUG, TAG, "download url: " + url + " try to get semaphore!!!");
        sDownloadSemaphore.acquire();
        WinLog.D(DEBUG, TAG, "download url: " + url + " get semaphore!!!");

    }

    /**
     * Each release must match one successful acquire, or the shared pool's size drifts for every
     * task.
     */
    private void releaseSemaphore(String url) {
        sDownloadSemaphore.release();
        WinLog.D(DEBUG, TAG, "download url: " + url + " release semaphore!!!");
    }


    /**
     * Holds the runnable, the thread currently running it, and the staging job that
     * SetRunnableAction fills; start replaces mThread when it restarts the runnable.
     */
    private static class DownloadThreadRunnbleEntry {
        DownloadJob mDownloadJob;
        private DownloadRunnable mDownloadRunnable;
        private Thread mThread;

        public DownloadThreadRunnbleEntry(DownloadRunnable downloadRunnable,
                                          Thread thread) {
            this.mDownloadJob = new DownloadJob();
            this.mDownloadRunnable = downloadRunnable;
            this.mThread = thread;
        }

        public DownloadRunnable getRunnable() {
            return this.mDownloadRunnable;
        }

        public Thread getThread() {
            return this.mThread;
        }

        public DownloadJob getDownloadJob() {
            return this.mDownloadJob;
        }
    }
}
