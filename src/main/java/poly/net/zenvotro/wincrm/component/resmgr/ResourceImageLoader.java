/*
 * Loads one ResourceObject's images as a single tracked job and reports each image and the whole
 * job through ImageLoaderCallback. Each public load method gathers the non-empty image URLs and
 * calls startImageLoadJob, which refuses while a job is running. Otherwise it makes the job active
 * with one record per file name. loadImage then either decodes the disc-cached file through the
 * shared ImageLoader or starts an ImageDownloadThread that saves the file and asks for a local
 * decode afterwards. Every outcome is posted to InnerHandler, which updates the records, calls the
 * callback and, once no record is pending, marks the loader finished and clears mActiveJob.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.WinUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import poly.net.zenvotro.wincrm.project.lining.util.LOG;
import poly.net.zenvotro.wincrm.project.lining.util.NetworkUtils;

/**
 * 图片加载通用类
 */
public class ResourceImageLoader {

    private static final String TAG = "ResourceImageLoader";

    /**
     * 加载状态的起始值
     */
    public static final int RES_LOAD_STATE_BASE = 0;
    /**
     * 未对资源进行任何的加载
     */
    public static final int RES_LOAD_STATE_IDLE = RES_LOAD_STATE_BASE+1;
    /**
     * 正在对资源进行加载
     */
    public static final int RES_LOAD_STATE_LOADING = RES_LOAD_STATE_BASE+2;
    /**
     * 该资源已经对图片都进行了加载流程
     */
    public static final int RES_LOAD_STATE_FINISH = RES_LOAD_STATE_BASE+3;

    /**
     * Result
     */
    public static final int RESULT_LOAD_BASE = 150;

    /**
     * 加载图片成功
     */
    public static final int RESULT_LOAD_IMAGE_SUCCESS = RESULT_LOAD_BASE;

    /**
     * 加载图片错误
     */
    public static final int RESULT_LOAD_IMAGE_FAILED = RESULT_LOAD_IMAGE_SUCCESS+1;

    /**
     * 下载图片失败
     */
    public static final int RESULT_LOAD_DOWNLOAD_IMAGE_FAILED = RESULT_LOAD_IMAGE_FAILED+1;

    /**
     * 下载图片成功
     */
    public static final int RESULT_LOAD_DOWNLOAD_IMAGE_SUCCESS = RESULT_LOAD_DOWNLOAD_IMAGE_FAILED+1;

    /**
     * 已经正在加载
     */
    public static final int RESULT_LOAD_LOADER_BUSY = 160;

    /**
     * 未检测到网络
     */
    public static final int RESULT_LOAD_NO_NETWORK = RESULT_LOAD_LOADER_BUSY+1;

    /**
     * 图片加载完毕
     */
    public static final int RESULT_LOAD_DOWNLOAD_FINISH = RESULT_LOAD_NO_NETWORK+1;

    /**
     * 没有有效图片
     */
    public static final int RESULT_LOAD_NO_VALID_IMAGE = RESULT_LOAD_DOWNLOAD_FINISH+1;

    /**
     * 图片状态的起始值
     */
    public static final int RES_IMAGE_DOWNLOAD_BASE = 180;


    /**
     * 图片加载前
     */
    public static final int RES_IMAGE_BEFORE_LOADING = RES_IMAGE_DOWNLOAD_BASE;

    /**
     * 图片加载中
     */
    public static final int RES_IMAGE_LOADING = RES_IMAGE_BEFORE_LOADING+1;

    /**
     * 图片加载失败
     */
    public static final int RES_IMAGE_LOADING_FAILED = RES_IMAGE_LOADING+1;

    /**
     * 图片加载成功
     */
    public static final int RES_IMAGE_LOADING_SUCCESS = RES_IMAGE_LOADING_FAILED+1;


    /**
     * Jobs keyed by their type string, so starting a second job of the same type replaces the
     * first. Lookups by URI or file scan every stored job, including finished ones.
     */
    private final HashMap<String, ImageLoadJob> mLoadJobs;

    private ImageLoaderCallback mCallback;

    /**
     * Created by the constructor with Handler's no-argument form, so it binds to the constructing
     * thread's Looper. The constructor must run on a thread that has one, and every callback is
     * delivered on that thread.
     */
    private final InnerHandler mHandler;

