/*
 * Copies the prebuilt resources named in a JSON description (an asset by default, or a file path
 * passed as "extra_url") into local storage. It then records them in the download database as if
 * they had been downloaded. onHandleIntent parses the "398s" array and queues one CopyRunnable per
 * item on a static single-thread executor. Each job skips resources already recorded at progress
 * 100, copies the file and its thumbnails, and creates the task record. It then requests vote data
 * and broadcasts either an unzip request or a download-finished notice. The description's location
 * sets DIR_APPEND, which convertUrl uses to map every resource URL onto that same root.
 */
package net.zenvotro.winbase.download;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.parser.model.G398DownloadModel;
import net.zenvotro.winbase.protocol.WinProtocol387;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DownloadPrebuildService: copies the prebuilt resources listed in the
 * 398 description into local storage and records them as downloaded.
 */
public class DownloadPrebuildService extends IntentService {

    private static final String TAG = DownloadPrebuildService.class.getSimpleName();

    /**
     * Description read when the intent is null or carries no "extra_url" string.
     */
    private static final String PREBUILD_URL = "assets://3rd/3rd398.txt";

    /**
     * Shared by every instance, so copy jobs run one at a time in submission order, even across
     * intents, and keep running after onHandleIntent has returned.
     */
    private static ExecutorService sExecutorService;

    /**
     * Shared by the copy jobs, needHandle and needHandleUnfinishedTask, and created once per
     * process in the constructor.
     */
    private static DownloadDBOperator sDownloadDBOperator;

    /**
     * Root that convertUrl puts in place of each resource URL's prefix. It stays at the asset
     * folder for asset descriptions and becomes the description file's parent directory for file
     * paths.
     */
    private String DIR_APPEND = "assets://3rd";


