/*
 * Keeps process-wide settings in static fields that the application sets at start and the library
 * reads later. setApplication should come first, because saving and loading protocol arguments use
 * the stored Context. Protocol arguments sit in a memory cache backed by winbase_shared, so
 * getProtocolArgs can rebuild them after a process restart.
 */
package net.zenvotro.winbase;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import net.zenvotro.winbase.shared.WinBaseShared;

/**
 * Static holder of what the application hands the base library at start: its Context, the
 * resource strings sent with every request, the extra arguments of each request type and the
 * number of download threads.
 */
public class WinBase {

    private static Context sApplication;
    private static String sAppname;
    private static String sPlatform;
    private static String sSrc;
    private static String sGroup;
    /**
     * True until setUsingDefault301 changes it.
     */
    private static boolean sUsingDefault301 = true;
    /**
     * Three download threads unless the application sets another count.
     */
    private static int sMaxDownloadThread = 3;
    /**
     * Maps each request type to its extra fields. setProtocolArgs fills it directly, and
     * getProtocolArgs fills it lazily from storage.
     */
    private static HashMap<Integer, HashMap<String, String>> sProtocolArgs = new HashMap<Integer, HashMap<String, String>>();

    public static void setApplication(Context application) {
        sApplication = application;
    }

    public static Context getApplication() {
        return sApplication;
    }

    public static void setResourcesStrings(String appname, String platform, String src, String group) {
        sAppname = appname;
        sPlatform = platform;
        sSrc = src;
        sGroup = group;
    }

    public static String getAppnameString() {
        return sAppname;
    }

    public static String getPlatformString() {
        return sPlatform;
    }

    public static String getSrcString() {
        return sSrc;
    }

    public static String getGroupString() {
        return sGroup;
    }

    public static void setUsingDefault301(boolean usingDefault301) {
        sUsingDefault301 = usingDefault301;
    }

    public static void setMaxDownloadThread(int max) {
        sMaxDownloadThread = max;
    }

    public static int getMaxDownloadThread() {
        return sMaxDownloadThread;
    }

    /**
     * Extra fields merged into every request of this type (ParserUtils.setPublicInfo). They are
     * kept in winbase_shared as "&lt;type&gt;_protocol_parameter" so that they outlive the process.
     */
    public static void setProtocolArgs(int type, HashMap<String, String> args) {
        sProtocolArgs.put(type, args);
        // The storage key is the type's digits followed by KEY_PROTOCOL_PARAMETER. A null map is
        // stored as null.
        WinBaseShared.setShared(sApplication, type + WinBaseShared.KEY_PROTOCOL_PARAMETER,
                args == null ? null : new JSONObject(args).toString());
    }

    public static HashMap<String, String> getProtocolArgs(int type) {
        HashMap<String, String> args = sProtocolArgs.get(type);
        // Storage is read only on a cache miss, and only when a Context has been set.
        if (args == null && sApplication != null) {
            String saved = WinBaseShared.getShared(sApplication, type + WinBaseShared.KEY_PROTOCOL_PARAMETER);
            if (saved != null) {
                args = new HashMap<String, String>();
                try {
                    JSONObject json = new JSONObject(saved);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Every value is read back as a string.
                        args.put(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    // Stored text that is not valid JSON yields an empty map, which is cached so
                    // it is not parsed again.
                    args.clear();
                }
                sProtocolArgs.put(type, args);
            }
        }
        // Null when the type has no arguments in memory or storage. Otherwise this is the cached
        // map itself, so changes to it show up in later calls.
        return args;
    }
}