    private final Context mContext;
    /**
     * The shared ImageLoader singleton, so release() stops it for every other user too.
     */
    protected ImageLoader mImageLoader;
    protected BaseImageDownloader mDownloader;

    /**
     * 加载器当前的状态
     */
    private int mLoaderState;

    /**
     * 当前正在执行的下载任务
     */
    private ImageLoadJob mActiveJob;

    /**
     * Connect and read timeouts in milliseconds for each ImageDownloadThread's downloader. They
     * are read when a thread is constructed, so a change affects only downloads started
     * afterwards.
     */
    public int CONNECT_TIMEOUT = 10000;
    public int READ_TIMEOUT = 30000;


    private final ResourceUtils mResourceUtils;

    /**
     * Only the application context is kept, so the loader does not hold on to an Activity passed
     * in here.
     */
    public ResourceImageLoader(Context context) {
        mContext = context.getApplicationContext();
        mImageLoader = ImageLoader.getInstance();
        mDownloader = new BaseImageDownloader(mContext);
        mLoadJobs = new HashMap<String, ImageLoadJob>();
        mHandler = new InnerHandler();

        mLoaderState = RES_LOAD_STATE_IDLE;
        mResourceUtils = new ResourceUtils();
    }

    /**
     * 设置方法回调
     * @param callback
     */
    public void setImageLoaderCallback(ImageLoaderCallback callback) {
        mCallback = callback;
    }

    public void removeImageLoaderCallback() {
        mCallback = null;
    }

    /**
     * Called right after a load method has queued its images. If the active job has no records
     * because no usable URL was found, it reports RESULT_LOAD_NO_VALID_IMAGE and ends the job at
     * once, because no handler message would ever finish it.
     */
    private void CheckJob() {
        if (mActiveJob == null || !mActiveJob.isValidJob()) {
            if (mCallback != null) {
                mCallback.onLoadJobComplete(RESULT_LOAD_NO_VALID_IMAGE);
            }
            mLoaderState = RES_LOAD_STATE_FINISH;
            mActiveJob = null;
        }
    }
    /////////////////////////////////load resource start///////////////////////////////////////////
    /**
     * 加载图片
     * @param resobj
     * @param image_type
     */
    public void loadImageByType(ResourceObject resobj, int image_type, ImageSize image_size, DisplayImageOptions options) {
        // An empty URL fails without starting a job. The failure message carries a null URI, and
        // the loader state is left as it was.
        String picurl = mResourceUtils.getImageUrl(resobj, image_type);
        ArrayList<String> files = new ArrayList<String>();
        if (picurl != null && !picurl.equals("")) {
            files.add(picurl);
        } else {
            sendLoadFailedMessage(null);
            return;
        }
        // Returns false and reports RESULT_LOAD_LOADER_BUSY while another job is LOADING, so
        // nothing is queued in that case.
        if (startImageLoadJob(ImageLoadJob.LOAD_ONE_IMAGE, files)) {
            loadImage(resobj, image_type, image_size, options);
            CheckJob();
        }
    }

    /**
     * 加载所有图片
     * @param resobj
     * @param image_size
     * @param options
     */
    public void loadAllImage(ResourceObject resobj, ImageSize image_size, DisplayImageOptions options) {
        ArrayList<String> files = new ArrayList<String>();
        // Image types 100 through 103, four in all. Types without a URL are simply not recorded.
        for(int index = 100; index < 104; index++) {
            String picurl = mResourceUtils.getImageUrl(resobj, index);
            if(picurl != null && !picurl.equals("")) {
                files.add(picurl);
            }
        }
        if (startImageLoadJob(ImageLoadJob.LOAD_ALL_IMAGE, files)) {
            // Called for all four types even when some had no URL; loadImage returns early for a
            // null URL.
            for(int index = 100; index < 104; index++) {
                loadImage(resobj, index, image_size, options);
            }
            CheckJob();
        }
    }