    public DownloadPrebuildService() {
        super(TAG);

        // Both statics are created lazily only when still null, so later instances reuse the same
        // DB operator and executor.
        synchronized (TAG + ".DownloadPrebuildService") {
            if (sDownloadDBOperator == null) {
                sDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(WinBase.getApplication());
            }

            if (sExecutorService == null) {
                sExecutorService = Executors.newSingleThreadExecutor();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("extra_url");
        }

        if (url == null) {
            url = PREBUILD_URL;
        }

        AssetManager asset = WinBase.getApplication().getAssets();
        InputStream ins = null;
        StringBuilder sb = new StringBuilder();

        try {

            // Any URL containing "assets" is opened through the AssetManager. Anything else is
            // treated as a file path whose directory then serves as the copy source root.
            if (url.contains("assets")) {
                ins = asset.open(FileHelper.getAssetsFilePath(url));

            } else {
                ins = new FileInputStream(url);

                File file = new File(url);
                DIR_APPEND = file.getParent();
            }


            byte[] buf = new byte[1024];
            int len;
            // Reads the whole description into memory in 1 KB chunks until read reports end of
            // stream.
            while ((len = ins.read(buf)) > 0) {
                sb.append(new String(buf, 0, len));
            }

            JSONObject js = new JSONObject(sb.toString());
            // A missing "398s" key throws JSONException, which is logged below and ends the intent
            // with nothing queued.
            JSONArray _398s = js.getJSONArray("398s");

            if (_398s != null && _398s.length() > 0) {

                int n = _398s.length();
                JSONObject item;
                for (int i = 0; i < n; i++) {
                    item = _398s.getJSONObject(i);
                    // Only items for which isResourceDownloadable returns false are queued. Each
                    // one is handed over as JSON text and parsed again inside the job.
                    if (!DownloadConstants.isResourceDownloadable(item
                            .toString())) {
                        sExecutorService.execute(new CopyRunnable(item
                                .toString()));
                    }
                }
            }

        } catch (IOException e) {
            WinLog.e(TAG, "failed to handle the prebuilt downloads"
                    + e.getMessage());

        } catch (JSONException e) {
            WinLog.e(TAG, e.getMessage());

        } finally {
            // Closes the stream on success, on IO failure and on JSON failure alike.
            UtilsClose.close(ins);
        }
    }

    /**
     * One queued job per description item. One item can list several resources in its model, and
     * each resource is handled independently.
     */
    private class CopyRunnable implements Runnable {

        private String mContent;

        public CopyRunnable(String content) {
            mContent = content;
        }

        /**
         * Asks the 387 protocol for the item's vote data. Only when the response reports mError 0
         * are the vote items and total stored against the new record id.
         */
        private void handleContentVotes(final long id, final String itemId,
                String info) {
            final WinProtocol387 protocal387 = new WinProtocol387(getApplicationContext(),
                    itemId, "1");
            protocal387
                    .setCallback(new WinProtocolBase.onResultCallback() {

                        @Override
                        public void onProtocolResult(int code,
                                Response response, String info) {

                            if (response.mError == 0) {
                                List<VoteItem> items = protocal387.getVoteItems();
                                int totalVote = protocal387.getTotalRecord();
                                sDownloadDBOperator
                                        .addDownloadVotes(itemId, id, items,
                                                totalVote);
                            }

                        }

                    });

            protocal387.sendRequest(true);
        }

        @Override
        public void run() {

            G398DownloadModel downloadModel = new G398DownloadModel();
            downloadModel.instance(mContent);

            if (downloadModel.mModels.size() > 0) {

                for (DownloadItemModel model : downloadModel.mModels) {

                    String md5 = model.mMd5;

                    // Skips resources whose md5 already has a finished record, so re-running the
                    // service does not copy them twice.
                    if (!DownloadPrebuildService.this.needHandle(md5)) {
                        continue;
                    }

                    // source path
                    String from = model.mUrl;

                    // The remote URL is rewritten to the local copy source under DIR_APPEND before
                    // copying.
                    from = convertUrl(from);

                    String replace = model.mReplace;

                    // An empty mReplace means the destination keeps the file name taken from the
                    // source URI.
                    if (TextUtils.isEmpty(replace)) {
                        replace = FileHelper.getNameFromUri(from);

                    }

                    String storeName = FileHelper.getStorePathByType(model.mFileType);
                    String to = storeName + replace;

                    // Rejects names such as "../x" that would resolve outside the type's store
                    // directory. Such a resource is skipped without any record being made.
                    if (!isInsideDir(storeName, to)) {
                        WinLog.e(TAG, "destination is outside the store directory: " + to);
                        continue;
                    }

                    int copyStatus = FileHelper.copyFile(
                            getApplicationContext(), from, to);
                    // Only a nonzero copyFile result leads to a database record, thumbnails, votes
                    // and a broadcast. A zero result leaves the resource untouched.
                    if (copyStatus != 0) {

                        // An unfinished download task for the same md5 is destroyed in the
                        // DownloadManager before the prebuilt copy is recorded over it.
                        if (DownloadPrebuildService.this.needHandleUnfinishedTask(md5)) {
                            DownloadRequest request = DownloadManager.getDownLoadManager(getApplicationContext()).getDownloadRequestByMd5(md5);
                            if (request != null) {
                                DownloadManager.getDownLoadManager(getApplicationContext()).destroyTask(request);
                            }
                        }

                        // The copy result is passed both when creating the record and as the two
                        // status values of the follow-up update.
                        long id = sDownloadDBOperator.createTaskRecord(
                                model,
                                to,
                                copyStatus);

                        sDownloadDBOperator.updateTaskRecord(id, copyStatus, copyStatus);

                        if (model.mThumbnails.size() > 0) {

                            // Thumbnails go to the default thumbnail directory under their URI
                            // names. A thumbnail's database entry is updated only when its own
                            // copy returns nonzero.
                            for (String path : model.mThumbnails) {
                                String pathString = convertUrl(path);

                                String pathTo = DirConstants.DEFAULT_TMB_DIR
                                        + FileHelper.getNameFromUri(path);

                                if (!isInsideDir(DirConstants.DEFAULT_TMB_DIR, pathTo)) {
                                    WinLog.e(TAG, "thumbnail is outside the thumbnail directory: " + pathTo);
                                    continue;
                                }

                                int countSize = FileHelper.copyFile(getApplicationContext(),
                                        pathString, pathTo);

                                if (countSize != 0) {
                                    sDownloadDBOperator.updateThumbnails(path,
                                            pathTo);
                                }
                            }
                        }

                        handleContentVotes(id, model.mItemId, model.mInfo);

                        // for these file types, issue broadcast
                        // to notify the component to unzip pkg

                        int type = FileHelper.getFileType(
                                getApplicationContext(),
                                to);

                        // The unzip broadcast carries path, version, type and original URL. Every
                        // other type gets the finished broadcast with only path and original URL.
                        switch (type) {
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                Intent startIntent = new Intent();

                                startIntent
                                        .setAction(DownloadConstants
                                                .getUnzipPkgAction());
                                startIntent.putExtra("path",
                                        to);
                                startIntent.putExtra("ver",
                                        model.mVersion);
                                startIntent.putExtra("type",
                                        type);
                                startIntent.putExtra("url",
                                        model.mUrl);
                                sendBroadcast(startIntent);

                                break;

                            default:
                                Intent finishIntent = new Intent();
                                finishIntent
                                        .setAction(DownloadConstants
                                                .getDownloadFinishedAction());
                                finishIntent.putExtra(
                                        "path",
                                        to);
                                finishIntent.putExtra("url",
                                        model.mUrl);
                                sendBroadcast(finishIntent);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false if a finished record with this md5 already exists.
     */
    private boolean needHandle(String md5) {

        // Returns true when there is no record for the md5 (id -1), or when no row for it has
        // res_progress '100'. A null cursor also leaves the answer true.
        boolean need = true;
        long id = sDownloadDBOperator.getRecordIdByMD5(md5);

        if (-1L != id) {
            String selection = "res_md5=? and res_progress = '100' ";

            String[] selectionArgs = {
                    md5
            };

            Cursor cursor = sDownloadDBOperator.getDownloadBySelection(
                    selection, selectionArgs);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    need = false;
                }

                cursor.close();
            }
        }

        return need;
    }

    /**
     * Returns true if an unfinished record with this md5 exists.
     */
    private boolean needHandleUnfinishedTask(String md5) {

        // The reverse check: returns true only when a record exists and a row for the md5 has
        // res_progress below '100'. A null cursor gives false.
        boolean need = false;
        long id = sDownloadDBOperator.getRecordIdByMD5(md5);

        if (-1L != id) {
            String selection = "res_md5=? and res_progress < '100' ";

            String[] selectionArgs = {
                    md5
            };

            Cursor cursor = sDownloadDBOperator.getDownloadBySelection(
                    selection, selectionArgs);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    need = true;
                }

                cursor.close();
            }
        }

        return need;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the test. Example:
     * dir "/s/img", path "/s/img/../x" gives "/s/x", which lacks the prefix "/s/img/" and returns
     * false. The added separator stops "/s/imgx" from matching "/s/img". Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private String convertUrl(String url) {

        String result = url;
        if (result.contains("/3rd")) {
            result = result.substring(url.indexOf("/3rd"));
            result = result.replace("/3rd", DIR_APPEND);

        } else {
            result = result.substring(url.lastIndexOf("/download"));
            result = DIR_APPEND + result;
        }

        return result;
    }
}
