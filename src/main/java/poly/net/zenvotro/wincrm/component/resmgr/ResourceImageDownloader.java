/*
 * Downloads images into the local cache paths given by ResourceUtils and reports progress to one
 * listener. Each public download call opens a new job holding one status record per image, makes
 * it the active job, and starts a worker thread for each uncached image. Workers and cache hits
 * update the active job's record and post a message to the handler. The handler calls the
 * per-image callback and, once every record is failed or succeeded, the job-complete callback,
 * then clears the active job. Only the active job receives status updates, so starting a new job
 * stops updates to the previous one.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import poly.net.zenvotro.wincrm.project.lining.util.LOG;
import poly.net.zenvotro.wincrm.project.lining.util.NetworkUtils;

public class ResourceImageDownloader  {
	
	public static final String TAG = "ResourceImageDownloader";
		
	/**
	 * Codes passed to onDownloadJobComplete.
	 */
	public static final int RESULT_DOWNLOAD_NO_NETWORK = 100;
	public static final int RESULT_DOWNLOAD_DOWNLOAD_FINISH = 101;

	public static final int RESULT_DOWNLOAD_BASE = 150;
	public static final int RESULT_DOWNLOAD_IMAGE_FAILED = RESULT_DOWNLOAD_BASE+1;
	public static final int RESULT_DOWNLOAD_IMAGE_SUCCESS = RESULT_DOWNLOAD_BASE+2;
	
	/**
	 * Per-image statuses in order; isFinished counts every value from RES_IMAGE_DOWNLOADING_FAILED
	 * upward as done, so the failed and success values must stay the two largest.
	 */
	public static final int RES_IMAGE_DOWNLOAD_BASE = 0;
	public static final int RES_IMAGE_BEFORE_DOWNLOADING = RES_IMAGE_DOWNLOAD_BASE;
	public static final int RES_IMAGE_DOWNLOADING = RES_IMAGE_DOWNLOAD_BASE+1;
	public static final int RES_IMAGE_DOWNLOADING_FAILED = RES_IMAGE_DOWNLOAD_BASE+2;
	public static final int RES_IMAGE_DOWNLOADING_SUCCESS = RES_IMAGE_DOWNLOAD_BASE+3;
	
	/**
	 * Timeouts in milliseconds for the image loader's downloader; they are read when each worker
	 * thread is constructed, so changes affect only later downloads.
	 */
	public int CONNECT_TIMEOUT = 10000;
    public int READ_TIMEOUT = 30000;
    
	private final InnerHandler mHandler;
	private final ResourceUtils mResourceUtils;
	/**
	 * Counter behind job names, so jobs are named 1, 2, 3 in creation order.
	 */
	private int mJobNumer;
	
	/**
	 * Job whose records receive status updates; null after it completes or after a no-network
	 * result.
	 */
	private ImageLoadJob mActiveJob;
	private final HashMap<String,ImageLoadJob> mLoadJobs;
	
	public Context mContext;
	private ImageDownloaderListener mImageDownloaderListener;
	
	public void setListener(ImageDownloaderListener listener) {
		mImageDownloaderListener = listener;
	}
	
	public void removeListener() {
		mImageDownloaderListener = null;
	}
	
	public interface ImageDownloaderListener {
		/**
		 * When the job is finished, it will be executed
		 */
		public void onDownloadJobComplete(int result);
		
		/**
		 * When one imageUrl is loaded or failed loading, it will be executed
		 */
		public void onDownloadLoadImageComplete(String imgUrlRelative, String imgUrlAbsolute);
	}
	
	/**
	 * Created in the constructor, so it runs on that thread's looper, and listener calls happen
	 * there rather than on the worker threads.
	 */
	private class InnerHandler extends Handler {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_DOWNLOAD_IMAGE_FAILED:
			case RESULT_DOWNLOAD_IMAGE_SUCCESS:
				String imgurl = (String) msg.obj;
				if (mImageDownloaderListener != null) {
					mImageDownloaderListener.onDownloadLoadImageComplete(imgurl, mResourceUtils.getImagePath(imgurl));
				}
				
				// check for job complete
				if (mActiveJob != null && mActiveJob.isFinished()) {
					if (mImageDownloaderListener != null)
						mImageDownloaderListener.onDownloadJobComplete(RESULT_DOWNLOAD_DOWNLOAD_FINISH);
					mActiveJob = null;
				}
				break;
			default:
				break;
			}
		}
	}
	
	public ResourceImageDownloader(Context context) {
		mContext = context;
		mResourceUtils = new ResourceUtils();
		mJobNumer = 0;
		
		mHandler = new InnerHandler();
		mLoadJobs = new HashMap<String,ImageLoadJob>();
	}
	
	private String getJobName() {
		mJobNumer++;
		return String.valueOf(mJobNumer);
	}
	
	/**
	 * Replaces any earlier active job; updates for the earlier job's images are then ignored,
	 * because changeStatus only touches file names present in the new job.
	 */
	private boolean createImageLoadJob(String uri) {
		String jobname = getJobName();
		ImageLoadJob job = new ImageLoadJob(jobname);
		mActiveJob = job;
		mActiveJob.addRecorde(uri);
		mLoadJobs.put(jobname, job);
		return true;
	}
	
	private boolean createImageLoadJob(ArrayList<String> uris) {
		String jobname = getJobName();
		ImageLoadJob job = new ImageLoadJob(jobname);
		mActiveJob = job;
		for (int i=0; i<uris.size(); i++) {
			mActiveJob.addRecorde(uris.get(i));
		}
		mLoadJobs.put(jobname, job);
		return true;
	}
	
	public void downloadOneImageFile(String uri) {
		createImageLoadJob(uri);
		downloadImageFile(uri);
	}
	
	/**
	 * Children whose image URL is null or empty are skipped; if none remain, the job has no
	 * records and no handler message is sent, so no job-complete callback follows.
	 */
	public void downloadAllChildImage(ResourceObject resobj, int size) {
		int childnum = resobj.getAllChilds().size();
		ArrayList<String> task = new ArrayList<String>();
		for (int i=0; i<childnum; i++) {
			String path = mResourceUtils.getImageUrl(resobj.getChild(i), size);
			if (path!=null && !path.equals(""))
				task.add(path);
		}
		
		createImageLoadJob(task);
		for (int i=0; i<task.size(); i++) {
			downloadImageFile(task.get(i));
		}
	}
	
	public void downloadAllImages(ArrayList<String> paths) {
		createImageLoadJob(paths);
		for (int i=0; i<paths.size(); i++) {
			downloadImageFile(paths.get(i));
		}
	}

	private void downloadImageFile(String uri) {
		// Send the result if cached,or will download network
		if (mResourceUtils.isImageCachedOnDisc(uri)) {
			sendDownloadSuccessMessage(uri);
		} else {
			// Without a network, job completion is reported with the no-network code and the
			// active job is dropped; this happens once per uncached image in the loop, and later
			// results in that loop go unrecorded.
			if (!NetworkUtils.isNetworkConnected(mContext.getApplicationContext())) {
				if (mImageDownloaderListener != null)
					mImageDownloaderListener.onDownloadJobComplete(RESULT_DOWNLOAD_NO_NETWORK);
				mActiveJob = null;
			} else {
				ImageDownloadThread task = new ImageDownloadThread(uri);
				task.start();
			}
		}
	}
	
	private void sendDownloadFailedMessage(String imageuri) {
		// The active job is read once into a local, so the null check and the update see the same
		// job even if the field changes.
		ImageLoadJob job = mActiveJob;
		if (job != null)
			job.changeStatus(imageuri, RES_IMAGE_DOWNLOADING_FAILED, null);
		Message msg = mHandler.obtainMessage(RESULT_DOWNLOAD_IMAGE_FAILED);
		msg.obj = imageuri;
		mHandler.sendMessage(msg);
	}
	
	private void sendDownloadSuccessMessage(String imageuri) {
		ImageLoadJob job = mActiveJob;
		if (job != null)
			job.changeStatus(imageuri, RES_IMAGE_DOWNLOADING_SUCCESS, mResourceUtils.getImagePath(imageuri));
		Message msg = mHandler.obtainMessage(RESULT_DOWNLOAD_IMAGE_SUCCESS);
		msg.obj = imageuri;
		mHandler.sendMessage(msg);
	}
	
	public class ImageDownloadThread extends Thread {
		
		private final String mUri;
		private final BaseImageDownloader mDownloader;
		
		public ImageDownloadThread(String uri) {
			mUri = uri;
			mDownloader = new BaseImageDownloader(mContext, CONNECT_TIMEOUT, READ_TIMEOUT);
		}
		
		/**
		 * Copies the stream to the cache path in 4096-byte chunks; success is reported after flush
		 * but before close, and any exception, including one caused by a null stream, reports
		 * failure.
		 */
		public void run() {
			InputStream is = null;
			OutputStream os = null;
			try {
				is = mDownloader.getStream(mUri, null);
				File file = new File(mResourceUtils.getImagePath(mUri));
				os = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len = 0;
				while ( (len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.flush();
				LOG.D(TAG, "save file: "+mResourceUtils.getImagePath(mUri)+" success !!");
				sendDownloadSuccessMessage(mUri);
				
				os.close();
			} catch (Exception e) {
				sendDownloadFailedMessage(mUri);
				LOG.E(TAG, e.toString());
			} finally {
				// Both streams are closed here on every path, with close errors swallowed.
				closeQuietly(is);
				closeQuietly(os);
			}
		}

		private void closeQuietly(java.io.Closeable c) {
			if (c == null)
				return;
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}
	
	public class ImageLoadJob {
		
		private final HashMap<String, ImageFileLoadRecoder> mLoadedRecords;
		
		public static final String LOAD_ONE_IMAGE ="one";
		public static final String LOAD_ALL_CHILD_IMAGE ="all_child";
		public static final String LOAD_ALL_CHILD_ACTION_IMAGE = "all_child_action";
		public static final String LOAD_ALL_IMAGE="all";
		
		public ImageLoadJob(String jobname) {
			mLoadedRecords = new HashMap<String, ImageFileLoadRecoder>();
		}
		
		public void addRecorde(String uri) {
			String filename = mResourceUtils.getFileName(uri);
			ImageFileLoadRecoder record = new ImageFileLoadRecoder();
			record.setFileStatus(RES_IMAGE_BEFORE_DOWNLOADING);
			LOG.D(TAG, "add record for key: "+filename);
			// Records are keyed by file name, so two URIs with the same file name share one
			// record.
			mLoadedRecords.put(filename, record);
		}
		
		/**
		 * URIs not recorded in this job are ignored; the file path is stored only on success.
		 */
		public void changeStatus(String uri, int status, String loadedFile) {
			String filename = mResourceUtils.getFileName(uri);
			if (mLoadedRecords.containsKey(filename)) {
				ImageFileLoadRecoder record = mLoadedRecords.get(filename);
				record.setFileStatus(status);
				if (status == RES_IMAGE_DOWNLOADING_SUCCESS) {
					record.setDownloadLoadedFile(loadedFile);
				}
			}
		}
		
		public boolean isFinished() {
			Iterator<String> itr = mLoadedRecords.keySet().iterator();
			while (itr.hasNext()) {
				ImageFileLoadRecoder record = mLoadedRecords.get(itr.next());
				// A status below failed means the image is before or during download, so the job
				// is not finished; an empty job counts as finished.
				if (record.getFileStatus() < RES_IMAGE_DOWNLOADING_FAILED)
					return false;
			}
			return true;
		}
		
		public HashMap<String, ImageFileLoadRecoder> getLoadedRecords() {
			return mLoadedRecords;
		}
		
		/**
		 * True when the job has at least one record.
		 */
		public boolean isValidJob() {
			return mLoadedRecords.isEmpty() ? false : true;
		}
	}
	
	public class ImageFileLoadRecoder {
		
		private int mStatus;
		private String mFilePath;
		
		public void setFileStatus(int status) {
			mStatus = status;
		}
		
		public void setDownloadLoadedFile(String path) {
			mFilePath = path;
		}
		
		public int getFileStatus() {
			return mStatus;
		}
		
		public String getLoadedImageFile() {
			return mFilePath;
		}
	}
}