    /**
     * 加载所有图片使用不同的size
     * @param resobj
     * @param sizemap
     */
    public void loadAllImage(ResourceObject resobj, SparseArray<ImageSize> sizemap, DisplayImageOptions options) {
        ArrayList<String> files = new ArrayList<String>();
        for(int index = 100; index < 104; index++) {
            String picurl = mResourceUtils.getImageUrl(resobj, index);
            if(picurl != null && !picurl.equals("")) {
                files.add(picurl);
            }
        }
        if (startImageLoadJob(ImageLoadJob.LOAD_ALL_IMAGE, files)) {
            ImageSize imagesize;
            for(int index = 100; index < 104; index++) {
                // SparseArray.get returns null for a type missing from sizemap. loadLocalImage
                // then takes the size from the file itself.
                imagesize = sizemap.get(index);
                loadImage(resobj, index, imagesize, options);
            }
            CheckJob();
        }
    }

    /**
     * 加载所有子资源的图片
     * @param resobj
     * @param image_type
     */
    public void loadAllChildsImage(ResourceObject resobj, int image_type, ImageSize image_size, DisplayImageOptions options) {
        // fetch the images of all direct children
        int count = resobj.getAllChilds().size();

        ArrayList<String> files = new ArrayList<String>();
        // Records every direct child's URL first so the job knows its full size before any load
        // can complete. Children that share a file name collapse into one record.
        for(int index = 0; index < count; index++) {
            String picurl = mResourceUtils.getImageUrl(resobj.getAllChilds().get(index), image_type);
            if(picurl != null && !picurl.equals("")) {
                files.add(picurl);
            }
        }
        if (startImageLoadJob(ImageLoadJob.LOAD_ALL_CHILD_IMAGE, files)) {
            for(int index = 0; index < count; index++) {
                loadImage(resobj.getAllChilds().get(index), image_type, image_size, options);
            }
            CheckJob();
        }
    }

    public void loadAllActionImage(ResourceObject resobj, ImageSize image_size, DisplayImageOptions options) {
        ArrayList<String> files = new ArrayList<String>();
        // Action images use types 105 and 106, and both go into the same job.
        String picurl = mResourceUtils.getImageUrl(resobj, 105);
        if(picurl != null && !picurl.equals("")) {
            files.add(picurl);
        }
        picurl = mResourceUtils.getImageUrl(resobj, 106);
        if(picurl != null && !picurl.equals("")) {
            files.add(picurl);
        }
        if (startImageLoadJob(ImageLoadJob.LOAD_ALL_CHILD_ACTION_IMAGE, files)) {
            loadImage(resobj, 105, image_size, options);
            loadImage(resobj, 106, image_size, options);
            CheckJob();
        }
    }

    /**
     * 加载资源的所有子资源的动作图片
     * @param resobj
     * @param image_size
     * @param options
     */
    public void loadAllChildsActionImage(ResourceObject resobj, ImageSize image_size, DisplayImageOptions options) {
        // fetch the action images of all direct children
        int count = resobj.getAllChilds().size();

        ArrayList<String> files = new ArrayList<String>();
        for(int index = 0; index < count; index++) {
            String picurl = mResourceUtils.getImageUrl(resobj.getAllChilds().get(index), 105);
            if(picurl != null && !picurl.equals("")) {
                files.add(picurl);
            }
            picurl = mResourceUtils.getImageUrl(resobj.getAllChilds().get(index), 106);
            if(picurl != null && !picurl.equals("")) {
                files.add(picurl);
            }
        }
        // Both action types of every child share one job. With 3 children each having both URLs,
        // up to 6 records must reach a final status before the job completes.
        if (startImageLoadJob(ImageLoadJob.LOAD_ALL_CHILD_ACTION_IMAGE, files)) {
            for(int index = 0; index < count; index++) {
                loadImage(resobj.getAllChilds().get(index), 105, image_size, options);
                loadImage(resobj.getAllChilds().get(index), 106, image_size, options);
            }
            CheckJob();
        }
    }

