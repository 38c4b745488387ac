/*
 * Parses one 398 list: first the category and truncate values, then every item through
 * DownloadItemModel.instance, which receives the list's category along with its own JSON object.
 * Read mCategory, mTruncate and mModels after one call to instance. Further calls append items.
 */
package net.zenvotro.winbase.parser.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * One 398 download list: {"category":..., "truncate":N, "items":[DownloadItemModel...]}. Items at
 * or below the truncate version are dropped by DownloadService.
 */
public class G398DownloadModel {

    private static final String TAG = G398DownloadModel.class.getSimpleName();

    public String mCategory = "";
    public long mTruncate;
    public ArrayList<DownloadItemModel> mModels = new ArrayList<DownloadItemModel>();

    /**
     * A null text or one that is no list leaves the model empty.
     */
    public void instance(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            mCategory = obj.optString("category");
            // optLong gives 0 when truncate is absent or not a number.
            mTruncate = obj.optLong("truncate");
            JSONArray items = obj.optJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    DownloadItemModel item = new DownloadItemModel();
                    // An element that is not an object throws here and stops the loop, so mModels
                    // keeps only the items before it.
                    item.instance(items.getJSONObject(i), mCategory);
                    mModels.add(item);
                }
            }
        } catch (JSONException e) {
            WinLog.e(TAG, "not a 398 list: " + e.getMessage());
        }
    }
}
