/*
 * Runs downloads for caller-defined objects of type T, keeping one DownloadTask per URL in a
 * shared in-memory list. Public control methods only post messages to a handler on a dedicated
 * HandlerThread. The handler runs each request in posting order: create work goes to a
 * single-thread create executor, and start or resume with option 0 goes to a single-thread start
 * executor. Tasks report back through one shared callback, which maps task ids to URLs and then,
 * through getObj, to user objects before calling the protected onX hooks. A subclass supplies
 * per-object data and record handling through the abstract methods, and every access to the task
 * list is synchronized on the list itself.
 */
package net.zenvotro.winbase.download;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.constant.StorageManager;
import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * This is a general download manager, you may neither instantiate this class directly nor call public methods directly.
 * You should define a concrete class which extends from this class, override methods which need to be implemented by yourself,
 * like onStart, onPause, onResume, onStop, onDestroy, etc. 
 */
public abstract class GeneralDownloadManager<T> {
    
    /**
     * Each method of mDownloadTasksCallback takes its own lock first, so two progress reports
     * never overlap, and two event reports never overlap.
     */
    private Object notifyProgressLock = new Object();
    private Object notifyEventLock = new Object();

    /**
     * Returned by getFileStat during creation: EXACTLY_SAME makes creation mark the record
     * complete and call onFinish without building a task, while any other value takes the download
     * path.
     */
    protected enum FileStat {
    	NOT_EXIST,
    	EXACTLY_SAME,
    	EXIST
    }
    
    //----------------------------------------------------------
    // You should override these abstract methods.
    //----------------------------------------------------------
    protected abstract String getMd5(T userObject);
    protected abstract DownloadPolicy getPolicy(T userObject);
    protected abstract String getResURL(T userObject);
    protected abstract void setResURL(T userObject, String url);
    protected abstract String getStoragePath(T userObject);
    /**
     * A result of 0 makes creation ask the server with an HTTP request instead; a negative result,
     * or a final size of 0 or less, fails creation with STATE_ERR_TASK_GET_SIZE.
     */
    protected abstract int getTotalSize(T userObject);
    /**
     * Receives the size creation settled on, taken from getTotalSize, the server or the existing
     * database record.
     */
    protected abstract FileStat getFileStat(T userObject, int totalSize); 
    protected abstract void setTaskMode(T userObject, int taskMode);
    /**
     * Called with the database row id found by MD5, only when the box connection state matches the
     * URL kind.
     */
    protected abstract void updateRecord(Long id,T userObject);
    protected abstract long createTaskRecord(T userObject, String storagePath, int totalSize);
    protected abstract void deleteRecord(T userObject);
    /**
     * Maps a task URL back to its user object for callbacks; a null result silences both the hook
     * and the progress database write.
     */
    protected abstract T getObj(String url);
    protected abstract List<T> getRecoverObjs();
    
    
    //----------------------------------------------------------
    // Some optional override event function
    //----------------------------------------------------------
    protected void onCreate(T userObject, int errCode)
    {}
    
    /**
     * errCode is one of the STATE_ERR_* values. Called on the handler thread when taskStart
     * rejects its input, and from the task callback for events 1 and 2.
     */
    protected void onStart(T userObject, int errCode)
    {}
    
    /**
     * Called on the handler thread for rejected input; a successful pause is reported later
     * through callback event 3.
     */
    protected void onPause(T userObject, int errCode)
    {}
    
    /**
     * Called on the handler thread for rejected input; a successful resume is reported later
     * through callback event 5.
     */
    protected void onResume(T userObject, int errCode)
    {}
    
    /**
     * Called on the handler thread for rejected input; a successful stop is reported later through
     * callback event 6.
     */
    protected void onStop(T userObject, int errCode)
    {}
    
    /**
     * Called on the handler thread, including with STATE_ERR_OK after files and records are
     * removed.
     */
    protected void onDestroy(T userObject, int errCode)
    {}
    
    /**
     * Called from the create executor when the file already matches, or from the task callback
     * after event 7 renames the .tmp file.
     */
    protected void onFinish(T userObject, int errCode)
    {}
    
    protected void onRecover(T userObject, int errCode)
    {}
    
    /**
     * Only reached when the reporting task is still in the list and getObj returns a non-null
     * object.
     */
    protected void onProgress(T userObject, int errCode, long totalsize, long downloadsize, int avgSpeed, int remainTimes)
    {}
    
