/*
 * Fetches the missing thumbnails of one resource on a background thread. The run asks download.db
 * which thumbnails are still undone and downloads each over HTTP into the thumbnail folder. Each
 * success is recorded back in the database, and the listener gets a count at the end. start and
 * stop share mThread, which tells a running worker whether it is still the current one. A stopped
 * or replaced run ends quietly, without notifying.
 */
package net.zenvotro.winbase.download;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Fetches the thumbnails of one download that download.db does not yet mark done into
 * DEFAULT_TMB_DIR, one after another on its own thread, records each one and then tells the
 * listener how many of them are done.
 */
public class DownloadImageTask {

    private static final String TAG = DownloadImageTask.class.getSimpleName();

    private final String mResUrl;
    private final List<String> mThumbUrls;
    private final DownloadDBOperator mDBOperator;
    private final IDownloadImage mSaver = new DownLoadImageImpl();
    private IThumbnailDownloadTaskCallback mListener;
    /**
     * The current worker, or null when idle. It is volatile so the loop sees stop at once. A
     * worker compares it with itself to learn whether it has been stopped or replaced by a newer
     * start.
     */
    private volatile Thread mThread;

    public DownloadImageTask(String resUrl, List<String> thumbUrls, DownloadDBOperator ops) {
        mResUrl = resUrl;
        mThumbUrls = thumbUrls;
        mDBOperator = ops;
    }

    public void setListener(IThumbnailDownloadTaskCallback listener) {
        mListener = listener;
    }

    /**
     * Does nothing while a run is going on.
     */
    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the thumbnails not yet marked done are fetched, so a restart skips earlier
                // successes.
                List<String> left = mDBOperator.getUnCompletedThumbnails(mResUrl);
                int failed = 0;
                for (String thumbUrl : left) {
                    // Checked before each thumbnail, so stop takes effect between downloads and
                    // never in the middle of one.
                    if (mThread != Thread.currentThread()) {
                        return;
                    }
                    if (!fetch(thumbUrl)) {
                        failed++;
                    }
                }
                // The last check and the clearing happen under the same lock as start and stop.
                // Only the run that is still current resets mThread and reports, and a stopped run
                // never reports.
                synchronized (DownloadImageTask.this) {
                    if (mThread != Thread.currentThread()) {
                        return;
                    }
                    mThread = null;
                }
                if (mListener != null) {
                    // The count covers every thumbnail of the resource, including ones done by
                    // earlier runs. For example, with 5 thumbnails, 2 left and 1 failing, the
                    // listener gets 5 and 4.
                    int total = mThumbUrls.size();
                    mListener.notify(mResUrl, total, total - failed);
                }
            }
        }, TAG);
        mThread.start();
    }

    /**
     * The thumbnail being fetched is finished; the rest wait for the next start.
     */
    public synchronized void stop() {
        mThread = null;
    }

    /**
     * The file is named after the URL's last segment, so two URLs ending in the same name share
     * one file. Only an HTTP 200 that is saved fully is recorded, and every other outcome counts
     * as a failure.
     */
    private boolean fetch(String thumbUrl) {
        File file = new File(DirConstants.DEFAULT_TMB_DIR, FileHelper.getNameFromUri(thumbUrl));
        file.getParentFile().mkdirs();
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(thumbUrl).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            mSaver.saveImageToFile(file, in);
            mDBOperator.updateThumbnails(thumbUrl, file.getAbsolutePath());
            return true;
        } catch (Exception e) {
            WinLog.e(TAG, "thumbnail failed: " + thumbUrl + " " + e.getMessage());
            return false;
        } finally {
            UtilsClose.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