    /**
     * Requires mActiveJob to be set by startImageLoadJob, because the record status is changed
     * here before any load begins.
     */
    private void loadImage(ResourceObject resobj, int image_type, ImageSize image_size, DisplayImageOptions options) {
        String picpath = mResourceUtils.getImagePath(resobj, image_type);
        String picurl = mResourceUtils.getImageUrl(resobj, image_type);

        // Returns without touching any record when either the local path or the URL is missing.
        if (picpath == null || picurl == null) {
            // invalid picture
            // do nothing
            return;
        }
        String uri;
        // The status key comes from the cached path or from the URL. changeStatus reduces either
        // to a file name, so it matches the record that addRecorde created from the URL only when
        // both give the same name.
        if(mResourceUtils.isImageCachedOnDisc(resobj, image_type)) {
            uri = WinUtils.getFileUri(picpath);
        } else {
            uri = WinUtils.getFileUri(picurl);
        }
        
        // Marks the record LOADING (181). isFinished treats this as pending, so the job cannot
        // complete before this image reports back.
        mActiveJob.changeStatus(uri, RES_IMAGE_LOADING, null);

        if (mResourceUtils.isImageCachedOnDisc(resobj, image_type)) {
            loadLocalImage(picpath, image_size, options);
        } else {
            try {
                // Without a network the record is marked failed immediately and
                // RESULT_LOAD_NO_NETWORK travels in arg1. Any exception here is swallowed, leaving
                // the record LOADING.
                boolean isnetwork = NetworkUtils.isNetworkConnected(mContext.getApplicationContext());
                if (!isnetwork) {
                    // no valid network
                    sendDownloadFailedMessage(picurl, RESULT_LOAD_NO_NETWORK);
                } else {
                    // create thread to do it
                    ImageDownloadThread downloadthread = new ImageDownloadThread(picurl, image_size, options);
                    // The download runs off this thread. Its result comes back through mHandler,
                    // and on success the saved file is decoded by loadLocalImage.
                    downloadthread.start();
                }
            } catch(Exception e) {
            }
        }
    }

    /////////////////////////////////load resource end///////////////////////////////////////////

    public String getImageUrl(ResourceObject resobj, int image_type) {
        return mResourceUtils.getImageUrl(resobj, image_type);
    }

    public String getImagePath(ResourceObject resobj, int image_type) {
        return mResourceUtils.getImagePath(resobj, image_type);
    }

    public String getImagePath(String file) {
        return mResourceUtils.getImagePath(file);
    }

    /**
     * Looks up the given string directly as a record key, without reducing it to a file name. It
     * returns the first match among all stored jobs, or RES_IMAGE_BEFORE_LOADING when no job knows
     * the key.
     */
    public int getImageDownloadStatus(String uri) {
        Iterator<String> itr = null;
        itr = mLoadJobs.keySet().iterator();

        while (itr.hasNext()) {
            String key = itr.next();
            ImageLoadJob item = mLoadJobs.get(key);
            if (item.getLoadedRecords().containsKey(uri)) {
                return item.getLoadedRecords().get(uri).getFileStatus();
            }
        }

        return RES_IMAGE_BEFORE_LOADING;
    }

    public Bitmap getLoadedImage(String file) {
        // Reduces the argument to the key used by the records, so a URL, a path or a file URI can
        // be passed. The bitmap is null unless that record reached RES_IMAGE_LOADING_SUCCESS.
        String fileloading = mResourceUtils.getFileName(file);
        Iterator<String> itr = null;

        itr = mLoadJobs.keySet().iterator();

        while (itr.hasNext()) {
            String key = itr.next();
            ImageLoadJob item = mLoadJobs.get(key);
            // HashMap iteration order is unspecified, so if two stored jobs share a file name,
            // which job's bitmap is returned is not fixed.
            if (item.getLoadedRecords().containsKey(fileloading)) {
                return item.getLoadedRecords().get(fileloading).getLoadedImage();
            }
        }

        return null;
    }

    /**
     * Decoding is asynchronous. The result arrives only through mImageLoadingListener, which
     * updates the active job and posts a handler message.
     */
    private void loadLocalImage(String file, ImageSize image_size, DisplayImageOptions options) {
        String uri = WinUtils.getFileUri(file);
        ImageSize useimagesize;
        if (image_size != null) {
            // A height of 0 means "derive from width": ImageSize(300, 0) asks WinUtils for a size
            // based on width 300 and the file. A null size lets WinUtils pick one from the file
            // alone.
            if(image_size.getHeight() == 0) {
                useimagesize = WinUtils.getImageSize(mContext.getResources(), image_size.getWidth(), file);
            } else {
                useimagesize = image_size;
            }

        } else {
            useimagesize = WinUtils.getImageSize(mContext.getResources(), file);
        }

        // With null options the ImageLoader's configured defaults are used.
        if (options == null) {
            mImageLoader.loadImage(uri, useimagesize, mImageLoadingListener);
        } else {
            mImageLoader.loadImage(uri, useimagesize, options, mImageLoadingListener);
        }
    }