    //--------------------------------------------------------------
    // The following interface for GeneralDownloadManager's caller. 
    //--------------------------------------------------------------
	public void recoverTasks() {
		// Posts one STATE_TASK_RECOVER message per object; an empty list posts nothing. The actual
		// rebuild happens later in taskRecover.
		List<T> objs = getRecoverObjs();
		synchronized(mDownloadTasks) {
			for(T obj : objs) {
				Message message = mManagerTaskHandler.obtainNewMessage();
	    		message.what = STATE_TASK_RECOVER;
	    		message.obj = obj;
				mManagerTaskHandler.sendMessage(message);
			} 
		}
	}
    
    /**
     * Each control method only queues a message, so work runs later on the handler thread in
     * posting order. Messages come from obtainNewMessage, so hasDownloadRemaining sees them as
     * pending.
     */
    public void createTask(final T userObject) {
    	WinLog.E(TAG, "createTask");
    	Message message = mManagerTaskHandler.obtainNewMessage();
		message.what = STATE_TASK_CREATE;
		message.obj = userObject;
    	mManagerTaskHandler.sendMessage(message);
    }

    /**
     * connOption travels in arg1. In taskStart, 0 starts on the start executor, 1 or 2 call start
     * directly, and other values start nothing but are still passed to setTaskMode.
     */
    public void startTask(final T userObject, final int connOption) {
    	WinLog.E(TAG, "startTask");
    	Message message = mManagerTaskHandler.obtainNewMessage();
		message.what = STATE_TASK_START;
		message.arg1 = connOption;
		message.obj = userObject;
    	mManagerTaskHandler.sendMessage(message);
    }
    
    public void pauseTask(final T userObject) {
    	WinLog.E(TAG, "pauseTask");
    	Message message = mManagerTaskHandler.obtainNewMessage();
		message.what = STATE_TASK_PAUSE;
		message.obj = userObject;
    	mManagerTaskHandler.sendMessage(message);
    }
    
    public void resumeTask(final T userObject, final int connOption) {
    	WinLog.E(TAG, "resumeTask");
    	Message message = mManagerTaskHandler.obtainNewMessage();
		message.what = STATE_TASK_RESUME;
		message.arg1 = connOption;
		message.obj = userObject;
    	mManagerTaskHandler.sendMessage(message);
    }
    
    public void stopTask(final T userObject) {
    	WinLog.E(TAG, "stopTask");
    	Message message = mManagerTaskHandler.obtainNewMessage();
		message.what = STATE_TASK_STOP;
		message.obj = userObject;
    	mManagerTaskHandler.sendMessage(message);
    }
    
    public void destroyTask(final T userObject) {
    	WinLog.E(TAG, "destroyTask");
    	Message message = mManagerTaskHandler.obtainNewMessage();
		message.what = STATE_TASK_DESTROY;
		message.obj = userObject;
    	mManagerTaskHandler.sendMessage(message);
    }
    
    /**
     * Runs on the caller's thread without going through the handler, so a task from a createTask
     * call that has not been processed yet is not found.
     */
    public DownloadTask getTask(final T userObject) {
    	String url = getResURL(userObject);
    	if(url == null) {
    		return null;
    	}
    	else {
    		return getTaskByUrl(url);
    	}
    }
    
