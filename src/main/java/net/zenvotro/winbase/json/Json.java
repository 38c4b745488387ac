package net.zenvotro.winbase.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static front over JsonMaper. Every method passes its exceptions through to the caller.
 */
public class Json {

    public static ArrayList from(JSONArray src, Class<?> type) throws Exception {
        return JsonMaper.fromJSONArray(src, type);
    }

    /**
     * Fills the fields of an object that already exists, instead of creating a new one.
     */
    public static void from(JSONObject src, Object data) throws Exception {
        JsonMaper.fromJSONObject(src, data);
    }

    public static <T> T from(String src, Class<T> type) throws Exception {
        // Malformed JSON throws here, before any mapping is done.
        JSONObject srcObj = new JSONObject(src);
        return from(srcObj, type);
    }

    public static void from(String src, Object data) throws Exception {
        JSONObject srcObj = new JSONObject(src);
        from(srcObj, data);
    }

    public static <T> T from(JSONObject srcObj, Class<T> type) throws Exception {
        return (T) JsonMaper.fromJSONObjectByClass(srcObj, type);
    }

    public static JSONArray to(List<?> data) throws Exception {
        return JsonMaper.toJSONArray(data);
    }

    public static void to(Object data, JSONObject obj) throws Exception {
        JsonMaper.toJSONObject(data, obj);
    }

    public static String to(Object data) throws Exception {
        return JsonMaper.toJSONString(data);
    }

    /**
     * Same as to(data), with output indented by indentSize.
     */
    public static String to(Object data, int indentSize) throws Exception {
        return JsonMaper.toJSONString(data, indentSize);
    }
}