    /**
     * Goes through the handler so the callback and the job bookkeeping always run on the handler's
     * thread.
     */
    private void sendLoadFailedMessage(String imageuri) {
        Message msg = mHandler.obtainMessage(RESULT_LOAD_IMAGE_FAILED);
        msg.obj = imageuri;
        mHandler.sendMessage(msg);
    }

    private void sendLoadSuccessMessage(String imageuri) {
        Message msg = mHandler.obtainMessage(RESULT_LOAD_IMAGE_SUCCESS);
        msg.obj = imageuri;
        mHandler.sendMessage(msg);
    }

    /**
     * Leaves arg1 at 0, so when this failure ends the job, the handler reports
     * RESULT_LOAD_DOWNLOAD_FINISH rather than a specific reason.
     */
    private void sendDownloadFailedMessage(String imageuri) {

        Message msg = mHandler.obtainMessage(RESULT_LOAD_DOWNLOAD_IMAGE_FAILED);
        msg.obj = imageuri;
        mHandler.sendMessage(msg);
    }

    /**
     * Marks the record failed at once on the calling thread, then posts the reason in arg1. If
     * this failure is the one that finishes the job, the handler reports the reason as the job
     * result.
     */
    private void sendDownloadFailedMessage(String imageuri, int reason) {
        mActiveJob.changeStatus(imageuri, RES_IMAGE_LOADING_FAILED, null);

        Message msg = mHandler.obtainMessage(RESULT_LOAD_DOWNLOAD_IMAGE_FAILED);
        msg.obj = imageuri;
        msg.arg1 = reason;
        mHandler.sendMessage(msg);
    }

    /**
     * Posts the thread object itself so the handler can read its URI, size and options and decode
     * the saved file.
     */
    private void sendDownloadSuccessMessage(ImageDownloadThread imageuri) {
        Message msg = mHandler.obtainMessage(RESULT_LOAD_DOWNLOAD_IMAGE_SUCCESS);
        msg.obj = imageuri;
        mHandler.sendMessage(msg);
    }

    /**
     * onLoadImageComplete receives RESULT_LOAD_IMAGE_SUCCESS or RESULT_LOAD_IMAGE_FAILED for
     * decoded images; download failures do not call it. onLoadJobComplete receives
     * RESULT_LOAD_LOADER_BUSY, RESULT_LOAD_NO_VALID_IMAGE, RESULT_LOAD_DOWNLOAD_FINISH or
     * RESULT_LOAD_NO_NETWORK.
     */
    public static interface ImageLoaderCallback {

        public void onLoadImageComplete(int result, String imageuri, Bitmap bmp);

        public void onLoadJobComplete(int result);
    }

    /**
     * all local files contain in this loder
     */
    public class ImageLoadJob {
        public static final String LOAD_ALL_IMAGE = "all";
        public static final String LOAD_ONE_IMAGE = "one";
        public static final String LOAD_ALL_CHILD_IMAGE = "all_child";
        public static final String LOAD_ALL_CHILD_ACTION_IMAGE = "all_child_action";

        /**
         * Records keyed by the file name taken from each URL. Duplicate file names share one
         * record, and a later addRecorde resets that record to RES_IMAGE_BEFORE_LOADING.
         */
        private final HashMap<String, ImageFileLoadRecoder> mLoadedRecords;

        public ImageLoadJob(String type) {
            mLoadedRecords = new HashMap<String, ImageFileLoadRecoder>();
        }

        /**
         * only for url
         * @param file
         */
        public void addRecorde(String file) {
            String filename = mResourceUtils.getFileName(file);
            ImageFileLoadRecoder recorde = new ImageFileLoadRecoder();
            recorde.setFileStatus(RES_IMAGE_BEFORE_LOADING);
            mLoadedRecords.put(filename, recorde);
        }

