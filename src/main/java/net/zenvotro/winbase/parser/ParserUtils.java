/*
 * Builds requests in the wire format described below. The request key is the MD5 of the navi salt.
 * The public fields are merged into the caller's JSON object, and the result is encrypted, either
 * as raw bytes for POST bodies or as URL-safe Base64 for the GET info parameter. Response uses the
 * same key derivation to decrypt answers.
 */
package net.zenvotro.winbase.parser;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * Wire format between the app and its backend (the stand-in stubs/server backend.BackendServer
 * speaks exactly this):
 * - key = MD5 of the navi salt's bytes (16 bytes); cipher AES/ECB/PKCS5Padding.
 * - Navi: plain GET of the setting NAVI_ADDRESS, answered with plain JSON
 *   {"salt", "query", "login", "upload" (URLs), "sms" (SMS server), "sync" (seconds)}.
 * - Request JSON: the caller's object plus "token" (when there is one), "appname", "platform",
 *   "src", "group" and WinBase.getProtocolArgs(type); the caller's keys win.
 * - GET url?type=N&info=B, B = Base64 of AES(request JSON): URL-safe alphabet ('-', '_'),
 *   no padding, no line breaks.
 * - POST url, multipart/form-data, one part "file" holding, big-endian: type (2 bytes),
 *   n (4 bytes), AES(request JSON) (n bytes) [, m (4 bytes), AES(file) (m bytes)], possibly
 *   followed by zero bytes.
 * - Answer (HTTP 200) to GET and POST: AES of UTF-8 JSON {"error": E, "content": C}; E 0 is
 *   success with C a JSON object, else C is the message.
 */
public class ParserUtils {

    private static final String TAG = ParserUtils.class.getSimpleName();

    /**
     * URL-safe, unpadded and unwrapped, so the text can go straight into a query string without
     * escaping.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    /**
     * The salt is read as UTF-8, so the same salt always yields the same 16-byte key.
     */
    public static byte[] getInfoKey(String salt) {
        return UtilsCrypto.MD5(salt.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The request JSON: info (a JSON object's text, "{}" when null) with the public fields added.
     */
    public static String setPublicInfo(Context context, int type, String info, String token) {
        JSONObject json;
        try {
            // Text that is not a JSON object is logged and replaced by an empty object, so the
            // public fields are still sent.
            json = new JSONObject(info == null ? "{}" : info);
        } catch (JSONException e) {
            WinLog.e(TAG, "info is no JSON object: " + info);
            json = new JSONObject();
        }
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("token", token);
        fields.put("appname", WinBase.getAppnameString());
        fields.put("platform", WinBase.getPlatformString());
        fields.put("src", WinBase.getSrcString());
        fields.put("group", WinBase.getGroupString());
        // Protocol arguments are added after the common fields and override any common field with
        // the same name.
        HashMap<String, String> args = WinBase.getProtocolArgs(type);
        if (args != null) {
            fields.putAll(args);
        }
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // A key the caller already set is kept. putOpt ignores a null value, so a null
                // token leaves no token key at all.
                if (!json.has(field.getKey())) {
                    json.putOpt(field.getKey(), field.getValue());
                }
            }
        } catch (JSONException e) {
            WinLog.e(TAG, e.getMessage());
        }
        return json.toString();
    }

    public static String encryptWithBase64(String info, byte[] key) {
        return Base64.encodeToString(encryptWithoutBase64(info, key), BASE64_FLAGS);
    }

    public static byte[] encryptWithoutBase64(String info, byte[] key) {
        return UtilsCrypto.encrypt(info.getBytes(StandardCharsets.UTF_8), key);
    }
}
