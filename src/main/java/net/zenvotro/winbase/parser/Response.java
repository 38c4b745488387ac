/*
 * Holds one decoded backend answer as an error code and content text. doParseringNavi reads the
 * plain JSON navi answer. doParsering decrypts a typed answer with the key from NaviHelper's salt.
 * Either way, mError stays -1 whenever no usable answer is read.
 */
package net.zenvotro.winbase.parser;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * One answer of the backend (wire format: see ParserUtils). mError is 0 on success, -1 when no
 * usable answer came, else the server's code; mContent is the answer's content as text (JSON on
 * success, the message on error).
 */
public class Response {

    private static final String TAG = Response.class.getSimpleName();

    public int mError = -1;
    public String mContent;

    private final NaviHelper mNaviHelper;

    public Response(NaviHelper naviHelper) {
        mNaviHelper = naviHelper;
    }

    /**
     * The navi answer is plain JSON; it is kept whole in mContent.
     */
    public void doParseringNavi(byte[] packet) {
        if (packet == null) {
            return;
        }
        // The text is kept even when it fails to parse, but mError then stays -1.
        mContent = new String(packet, StandardCharsets.UTF_8);
        try {
            new JSONObject(mContent);
            mError = 0;
        } catch (JSONException e) {
            WinLog.e(TAG, "navi answer is no JSON: " + e.getMessage());
        }
    }

    /**
     * Decrypts a typed answer with the navi salt's key and reads its "error" and "content".
     */
    public void doParsering(byte[] packet, int type) {
        byte[] plain = null;
        // Without a salt there is no key, so answers that arrive before the navi answer always
        // stay at -1.
        if (packet != null && mNaviHelper.getSalt() != null) {
            plain = UtilsCrypto.decrypt(packet, ParserUtils.getInfoKey(mNaviHelper.getSalt()));
        }
        if (plain == null) {
            WinLog.e(TAG, "undecodable answer to " + type);
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(plain, StandardCharsets.UTF_8));
            // A JSON object content comes back as its JSON text. mError is set last, so a missing
            // "error" key keeps -1 even though the content is filled.
            mContent = json.optString("content", null);
            mError = json.getInt("error");
        } catch (JSONException e) {
            WinLog.e(TAG, "bad answer to " + type + ": " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "error: " + mError + " content: " + mContent;
    }
}