        /**
         * Unknown files are ignored. The bitmap is stored only for RES_IMAGE_LOADING_SUCCESS, so a
         * failure never overwrites it with null.
         */
        public void changeStatus(String file, int status, Bitmap bmp) {
            String filename = mResourceUtils.getFileName(file);
            if (mLoadedRecords.containsKey(filename)) {
                ImageFileLoadRecoder recorde = mLoadedRecords.get(filename);
                recorde.setFileStatus(status);
                if(status == RES_IMAGE_LOADING_SUCCESS) {
                    recorde.setLoadedImage(bmp);
                }
            }
        }

        /**
         * check if loader job finished
         * @return
         */
        public boolean isFinished() {
            Iterator<String> itr = null;
            itr = mLoadedRecords.keySet().iterator();

            while (itr.hasNext()) {
                ImageFileLoadRecoder item = mLoadedRecords.get(itr.next());
                // Relies on the status order 180 < 181 < 182 < 183: BEFORE_LOADING and LOADING are
                // pending, while FAILED and SUCCESS are final. An empty job counts as finished.
                if (item.getFileStatus() < RES_IMAGE_LOADING_FAILED) {
                    return false;
                }
            }

            return true;
        }

        public HashMap<String, ImageFileLoadRecoder> getLoadedRecords() {
            return mLoadedRecords;
        }

        /**
         * A job with no records cannot be finished by any handler message, which is why CheckJob
         * ends it directly.
         */
        public boolean isValidJob() {
            return !mLoadedRecords.isEmpty();
        }
    }

    /**
     * single file loading status
     */
    public class ImageFileLoadRecoder {
        private int mStatus;
        private Bitmap mBmp;

        public void setFileStatus(int status) {
            mStatus = status;
        }

        public void setLoadedImage(Bitmap bmp) {
            mBmp = bmp;
        }

        public int getFileStatus() {
            return mStatus;
        }

        public Bitmap getLoadedImage() {
            return mBmp;
        }
    }

    /**
     * Receives results of local decodes started by loadLocalImage. Started and cancelled events
     * are ignored.
     */
    protected ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        // The record is updated before the message is posted, so by the time the handler checks
        // isFinished this image already counts as final.
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            LOG.D(TAG, "loaded failed image uri is: " + imageUri);
            if (mActiveJob != null) {
                mActiveJob.changeStatus(imageUri, RES_IMAGE_LOADING_FAILED, null);
            }

