/*
 * Copies the token and timeout of a login answer into fields; text that is not JSON is logged and
 * changes nothing.
 */
package net.zenvotro.winbase.parser.model;

import org.json.JSONException;
import org.json.JSONObject;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * The content of a login answer (101, 102): {"token", "timeout" (seconds), ...}.
 */
public class LoginModel {

    private static final String TAG = LoginModel.class.getSimpleName();

    public String mToken;
    public String mTimeout;

    public void instance(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            mToken = obj.optString("token", null);
            // Both stay null when absent. The timeout is kept as text, so callers convert it
            // themselves.
            mTimeout = obj.optString("timeout", null);
        } catch (JSONException e) {
            WinLog.e(TAG, "not a login answer: " + e.getMessage());
        }
    }
}
