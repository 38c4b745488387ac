/*
 * Reads a 390 answer into its three fields; text that is not JSON is logged and leaves them as
 * they were, which is null and 0 on a new model.
 */
package net.zenvotro.winbase.parser.model;

import org.json.JSONException;
import org.json.JSONObject;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * The content of a 390 answer, the key of an encrypted download: {"id", "len" (bytes of the
 * encrypted head), "salt"}.
 */
public class G390CryptoModel {

    private static final String TAG = G390CryptoModel.class.getSimpleName();

    public String mId;
    public int mLen;
    public String mSalt;

    public void instance(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // id and salt stay null when absent, while optInt makes a missing or non-numeric len
            // 0.
            mId = obj.optString("id", null);
            mLen = obj.optInt("len");
            mSalt = obj.optString("salt", null);
        } catch (JSONException e) {
            WinLog.e(TAG, "not a 390 answer: " + e.getMessage());
        }
    }
}