            sendLoadFailedMessage(imageUri);
        }

        // The bitmap is stored in the record here, which is where the handler later reads it back
        // through getLoadedImage.
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            LOG.D(TAG, "loaded success image uri is: " + imageUri);
            if (mActiveJob != null) {
                mActiveJob.changeStatus(imageUri, RES_IMAGE_LOADING_SUCCESS, loadedImage);
            }

            sendLoadSuccessMessage(imageUri);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

    };

    /**
     * download to disc
     */
    public class ImageDownloadThread extends Thread {
        private final String mUri;
        private final ImageSize mImageSize;
        private final DisplayImageOptions mOptions;
        private final BaseImageDownloader mDownloader;

        /**
         * Builds its own BaseImageDownloader so the timeouts in effect at construction time apply
         * to this download.
         */
        public ImageDownloadThread(String uri, ImageSize image_size, DisplayImageOptions options) {
            mUri = uri;
            mDownloader = new BaseImageDownloader(mContext, CONNECT_TIMEOUT, READ_TIMEOUT);
            mOptions = options;
            mImageSize = image_size;
        }

        /**
         * Streams the download straight to the file at getImagePath(mUri) in 4096-byte chunks. Any
         * exception, including one from opening the output file, posts a download failure for mUri
         * instead of propagating.
         */
        @Override
        public void run() {
            InputStream is = null; 
            try {
                is = mDownloader.getStream(mUri, null);
                File file = new File(mResourceUtils.getImagePath(mUri));
                FileOutputStream os = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[4096];
                    int len; 
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                    LOG.D(TAG, "save file: "+ mResourceUtils.getImagePath(mUri) + " success !!" ); 
                    // Posted only after the whole stream has been written and flushed, so the
                    // handler decodes a complete file.
                    sendDownloadSuccessMessage(this);
                } catch (Exception ex) {
                    LOG.E(TAG, ex.toString());
                    sendDownloadFailedMessage(mUri);
                } finally {
                    os.close();
                }
            } catch (Exception e) {
                LOG.E(TAG, e.toString());
                sendDownloadFailedMessage(mUri);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Every status change reported by messages runs here, one at a time on the Looper thread. This
     * keeps mActiveJob, mLoaderState and the callback calls in one order.
     */
    private class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Decode results: the callback gets msg.what as the result code, 150 for success and
            // 151 for failure, plus any bitmap stored for the URI. The job completes only when
            // every record is final.
            case RESULT_LOAD_IMAGE_SUCCESS:
            case RESULT_LOAD_IMAGE_FAILED:
                //发送回调
                if (mCallback != null) {
                    String imageuri = (String) msg.obj;
                    mCallback.onLoadImageComplete(msg.what, imageuri, getLoadedImage(imageuri));
                }
                // check if all task finished
                if (mActiveJob != null && mActiveJob.isFinished()) {
                    // notify loading complete
                    if (mCallback != null) {
                        mCallback.onLoadJobComplete(RESULT_LOAD_DOWNLOAD_FINISH);
                    }
                   
                    // Setting FINISH lets the next startImageLoadJob run, and clearing mActiveJob
                    // stops later listener events from updating this job.
                    mLoaderState = RES_LOAD_STATE_FINISH;
                   
                    mActiveJob = null;
                }
                break;
            // Only the job result is reported here; onLoadImageComplete is not called for a failed
            // download.
            case RESULT_LOAD_DOWNLOAD_IMAGE_FAILED:
                if (mActiveJob != null) {
                    mActiveJob.changeStatus((String) msg.obj, RES_IMAGE_LOADING_FAILED, null);
                }
                // check if all task finished
                if (mActiveJob != null && mActiveJob.isFinished()) {
                    // notify loading complete
                    if (mCallback != null) {
                        // arg1 is 0 for thread failures and RESULT_LOAD_NO_NETWORK for no-network
                        // failures. If a no-network failure finishes the job, the result is
                        // RESULT_LOAD_NO_NETWORK; otherwise it is RESULT_LOAD_DOWNLOAD_FINISH.
                        mCallback.onLoadJobComplete(msg.arg1 == 0 ? RESULT_LOAD_DOWNLOAD_FINISH:msg.arg1);
                    }
                    
                    mLoaderState = RES_LOAD_STATE_FINISH;

                    mActiveJob = null;
                }
                break;
            case RESULT_LOAD_DOWNLOAD_IMAGE_SUCCESS:
                ImageDownloadThread object = (ImageDownloadThread)msg.obj;
                // Decodes the file the thread just saved, using the size and options given when
                // the download was started.
                loadLocalImage(mResourceUtils.getImagePath(object.mUri), object.mImageSize, object.mOptions);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Both IDLE and FINISH allow a new job; only LOADING blocks it.
     */
    private boolean startImageLoadJob(String type, ArrayList<String> files) {
        if (mLoaderState == RES_LOAD_STATE_LOADING) {
            // loader is working
            if (mCallback != null) {
                mCallback.onLoadJobComplete(RESULT_LOAD_LOADER_BUSY);
            }
            return false;
        } else {
            // The new job becomes active and the state becomes LOADING before any record exists.
            // Callers must call CheckJob after queueing so that an empty job does not stay
            // LOADING.
            ImageLoadJob job = new ImageLoadJob(type);
            mLoaderState = RES_LOAD_STATE_LOADING;
            mActiveJob = job;

            for(int index = 0; index < files.size(); index++) {
                mActiveJob.addRecorde(files.get(index));
            }

            // Stored by type so later getImageDownloadStatus and getLoadedImage calls can still
            // find its records after the job ends.
            mLoadJobs.put(type, job);
            return true;
        }
    }

    /**
     * release imageloader
     */
    public void release() {
        // Only the ImageLoader is stopped and the callback dropped. Downloads already running keep
        // going, and their messages still reach the handler.
        mImageLoader.stop();
        mCallback = null;
    }
}
