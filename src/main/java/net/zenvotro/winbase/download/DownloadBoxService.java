/*
 * Asks the box for pending downloads and fans each one out as a local broadcast. onHandleIntent
 * runs on the IntentService worker thread, one intent at a time, and picks newHandle unless DEBUG
 * is set. newHandle sends a synchronous Box11398Protocol request and broadcasts every download
 * string it yields under the download-service action. oldHandle fetches JSON over HTTP instead and
 * hands items to a static single-thread executor, which downloads them directly through
 * DirectDownloadRunnable.
 */
package net.zenvotro.winbase.download;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.box.protocol.Box11398Protocol;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.parser.model.G398DownloadModel;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsFile;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service for download
 *
 */
public class DownloadBoxService extends IntentService {

    /**TAG*/
    private static final String TAG = DownloadBoxService.class.getSimpleName();

    /**
     * Selects oldHandle over newHandle, and inside oldHandle it also decides between direct
     * download and broadcast.
     */
    private static boolean DEBUG = false;

    private UtilsNetwork mUtilsNetwork;

    /**
     * Static, so every instance of the service queues onto the same thread, and direct downloads
     * run strictly one after another.
     */
    private static ExecutorService mExecutorService;

    static {
        mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                // Priority 4, one below normal, so download threads get less scheduling preference
                // than normal-priority threads.
                t.setPriority(Thread.NORM_PRIORITY - 1);
                return t;
            }
        });
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public DownloadBoxService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (DEBUG) {
            oldHandle(intent);
        } else {
            newHandle(intent);
        }
    }

    private void newHandle(Intent intent) {
        BoxManager bm = BoxManager.getInstance(getApplicationContext());
        int type = bm.getBoxType();
        // Box types 0, 1 and 2 share the same protocol path; any other type returns without doing
        // anything.
        switch (type) {
            case 0:
            case 1:
            case 2:
                Box11398Protocol protocol = new Box11398Protocol(getApplicationContext());
                byte[] rsp = protocol.syncSendRequest();
                if (rsp != null && rsp.length > 0) {
                    // Decodes the reply with the platform default charset. A null or empty reply
                    // ends handling without any broadcast.
                    String all = new String(rsp);

                    // not need use return value
                    protocol.onResult(protocol.getType(), 0, all);

                    List<String> downloads = protocol.getDownloadStrings();
                    LocalBroadcastManager lb = LocalBroadcastManager.getInstance(getApplicationContext());
                    // An empty download list produces no download broadcasts; only type 1
                    // broadcasts the box timeout action before returning.
                    if (UtilsCollections.isEmpty(downloads)) {

                        if (1 == type) {
                            // note: it's not real timeout, it's just an un hit case
                            Intent tIntent = new Intent();
                            tIntent.setAction(BoxConstants.getActionBoxNwTimeout());
                            lb.sendBroadcast(tIntent);
                        }

                        return;
                    }

                    // Sends one broadcast per download string, carried in EXTRA_DOWNLOAD_MODEL, to
                    // receivers registered with LocalBroadcastManager for the download-service
                    // action.
                    for (String download : downloads) {
                        Intent dint = new Intent();
                        dint.setAction(DownloadConstants.getDownloadServiceAction());
                        dint.putExtra(DownloadConstants.EXTRA_DOWNLOAD_MODEL, download);
                        lb.sendBroadcast(dint);
                    }
                }
                break;

            default:
                return;
        }
    }

    /**
     * Fetches the download list as JSON over HTTP, appends the timestamped raw reply to log.txt
     * under DirConstants.DEFAULT_DIR, then dispatches the items of the 398s array.
     */
    private void oldHandle(Intent intent) {
        mUtilsNetwork = new UtilsNetwork();
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra(DownloadConstants.EXTRA_URL);
        }

        // A null intent or a missing EXTRA_URL falls back to the box CGI URL.
        if (url == null) {
            url = BoxUtils.getBoxCGIUrl();
        }

        if (DEBUG) {
            WinLog.D(TAG, "request url is: " + url);
        }

        byte[] rsp = mUtilsNetwork.getDataByGet(getApplicationContext(), url);
        if (rsp != null) {
            String content = new String(rsp);

            if (DEBUG) {
                WinLog.D(TAG, "response is: " + content);
            }

            UtilsFile.writeToSDCardAsc(
                UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis())
                + ": Box398s<==" + content + "\r\n", DirConstants.DEFAULT_DIR
                    , "log.txt", true
                );

            try {
                // getJSONArray throws when 398s is missing, which lands in the catch below. A
                // malformed item midway also ends the loop, so later items are not dispatched.
                JSONArray _398s = new JSONObject(content).getJSONArray("398s");
                if (_398s != null && _398s.length() > 0) {
                    int n = _398s.length();
                    for (int i=0; i<n; i++) {
                        JSONObject item = _398s.getJSONObject(i);
                        // Items whose category is "resource" are skipped; only the others are
                        // downloaded or broadcast.
                        if (!DownloadConstants.isResourceDownloadable(item.toString())) {
                            if (DEBUG) {
                                // oldHandle is reached only when DEBUG is true, so items here take
                                // the executor branch.
                                mExecutorService.execute(new DirectDownloadRunnable(item));
                            } else {
                                Intent dint = new Intent();
                                dint.setAction(DownloadConstants.getDownloadServiceAction());
                                dint.putExtra(DownloadConstants.EXTRA_DOWNLOAD_MODEL, item.toString());
                                LocalBroadcastManager lb = LocalBroadcastManager.getInstance(getApplicationContext());
                                lb.sendBroadcast(dint);
                            }
                        }

                    }
                }

            } catch (JSONException e) {
                WinLog.e(TAG , e.getMessage());
            }
        }
    }

    /**
     * Downloads every file listed in one JSON item, in sequence on the executor thread, and logs
     * success or failure per file without retrying.
     */
    private class DirectDownloadRunnable implements Runnable {

        private JSONObject mItem = null;
        public DirectDownloadRunnable(JSONObject js) {
            mItem = js;
        }

        @Override
        public void run() {
            G398DownloadModel models = new G398DownloadModel();
            // Parses the item into its DownloadItemModel entries; an empty list means there is
            // nothing to download.
            models.instance(mItem.toString());

            if (models.mModels.size() > 0) {
                for (DownloadItemModel model : models.mModels) {
                    String url = model.mUrl;
                    String name = model.mReplace;

                    // The store directory comes from a file type judged from the URL alone, with
                    // no MIME type passed. mReplace is used as the file name and is joined to that
                    // directory by plain concatenation, with no separator added.
                    int type = FileHelper.getFileType(null, Uri.parse(url));
                    String parent = FileHelper.getStorePathByType(type);
                    String dst = parent + name;
                    WinLog.E(TAG, "stat download: " + url);
                    // download reports success as a boolean, and the result is only logged.
                    if (UtilsNetwork.download(url, dst)) {
                        WinLog.E(TAG, "download done:" + url);
                    } else {
                        WinLog.E(TAG, "download failed:" + url);
                    }
                }
            }
        }
    }
}
