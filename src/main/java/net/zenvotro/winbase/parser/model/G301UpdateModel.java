/*
 * Turns the JSON text of a 301 answer into a list of ApkInFo entries, one per element of the apks
 * array, with each field copied as a string. Callers create the model, call instance once, then
 * read mApkInFos. A second call appends to the same list.
 */
package net.zenvotro.winbase.parser.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * The content of a 301 answer, the APKs on offer:
 * {"apks": [{"package", "version", "url", "force", "forcever", "dld_type", "tips"}]}.
 */
public class G301UpdateModel {

    private static final String TAG = G301UpdateModel.class.getSimpleName();

    /**
     * Filled only by instance. It stays empty when the text is null, is not JSON, or has no apks
     * array.
     */
    public ArrayList<ApkInFo> mApkInFos = new ArrayList<ApkInFo>();

    public static class ApkInFo {
        public String mPackageName;
        public String mVersion;
        public String mUrl;
        public String mForce;
        public String mForcever;
        public String mDownloadType;
        public String mTips;
    }

    /**
     * A null text (a request that failed locally) leaves the list empty.
     */
    public void instance(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONArray apks = new JSONObject(json).optJSONArray("apks");
            // A missing apks array ends the loop at once. An element that is not an object throws,
            // and the entries already added are kept.
            for (int i = 0; apks != null && i < apks.length(); i++) {
                JSONObject obj = apks.getJSONObject(i);
                ApkInFo info = new ApkInFo();
                // optString gives "" for an absent key, so every field except mForce is empty
                // rather than null when missing; mForce falls back to "0".
                info.mPackageName = obj.optString("package");
                info.mVersion = obj.optString("version");
                info.mUrl = obj.optString("url");
                info.mForce = obj.optString("force", "0");
                info.mForcever = obj.optString("forcever");
                info.mDownloadType = obj.optString("dld_type");
                info.mTips = obj.optString("tips");
                mApkInFos.add(info);
            }
        } catch (JSONException e) {
            WinLog.e(TAG, "not a 301 answer: " + e.getMessage());
        }
    }
}