    /**
     * True while any posted message is unhandled. Otherwise it counts database rows whose res_type
     * is not 2 and res_progress is not 100; a null cursor leaves the result false.
     */
    public boolean hasDownloadRemaining() {
    	boolean result = mManagerTaskHandler.hasPendingMsg();
    	if (!result) {
			// 没有正在下载队列
	    	String selection = "res_type!=? AND res_progress!=100";
			String[] selectionArgs = new String[] {String.valueOf(2)};
			Cursor cursor = mDownloadDBOps.getDownloadBySelection(selection, selectionArgs);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
			    		result = true;
			    	}
				} finally {
					cursor.close();
				}
			}
    	}
    	return result;
    }
   
    
    //--------------------------------------------------------------
    // Here we come to the core handling functions
    //--------------------------------------------------------------
    private DownloadTask getTaskByUrl(String url) {
    	// Linear scan under the list lock; the first task whose URL equals the argument wins.
    	synchronized(mDownloadTasks) {
	    	for(DownloadTask dt : mDownloadTasks) {
	    		if(dt.getURL().equals(url)) {
	    			return dt;
	    		}
	    	}
	    	return null;
    	}    	
    }
    
    /**
     * A null argument returns null without scanning, and tasks with no MD5 are skipped rather than
     * compared.
     */
    private DownloadTask getTaskByMd5(String md5) {
    	if (null == md5) {
    		return null;
    	}
    	
		synchronized (mDownloadTasks) {
			for (DownloadTask dt : mDownloadTasks) {
				if (dt.getMd5() == null) {
					continue;
				}

				if (dt.getMd5().equals(md5)) {
					return dt;
				}
			}
			return null;
		}
    }
    
    /**
     * Asks the server for the content length. Spaces become %20, the connect timeout is 30
     * seconds, and only a 200 or 304 response sets the result. Any exception gives 0, and a length
     * the server does not state yields -1, which creation rejects through its size check.
     */
    private int getTotalSize(String szurl) {
    	int result = 0;
    	HttpURLConnection conn = null;
    	try {
    		if (szurl.contains(" ")) {
    			szurl = szurl.replace(" ", "%20");
    		}
    		WinLog.D(TAG, "get total size, request url:" + szurl);
    		URL url = new URL(szurl);
       		conn = (HttpURLConnection) url.openConnection();
       		conn.setConnectTimeout(30000);
       		conn.setRequestMethod("GET");
       		conn.connect();
			if (conn.getResponseCode() == 200
					|| conn.getResponseCode() == 304) {
				result = conn.getContentLength();
			}
			conn.disconnect();
    	}
    	catch(Exception e) {
    		WinLog.e(TAG, e.getMessage());
    		if(conn != null) {
    			conn.disconnect();
    		}
    	}
    	return result;    	
    }

    
    /**
     * Builds a task on the create executor thread, reporting each outcome through onCreate or, for
     * a file that already matches, onFinish.
     */
    private class CreateTaskRunnable implements Runnable {
    	
    	private T obj;
    	
    	public CreateTaskRunnable(T obj) {
    		this.obj = obj;
    	}
    	
		@Override
		public void run() {
			// The null check returns early, before getResURL and getMd5 would be called on the
			// object.
			if(obj == null) {
				onCreate(obj, STATE_ERR_INVALID_ARG);
				return;
			}
			
			// check argument
			String url = getResURL(obj); 
			
			// check if url is in download database
			long rowId = mDownloadDBOps.getRecordIdByMD5(getMd5(obj));
			
			// -1 means no record has this MD5. For an existing record, box URLs are updated only
			// while connected to the box, and other URLs only while not connected. For example, a
			// box URL with the box disconnected reports STATE_ERR_TASK_EXISTED and stops.
			if(-1 != rowId) {

				boolean allow_update = false;
				boolean is_box_connected = mBoxManager.isConnectToBox();

				if (BoxUtils.isBoxDownloadUrl(url)) {

					// 盒子下载
					if (is_box_connected) {
						allow_update = true;
					}
				} else {

					// 正常下载
					if (!is_box_connected) {
						allow_update = true;
					}
				}

				// 连接状态正确，才做更新
				if (!allow_update) {

					// 直接返回已添加成功
					onCreate(obj, STATE_ERR_TASK_EXISTED);
					return;
				}

				updateRecord(rowId, obj);
			}
			
			// check argument
			String path = getStoragePath(obj);
			// This check comes after the MD5 lookup, so updateRecord may already have run for an
			// object that is rejected here.
			if(url == null || path == null) {
				onCreate(obj, STATE_ERR_INVALID_ARG);
				return;
			}

			// check if this task has already been created
			DownloadTask dt = getTaskByUrl(url);
			// A task already in memory for this URL is reported as existing, not replaced.
			if(dt != null) {
				onCreate(obj, STATE_ERR_TASK_EXISTED);
				return;
			}

			// get total size
			int totalSiz = 0;
			// A new record takes its size from the subclass, falling back to the server. An
			// existing record reuses the size stored under the same MD5.
			if(-1 == rowId) {
				totalSiz = getTotalSize(obj);
				// fall back to asking the server when the size is unknown
				if(totalSiz == 0) {
					totalSiz = getTotalSize(url);
				}				
				if(totalSiz <= 0) {	
					onCreate(obj, STATE_ERR_TASK_GET_SIZE);
					return;
				}
			} else {
				totalSiz = mDownloadDBOps.getRecordSizeByMD5(getMd5(obj));
			} 
			
			FileStat fileStat = getFileStat(obj, totalSiz);
			
			Bundle b = new Bundle();
			
			// The file already matches. The record is created if missing, and a message without a
			// PROGRESS key makes updateDownItem set the progress to the full size. No DownloadTask
			// is built and onCreate is not called.
			if(FileStat.EXACTLY_SAME.equals(fileStat)) {
				
				if (-1 == rowId) {				
					long id = createTaskRecord(obj, getStoragePath(obj), totalSiz);
					b.putLong(ROWID, id);
					b.putLong(SIZE, totalSiz);
				} else {
					b.putLong(ROWID, rowId);
					b.putLong(SIZE, totalSiz);
				}
				
				Message msg = mManagerTaskHandler.obtainNewMessage();
				msg.what = UPDATE_DOWN_ITEM;
				msg.setData(b);
				mManagerTaskHandler.sendMessage(msg);
				onFinish(obj, STATE_ERR_OK);
			}
			else {
				// A new record is created after deleteRecord clears any stale one, and rowId takes
				// the new id.
				if (-1 == rowId) {

					// 数据库的原纪录被删除时，即重新下载的文件
					deleteRecord(obj);
					long id = createTaskRecord(obj, getStoragePath(obj), totalSiz);
					rowId = id;
				} else {
					// An existing record is queued with PROGRESS -1, so updateDownItem resets its
					// stored progress to 0.
					b.putLong(ROWID, rowId);
					b.putLong(SIZE, totalSiz);
					b.putLong(PROGRESS, -1);
					Message msg = mManagerTaskHandler.obtainNewMessage();
					msg.what = UPDATE_DOWN_ITEM;
					msg.setData(b);
					mManagerTaskHandler.sendMessage(msg);
				}

				// 检查空间是否能满足下载需要
				File parent = new File(path).getParentFile();
		        // Requires room for the whole totalSiz bytes in the target's parent directory,
		        // even for a partly downloaded record.
		        if(!StorageManager.isSpaceAvailable(parent.getPath(), totalSiz)) {
		        	onCreate(obj, STATE_ERR_TASK_NO_SPACE);
		        	return;
		        }

				// 检查MD5是否存在，清除相同MD5的任务
				dt = getTaskByMd5(getMd5(obj));
				
				// rowId is -1 here only when the record creation above returned -1. Otherwise any
				// in-memory task with the same MD5 is stopped and dropped; remove(null) leaves the
				// list unchanged.
				if(-1 != rowId){
										
					if (dt != null) {
						dt.stop();
					}
					synchronized (mDownloadTasks) {
						mDownloadTasks.remove(dt);
					}
					
				} else {
					
					// Preallocates the .tmp file that the finish event later renames to the final
					// path.
					String filepath = path + ".tmp";
					if(!PrepareFile(filepath, totalSiz)) {
						onCreate(obj, STATE_ERR_TASK_FILEIO);
						return;
					}
					
					rowId = createTaskRecord(obj, path, totalSiz);
				}
				
				// continue to finishing creation of task
				DownloadPolicy policy = getPolicy(obj);
				// The callback is registered before the task joins the list, so its first events
				// can find it by id in notifyEvent.
				DownloadTask newdt = new DownloadTask(rowId, url, totalSiz, 0, path, getMd5(obj), policy);
				newdt.registerDownloadTaskCallback(mDownloadTasksCallback);				
				synchronized(mDownloadTasks) {
					mDownloadTasks.add(newdt);
				}
				onCreate(obj, STATE_ERR_OK);
			}					
		}    	
    }
    
    /**
     * Runs start(0) or resume(0) on the start executor, off the handler thread; any other type
     * does nothing.
     */
    private class StartTaskRunnable implements Runnable {
    	
    	private DownloadTask mTask;
    	private int mType;
    	
    	public StartTaskRunnable(DownloadTask task, int type) {
    		mTask = task;
    		mType = type;
    	}
    	
		@Override
		public void run() {
			switch(mType) {
			case CONNECT_TYPE_START:
				mTask.start(0);
				break;				
			case CONNECT_TYPE_RESUME:
				mTask.resume(0);
				break;				
			}
		}    	
    }
        
    /**
     * The create work does network and file I/O, so it runs on the single-thread create executor;
     * creations therefore run one at a time in posting order.
     */
    private void taskCreate(T obj) {
    	mCreateExecutorService.execute(new CreateTaskRunnable(obj));
    }
    
    /**
     * Validates the object, its URL and an existing task, reporting failures through onStart.
     * setTaskMode runs for any connOption that reaches the switch.
     */
    private void taskStart(int connOption, T obj) {    
    	
    	if(obj == null) {
    		onStart(obj, STATE_ERR_INVALID_ARG);
			return;
    	}
    	
		String url = getResURL(obj); 
		if(url == null) {
			onStart(obj, STATE_ERR_INVALID_ARG);
			return;
		}		
		DownloadTask dt = getTaskByUrl(url);
		if(dt == null) {
			onStart(obj, STATE_ERR_TASK_NOT_EXISTED);
			return;
		}
		switch(connOption) {
		case 0:
			// asynchronous start on the start executor
			mStartExecutorService.execute(new StartTaskRunnable(dt, CONNECT_TYPE_START));
			break;
		case 1:
		case 2:
			dt.start(connOption);
			break;				
		}
		setTaskMode(obj, connOption);
    }
    
    /**
     * Pause runs directly on the handler thread; onPause is called here only for errors.
     */
    private void taskPause(T obj) {
    	
    	if(obj == null) {
    		onPause(obj, STATE_ERR_INVALID_ARG);
			return;
    	}
    	
		String url = getResURL(obj); 
		if(url == null) {
			onPause(obj, STATE_ERR_INVALID_ARG);
			return;
		}
		DownloadTask dt = getTaskByUrl(url);
		if(dt == null) {
			onPause(obj, STATE_ERR_TASK_NOT_EXISTED);
			return;
		}
		dt.pause();
    }

    /**
     * Same checks as taskStart, with onResume for errors and CONNECT_TYPE_RESUME for asynchronous
     * resumes.
     */
    private void taskResume(int connOption, T obj) {
    	
    	if(obj == null) {
    		onResume(obj, STATE_ERR_INVALID_ARG);
			return;
    	}
    	
		String url = getResURL(obj); 
		if(url == null) {
			onResume(obj, STATE_ERR_INVALID_ARG);
			return;
		}			
		DownloadTask dt = getTaskByUrl(url);
		if(dt == null) {
			onResume(obj, STATE_ERR_TASK_NOT_EXISTED);
			return;
		}
		switch(connOption) {
		case 0:
			// asynchronous resume on the start executor
			mStartExecutorService.execute(new StartTaskRunnable(dt, CONNECT_TYPE_RESUME));
			break;				
		case 1:
		case 2:
			dt.resume(connOption);
			break;				
		}
		setTaskMode(obj, connOption);
    }
    
    /**
     * Stops the task but keeps it in the list, along with its files and record.
     */
    private void taskStop(T obj) {
    	
    	if(obj == null) {
    		onStop(obj, STATE_ERR_INVALID_ARG);
			return;
    	}
    	
		String url = getResURL(obj); 
		if(url == null) {
			onStop(obj, STATE_ERR_INVALID_ARG);
			return;
		}
		DownloadTask dt = getTaskByUrl(url);
		if(dt == null) {
			onStop(obj, STATE_ERR_TASK_NOT_EXISTED);
			return;
		}
		dt.stop();
    }
    
    /**
     * Unlike stop, this drops the task and its callback, deletes both the final and the .tmp file,
     * deletes the database rows for the URL, and reports success directly. An unknown URL returns
     * before any file or row is touched.
     */
    private void taskDestroy(T obj) {
    	
    	if(obj == null) {
    		onDestroy(obj, STATE_ERR_INVALID_ARG);
			return;
    	}
            	
		String url = getResURL(obj); 
		if(url == null) {
			onDestroy(obj, STATE_ERR_INVALID_ARG);
			return;
		}
		DownloadTask dt = getTaskByUrl(url);
		if(dt == null) {
			onDestroy(obj, STATE_ERR_TASK_NOT_EXISTED);
			return;
		}
		if(dt != null) {
			dt.stop();
			dt.unregister(mDownloadTasksCallback);
			synchronized(mDownloadTasks) {
				mDownloadTasks.remove(dt);
			}
		}
		RemoveFile(getStoragePath(obj));
		RemoveFile(getStoragePath(obj) + ".tmp");
        mDownloadDBOps.deleteTaskRecord("res_url=?", new String[] {url});
		onDestroy(obj, STATE_ERR_OK);
    }     
    
    /**
     * Rebuilds a task from the database by URL; a URL already in memory is reported as existing
     * and is not loaded twice.
     */
    private void taskRecover(T obj) {
    	if (obj == null) {
    		onRecover(obj, STATE_ERR_INVALID_ARG);
			return;
    	}
    	
    	String url = getResURL(obj);
    	if(url == null) {
    		onRecover(obj, STATE_ERR_INVALID_ARG);
			return;
    	}      	
    	
    	DownloadTask dt = getTaskByUrl(url);
    	if(dt != null) {
    		onRecover(obj, STATE_ERR_TASK_EXISTED);
			return;    		
    	}
    	    	
    	dt = mDownloadDBOps.recoverTask(url);
    	if(dt == null) {
    		onRecover(obj, STATE_ERR_TASK_NOT_EXISTED);
			return;
    	}
		dt.registerDownloadTaskCallback(mDownloadTasksCallback);			
		synchronized(mDownloadTasks) {
			mDownloadTasks.add(dt);
		}
		onRecover(obj, STATE_ERR_OK);
    }
    
    /**
     * Returns false for a length of 0 or less, posting a low-storage toast on the main looper when
     * an application context is set. Otherwise it sets the file to exactly length bytes and
     * returns true. An I/O failure is logged, the file is closed, and false is returned.
     */
    private boolean PrepareFile(String path, int length) {
    	boolean result = false;
        
    	if (length <= 0) {    
    		// 返回false,对下载进行中断，并在主线程提示存储空间不足。
    		if (mAppContext != null) {
				Looper l = Looper.getMainLooper();
				if (null != l) {
					new Handler(l).post(new Runnable() {

						@Override
						public void run() {
							WinToast.show(mAppContext, "存储空间不足，程序将无法正常运行");
						}
					});
				}
    		}
			return result;
    	}
    	
		RandomAccessFile randOut = null;
		try {
			randOut = new RandomAccessFile(path, "rw");
			randOut.setLength(length);
            randOut.close();
			result = true;
		} catch (Exception e) {
			WinLog.e(TAG, e.getMessage());                    
			if (randOut != null) {
				try {
					randOut.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} 
		
		return result;
    }
    
    /**
     * The delete result is ignored, so a missing file is not an error.
     */
    private void RemoveFile(String path) {
        File tmpFile = new File(path);
    	tmpFile.delete();
    }
    
    
    //--------------------------------------------------------------
	// Following interface for invoker
    // This implementation is simple model producer and consumer. 
    //--------------------------------------------------------------
    private final class ManagerTaskHandler extends Handler {

    	// for handling monitoring number of pending scheduling
    	private AtomicInteger mAMsgNum;
    	
		/**
		 * The pending counter starts at 0 and is changed only by obtainNewMessage and
		 * handleMessage.
		 */
		public ManagerTaskHandler(Looper looper) {
			super(looper);
			mAMsgNum = new AtomicInteger(0);
			
		}
		
		/**
		 * Counts messages obtained but not yet handled; hasDownloadRemaining relies on it.
		 */
		public boolean hasPendingMsg() {
			return 0 != mAMsgNum.get();
		}
		
		/**
		 * Every message obtained here must be sent. One that is never sent keeps the count above
		 * zero, and hasDownloadRemaining then reports true.
		 */
		public Message obtainNewMessage() {
			
			// 计入待处理的消息数，再产生一个新Message对象
			mAMsgNum.getAndIncrement();
			return obtainMessage();
		}

		@SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
			WinLog.E(TAG, "ManagerTaskHandler handle:" + msg.what);
			try {
		        // The counter drops before dispatch, so an exception in a task method still frees
		        // the slot. Exceptions are logged and not rethrown, keeping the handler thread
		        // alive.
		        mAMsgNum.getAndDecrement();
		        
		        switch (msg.what) {
		        case STATE_TASK_CREATE:		
		        	taskCreate((T)msg.obj);
		            break;
		            
		        case STATE_TASK_START:
		        	taskStart(msg.arg1, (T)msg.obj);
		            break;
		            
		        case STATE_TASK_PAUSE:
		        	taskPause((T)msg.obj);
		            break;
		            
		        case STATE_TASK_RESUME:
		        	taskResume(msg.arg1, (T)msg.obj);
		        	break;
		            
		        case STATE_TASK_STOP:
		        	taskStop((T)msg.obj);
		            break;
		            
		        case STATE_TASK_DESTROY:
		        	taskDestroy((T)msg.obj);
		            break;
		            
		        case STATE_TASK_RECOVER:
		        	taskRecover((T)msg.obj);
		            break;

		        // Internal code 11, outside the 1 to 10 range of STATE_TASK_* message codes.
		        case UPDATE_DOWN_ITEM:
		        	updateDownItem(msg);
		        	break;            
		        }
			}
			catch(Exception e) {
	    		WinLog.e(TAG, e.getMessage());
			}
        }
		
		/**
		 * when resouce is dirty, sign the progress to -1.
		 * @param msg
		 */
		private void updateDownItem(Message msg) {
			
			// With PROGRESS set to -1, the stored progress resets to 0. Without PROGRESS, progress
			// is set to the full size: for a size of 5000 the call is updateTaskRecord(row, 5000,
			// 5000). Any other PROGRESS value leaves the record unchanged.
			if (msg.what == UPDATE_DOWN_ITEM) {
            	Bundle b = msg.getData();
            	long rowId = b.getLong(ROWID);
            	long totalSize = b.getLong(SIZE);
            	
            	if (b.containsKey(PROGRESS)) {
            		
            		if (b.getLong(PROGRESS) == -1) {
            			mDownloadDBOps.updateTaskRecord(rowId, totalSize, 0);
            		}
            	} else  {
            		mDownloadDBOps.updateTaskRecord(rowId, totalSize, totalSize);
            	}
            }
		}
	};
	
    //--------------------------------------------------------------
    // Following are some inner class and data
    //--------------------------------------------------------------
    // Task Call Back
    private final IDownloadTaskCallback mDownloadTasksCallback = new IDownloadTaskCallback() {
		// Finds the URL by task id, then the user object, all under the list lock. An unknown id
		// or a null object skips both the database write and onProgress. A failed write is logged
		// and onProgress still runs.
		@Override
		public void notifyProgress(long id, long totalsize,
				long downloadsize, int avgSpeed, int remainTimes, boolean freshDB) {

			synchronized (notifyProgressLock) {
				synchronized (mDownloadTasks) {
					String url = null;
					for (DownloadTask dt : mDownloadTasks) {
						if (dt.getId() == id) {
							url = dt.getURL();
							break;
						}
					}

					T obj = null;
					if (url != null) {
						obj = getObj(url);
					}
					
					if (obj != null) {
						if (freshDB) {
							try {
								mDownloadDBOps.updateTaskRecord(id, totalsize, downloadsize);
							} catch (Exception e) {
								WinLog.e(TAG,e.getMessage());
							}
						}
						onProgress(obj, STATE_ERR_OK, totalsize, downloadsize, avgSpeed, remainTimes);
					}
				}
			}
		}

		@Override
		public void notifyEvent(long id, final int event, int reason, String arg) {
			
			// map the task's result code to the manager's error code
			int code;
			// Task reasons map to manager codes: 0 to 0, 1 to 5, 2 to 6, 3 to 7, and anything else
			// to 10.
			switch(reason) {
			case 0:
				code = STATE_ERR_OK;
				break;
			case 1:
				code = STATE_ERR_TASK_NETWORK;
				break;
			case 2:
				code = STATE_ERR_TASK_FILEIO;
				break;
			case 3:
				code = STATE_ERR_TASK_STAGE;
				break;
			case 4:
			default:
				code = STATE_ERR_TASK_OTHERS;
				break;
			}

			synchronized(notifyEventLock) {
				
				// Events 8 and 9 name their task by URL in arg. Event 8 stops it and event 9
				// starts it with -1, both on the start executor. With no matching task the method
				// returns without calling any hook.
				switch(event) {
					case 8:
					case 9: {
						// these events carry the task's url in arg
						DownloadTask found = null;
						synchronized (mDownloadTasks) {
							for (DownloadTask t : mDownloadTasks) {
								if (t.getURL().equals(arg)) {
									found = t;
									break;
								}
							}
						}

						if(found == null) {
							return;
						}

						final DownloadTask target = found;
						if (8 == event) {
							mStartExecutorService.execute(new Runnable() {
								@Override
								public void run() {
									target.stop();
								}
							});
						} else if (9 == event){
							mStartExecutorService.execute(new Runnable() {
								@Override
								public void run() {
									target.start(-1);
								}
							});
						}
						break;
					}
					default:
						break;
				}
				
				// getObj is called while holding the list lock.
				String url = null;
				T obj = null;
				DownloadTask myDT = null;
				synchronized (mDownloadTasks) {
					for(DownloadTask dt : mDownloadTasks) {
						if(dt.getId() == id) {
							url = dt.getURL();
							myDT = dt;
							break;
						}
					}
					if(url != null) {
						obj = getObj(url);
					}
				}
				
				if(obj != null) {
					// Events 1 and 2 call onStart, 3 calls onPause, 5 calls onResume, 6 calls
					// onStop and 7 finishes the file. Other events, including 8 and 9, call no
					// hook here.
					switch(event) {
					case 1:
						onStart(obj, code);
						break;
					case 2:
						onStart(obj, code);
						break;
					case 3:
						onPause(obj, code);
						break;
					case 5:
						onResume(obj, code);
						break;
					case 6:
						onStop(obj, code);
						break;
					case 7:

						if (myDT == null) {
							onFinish(obj, STATE_ERR_OK);
							break;
						}

						// The old final file is deleted before the rename; neither result is
						// checked before onFinish.
						File tmpFile = new File(myDT.getPath() + ".tmp");
						File realFile = new File(myDT.getPath());
						realFile.delete();
						tmpFile.renameTo(realFile);

						// make the downloaded file readable by everyone
						try {
							File destinationFile = new File(myDT.getPath());
							// setReadable(true, false) makes the file readable by all users. It is
							// looked up by reflection, and a failure is only logged before
							// onFinish still runs.
							Method setReadable = destinationFile.getClass().getMethod("setReadable", new Class[] { boolean.class, boolean.class });

							if (setReadable != null) {
								setReadable.invoke(destinationFile, new Object[] { true, false });
							}
						} catch (Exception ex) {
							WinLog.D("DownloadTask", "failed to set the file to world readable." + ex);
						}

						onFinish(obj, STATE_ERR_OK);
						
						break;
					}
				}
				
			}
		}		
    };
    
    // Connection type
    private final static int CONNECT_TYPE_START = 2;
    /**
     * These values only select the branch in StartTaskRunnable.
     */
    private final static int CONNECT_TYPE_RESUME = 5;

	// Download item columns
	private final static String ROWID = "rowId";
	/**
	 * Bundle keys for UPDATE_DOWN_ITEM messages, read in updateDownItem.
	 */
	private final static String SIZE = "size";
	private final static String PROGRESS = "progress";
	
    //--------------------------------------------------------------
    // Following are some definition for error return code
    //--------------------------------------------------------------
    public final static int STATE_ERR_OK            = 0;
    /**
     * Values passed as errCode to the onX hooks.
     */
    public final static int STATE_ERR_INVALID_ARG   = 1;
    public final static int STATE_ERR_TASK_EXISTED  = 2;
    public final static int STATE_ERR_TASK_NOT_EXISTED = 3;
    public final static int STATE_ERR_TASK_GET_SIZE = 4;
    public final static int STATE_ERR_TASK_NETWORK = 5;
    public final static int STATE_ERR_TASK_FILEIO = 6;
    public final static int STATE_ERR_TASK_STAGE = 7;
    public final static int STATE_ERR_TASK_NO_SPACE = 8;
    public final static int STATE_ERR_TASK_MD5_ERROR = 9;
    public final static int STATE_ERR_TASK_OTHERS = 10;

    //--------------------------------------------------------------
    // Following are some definition for state of task in 
    // a certain time, especially for controlling some buttons' visual state
    //--------------------------------------------------------------
    public final static int STATE_TASK_NO = 0;     // 空闲，无任务，未下载
    /**
     * Codes 1, 2, 4, 5, 6, 7 and 9 also serve as message codes in ManagerTaskHandler.
     */
    public final static int STATE_TASK_CREATE  = 1;
    public final static int STATE_TASK_START   = 2;
    public final static int STATE_TASK_RUN     = 3;
    public final static int STATE_TASK_PAUSE   = 4;
    public final static int STATE_TASK_RESUME  = 5;
    public final static int STATE_TASK_STOP    = 6;
    public final static int STATE_TASK_DESTROY = 7;
    public final static int STATE_TASK_FINISHED = 8;
    public final static int STATE_TASK_RECOVER  = 9;
    public final static int STATE_TASK_GET_THUMBNAIL = 10;
    
    // Download direcotry object.
	protected final DownloadDBOperator mDownloadDBOps;	
	
	// Task info
    private final List<DownloadTask> mDownloadTasks = new LinkedList<DownloadTask>();
    
    // Task executor service
    private ExecutorService mCreateExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
		
		// Worker threads are non-daemon, with priority 3, below the normal priority of 5.
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
		    if (t.isDaemon())
		    	{ t.setDaemon(false); }
		    
		    t.setPriority(3);
		    return t;
		}
	}); 

    /**
     * This one thread runs asynchronous starts and resumes and the stops and restarts driven by
     * events 8 and 9, so they run in order.
     */
    private ExecutorService mStartExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
		
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
		    if (t.isDaemon())
		    	{ t.setDaemon(false); }
		    
		    t.setPriority(3);
		    return t;
		}
	}); 
	
	
    private final static String TAG = GeneralDownloadManager.class.getSimpleName();
	private final static int UPDATE_DOWN_ITEM = 11;
	
	private HandlerThread mManagerHandleThread;
	private ManagerTaskHandler mManagerTaskHandler;
	private BoxManager mBoxManager;
	
	/**
	 * Held as the application context; used only for the low-storage toast in PrepareFile.
	 */
	private Context mAppContext;
	/**
	 * Package-private, so subclasses must sit in this package. The handler thread must be started
	 * before getLooper, which waits for the looper. The handler must exist before any public
	 * method posts a message.
	 */
	GeneralDownloadManager(Context c) {
		
		mDownloadDBOps = DownloadDBOperator.getDownloadDBOperator(c);
        
	    mAppContext = c.getApplicationContext();
	    
	    // 初始化Handler，建立Thread
	    mManagerHandleThread = new HandlerThread(c.getPackageName());
	    mManagerHandleThread.setPriority(Thread.MAX_PRIORITY);
	    mManagerHandleThread.start();
	    
	    // 之后，使用此Handler的消息处理...
	    Looper looper = mManagerHandleThread.getLooper();
	    mManagerTaskHandler = new ManagerTaskHandler(looper);

	    // Read by creation to decide whether an existing record may be updated.
	    mBoxManager = BoxManager.getInstance(c);
	}

}
