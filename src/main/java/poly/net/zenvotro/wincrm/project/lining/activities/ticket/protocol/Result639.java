/*
 * Parses a media-list response, keeps the entries that suit the screen width, and downloads their
 * images into a folder per POI and tag. onParse fills the parallel lists urls and updateTimes from
 * the datasource array, and needUpdate limits refetching using a save time looked up by POI and
 * tag. updateLocalFiles downloads every url on a background thread and then calls the callback on
 * the foreground, while getLocalFiles lists what is already on disk. tag picks both the folder and
 * the save-time key, and defaults to TAG_PROMOTION.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import net.zenvotro.winbase.task.BackForeTask;

import org.json.JSONArray;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.WinResConstant;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.util.HttpUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

/**
 * 获取多媒体列表及更新包请求结果
 * 
 */
public class Result639 extends ResultBase
{
    /**
     * Called from onFore once every url has been tried, whether or not any download succeeded.
     */
    public interface PromotionDownloadCallback
    {

        void onFinish();

    }

    private static final String TAG = Result639.class.getSimpleName();

    public static final String TAG_PROMOTION = "promotion";
    public static final String TAG_BILLBOARD = "billboard";

    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    public static final int REQUEST_PERIOD = 1000 * 60 * 60;

    public String poi;
    public String tag = TAG_PROMOTION;

    /**
     * urls and updateTimes are filled together, so the same index refers to the same datasource
     * entry.
     */
    public ArrayList<String> urls = new ArrayList<String>();
    public ArrayList<String> updateTimes = new ArrayList<String>();
    public ArrayList<PromotionAction> actions = new ArrayList<PromotionAction>();

    /**
     * Constructor
     */
    public Result639()
    {
    }

    @Override
    public void clear()
    {
        poi = "";
        urls.clear();
        updateTimes.clear();
        actions.clear();
    }

    @Override
    protected void onParse(JSONObject json) throws Exception
    {
        clear();

        poi = json.getString("poi");

        // A blank poi is replaced with the device's current POI, which also decides the download
        // folder.
        if (Util.isEmpty(poi))
        {
            poi = LocationHelper.getPOI(WinCRMApp.getApplication());
        }

        JSONArray urlArray = json.getJSONArray("datasource");
        for (int i = 0; i < urlArray.length(); ++i)
        {
            JSONObject urlObject = urlArray.getJSONObject(i);

            String url = urlObject.optString("url", "");
            // Entries that do not match the screen width are skipped entirely, so no update time
            // or action is recorded for them.
            if (!isItemNeeded(url))
                continue;

            urls.add(url);

            String updateTime = urlObject.optString("updatetime", "");
            updateTimes.add(updateTime);

            // getJSONObject throws when action is missing, so every kept entry must carry an
            // action object.
            JSONObject actionObject = urlObject.getJSONObject("action");
            if (actionObject != null)
            {
                PromotionAction action = new PromotionAction();
                action.url = actionObject.optString("url", "");
                action.actionId = actionObject.optString("actionid", "");
                action.message = actionObject.optString("message", "");
                actions.add(action);
            }
        }
    }

    @Override
    public boolean needUpdate()
    {
        boolean result = true;

        // Only a successful result is throttled, and a failed one always asks for an update. E.g.
        // a save 30 minutes ago gives 1,800,000 ms, within the period, so false; exactly one hour
        // still counts as fresh because of <=.
        if (success)
        {
            long lastUpdateTime = OrderPersist.getSp639SaveTimeByPOIandTag(LocationHelper.getPOI(WinCRMApp.getApplication()),
                tag);
            long nowTime = System.currentTimeMillis();

            if ((nowTime - lastUpdateTime) <= REQUEST_PERIOD)
            {
                result = false;
            }
        }

        return result;
    }

    private String getLocalPath()
    {
        if (Util.isEmpty(poi))
        {
            poi = LocationHelper.getPOI(WinCRMApp.getApplication());
        }

        // E.g. poi P and tag promotion give DEFAULT_IMAGE_DIR/P/promotion/.
        return WinResConstant.DEFAULT_IMAGE_DIR + File.separator + poi + File.separator + tag + File.separator;
    }

    public File[] getLocalFiles()
    {
        File[] result = null;

        File fileDir = new File(getLocalPath());
        if (fileDir != null && fileDir.exists())
        {
            // Returns null when the folder does not exist, so callers must handle null as well as
            // an empty array.
            result = fileDir.listFiles();
        }

        return result;
    }

    public void updateLocalFiles(final PromotionDownloadCallback callback)
    {
        BackForeTask task = new BackForeTask()
        {

            @Override
            public void onFore()
            {
                System.out.println("onFore");
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onBack()
            {
                System.out.println("onBack");

                File file = null;
                for (String url : urls)
                {

                    file = getLocalImagePath(url);

                    // A url whose stream cannot be opened is skipped, and its earlier local file
                    // stays as it is.
                    InputStream is = HttpUtil.httpGetStream(url);
                    if (null == is)
                        continue;

                    // download to a temporary file first, then replace the old one
                    File f = new File(file.getAbsolutePath() + ".tmp");
                    // The old file is deleted only after a successful save, so a failed download
                    // keeps the last good image.
                    if (Util.saveStreamToFile(is, f))
                    {
                        if (file.exists())
                        {
                            file.delete();
                        }
                        f.renameTo(file);
                    }

                }

            }

        };

        task.start();

    }

    private File getLocalImagePath(String url)
    {
        File file = null;
        if (url == null)
        {
            Log.w(TAG, "url is null to get local image path");
            return file;
        }

        int n = url.lastIndexOf('/');
        if (n < 0 || n >= url.length())
        {
            Log.w(TAG, "file name extracted from url is null: " + url);
            return file;
        }

        // The file name is the text after the last slash; e.g. a/b/img_hdpi.png gives
        // img_hdpi.png.
        String filename = url.substring(n + 1);

        String path = WinResConstant.DEFAULT_IMAGE_DIR;
        if (path == null)
        {
            Log.w(TAG, "download destination path got from url is null: " + url);
            return file;
        }

        File pathFile = new File(path + poi + File.separator + tag + File.separator);
        if (!pathFile.exists())
        {
            pathFile.mkdirs();
        }

        file = new File(pathFile, filename);
        return file;
    }

    /**
     * check if the item is needed to download
     */
    private boolean isItemNeeded(String url)
    {
        boolean result = false;

        int screenWidth = WinCRMApp.screenWidth;

        // A width below 720 keeps only urls containing _hdpi, and 720 or more keeps only _xhdpi; a
        // url matching neither is dropped. _xhdpi does not contain _hdpi, so the two checks never
        // both match.
        if (screenWidth < 720 && url.contains("_hdpi"))
        {
            result = true;
        }
        else if (screenWidth >= 720 && url.contains("_xhdpi"))
        {
            result = true;
        }

        return result;
    }

}
