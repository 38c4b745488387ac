/*
 * Holds one download: the source model, the computed destination path, type codes, progress
 * counters and state. Only the constructors derive values. Everything else is plain get and set
 * used by other code.
 */
package net.zenvotro.winbase.download;

import android.net.Uri;

import java.io.File;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.model.DownloadItemModel;

public class DownloadRequest {

    public static final String DEFAULT_STORAGE_DIRECTORY = DirConstants.DEFAULT_DIR;

    /**
     * The defaults 1 and 99 are always replaced by the constructor's arguments. mRanked keeps -1
     * until setRanked is called.
     */
    private int mRequestType = 1;

    private int mFileType = 99;

    private float mRanked = -1;

    private String mStoredFilePath;

    private String mActualDownloadURL;

    private int mSpeed;

    private long mByteCompleted;

    private int mRemainTimes;

    private long mSizeTotal;

    private int mState = 0;

    private int mTaskMode = 0;

    /**
     * Final, so the model object backing the request never changes, though its fields may.
     */
    private final DownloadItemModel mDownloadModel;

    /**
     * DownloadRequest
     *
     * @param itemModel             resource need to be downloaded
     * @param storageDirectoryPath  you may explicitly to the file storage directory, or you can
     *                              give the empty value like null
     * @param requestType           asynchronous or synchronous
     * @param fileType              e.g., apk, image
     * @param name                  the store file name
     */
    public DownloadRequest(DownloadItemModel itemModel,
                           String storageDirectoryPath, int requestType, int fileType, String name) {

        mDownloadModel = itemModel;

        // With no directory given, the type detected from the URL replaces the passed fileType,
        // and the directory is chosen from that type. A directory given explicitly keeps the
        // caller's fileType unchanged.
        if (storageDirectoryPath == null) {

            int tempType = FileHelper.getFileType(WinBase.getApplication(),
                    Uri.parse(itemModel.mUrl));

            if (tempType != fileType) {
                fileType = tempType;
            }

            storageDirectoryPath = FileHelper.getStorePathByType(fileType);
        }

        mRequestType = requestType;
        mFileType = fileType;

        // A null name falls back to the name taken from the model URL.
        if (name == null) {
            name = FileHelper.getNameFromUri(itemModel.mUrl);
        }

        // Adds a separator only when one is missing. For example, "/s/dl" and "/s/dl/" both give
        // "/s/dl/a.apk" for name "a.apk".
        if (storageDirectoryPath.endsWith(File.separator)) {

            mStoredFilePath = storageDirectoryPath + name;
        } else {

            mStoredFilePath = storageDirectoryPath + File.separator + name;
        }

        mActualDownloadURL = itemModel.mUrl;

        // The initial state comes from the model, so a request rebuilt from a stored model keeps
        // that model's state.
        mState = itemModel.mState;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append("ActualDownloadURL: " + mActualDownloadURL + "\n");

        String content = builder.toString();

        // Identity hash in hex, so two requests for the same URL can be told apart in logs.
        String title = "@" + Integer.toHexString(this.hashCode());

        return "**********************************\n" + content +
            "======================================\n" + title;
    }

    /**
     * DownloadRequest
     * 
     * @param itemModel
     *            resource need to be downloaded
     * @param storageDirectory
     *            you may explicitly to the file storage directory, or you can
     *            give the empty value like null
     * @param requestType
     *            asynchronous or synchronous
     * @param fileType
     *            e.g., apk, image
     */
    public DownloadRequest(DownloadItemModel itemModel,
            String storageDirectory, int requestType, int fileType) {
        // Passes a null name, so the stored file name comes from the model URL.
        this(itemModel, storageDirectory, requestType, fileType, null);
    }

    public String getActualDownloadURL() {
        return mActualDownloadURL;
    }

    public void setActualDownloadURL(String actualDownloadURL) {
        this.mActualDownloadURL = actualDownloadURL;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    public long getByteCompleted() {
        return mByteCompleted;
    }

    public void setByteCompleted(long byteCompleted) {
        this.mByteCompleted = byteCompleted;
    }

    public int getRemainTimes() {
        return mRemainTimes;
    }

    public void setRemainTimes(int remainTimes) {
        this.mRemainTimes = remainTimes;
    }

    public void setSizeTotal(long sizeTotal) {
        this.mSizeTotal = sizeTotal;
    }

    public long getSizeTotal() {
        return this.mSizeTotal;
    }

    public String getStoredFilePath() {

        return mStoredFilePath;
    }

    public void setStoredFilePath(String storeFilePath) {

        mStoredFilePath = storeFilePath;
    }

    public float getRanked() {
        return mRanked;
    }

    public void setRanked(float ranked) {

        mRanked = ranked;
    }

    /**
     * Synchronized, though it only returns the final model reference.
     */
    public synchronized DownloadItemModel getModel() {

        return mDownloadModel;
    }

    public void setRequestType(int requestType) {

        mRequestType = requestType;
    }

    public int getRequestType() {

        return mRequestType;
    }

    public void setFiletype(int fileType) {

        mFileType = fileType;
    }

    public int getFileType() {

        return mFileType;
    }

    public void setState(int state) {

        mState = state;
    }

    public int getTaskMode() {

        return mTaskMode;
    }

    public void setTaskMode(int mode) {

        mTaskMode = mode;
    }

    public int getState() {

        return mState;
    }
}
