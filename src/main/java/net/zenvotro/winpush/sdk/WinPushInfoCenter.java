/*
 * Single shared store of push settings, backed by a private SharedPreferences file. The
 * constructor caches the URI, params and contact id in fields. Each setter writes the preference,
 * updates the field and, when a value changed, notifies the registered
 * OnConnectionInfoChangedListener objects. The enable flag is read from preferences on each call.
 * Intervals, connection type and action names are fixed values.
 */
package net.zenvotro.winpush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.winlog.WinLog;

public class WinPushInfoCenter {

    private static final String TAG = WinPushInfoCenter.class.getSimpleName();

    /**
     * Listeners are called only when a value actually changes. The one-argument form carries the
     * contact id, and the two-argument form carries the URI and params.
     */
    public interface OnConnectionInfoChangedListener {
        void onChanged(String contact_id);
        void onChanged(String uri, String params);
    }

    private static final String WINPUSH_URI = "connect_uri";
    private static final String WINPUSH_PARAMS = "connect_params";
    private static final String WINPUSH_ENABLE = "winpush_enable";
    private static final String WINPUSH_CONTACT_ID = "contact_id";
    private static final String WINPUSH_PREFS_NAME = "winpush_info_prefs";

    Context mContext;
    SharedPreferences mPrefs;
    byte[] mKeepAlivePackage;
    String mConnectUri;
    String mConnectParams;
    String mContactID;
    List<OnConnectionInfoChangedListener> mConnectInfoChangedListeners;

    private static WinPushInfoCenter mCenter;

    /**
     * Lazily creates the single instance. The first caller's context supplies the application
     * context, and later contexts are ignored.
     */
    public static synchronized WinPushInfoCenter getInstance(Context context) {
        if(mCenter == null) {
            mCenter = new WinPushInfoCenter(context);
        }

        return mCenter;
    }

    private WinPushInfoCenter(Context context) {
        mContext = context.getApplicationContext();
        mConnectInfoChangedListeners = new ArrayList<OnConnectionInfoChangedListener>();

        mPrefs = mContext.getSharedPreferences(WINPUSH_PREFS_NAME, Context.MODE_PRIVATE);

        // Missing keys default to empty strings, so the cached fields start non-null.
        mConnectUri = mPrefs.getString(WINPUSH_URI, "");
        mConnectParams = mPrefs.getString(WINPUSH_PARAMS, "");
        mContactID = mPrefs.getString(WINPUSH_CONTACT_ID, "");
    }

    public int getConnectionType() {
        return WinPushConstants.WINPUSH_CONNECTTION_TYPE_WS;
    }

    public void addOnConnectionInfoChangedListener(OnConnectionInfoChangedListener listener) {
        // Duplicates are ignored, so each listener is called once per change.
        if(!mConnectInfoChangedListeners.contains(listener)) {
            mConnectInfoChangedListeners.add(listener);
        }
    }

    public void removeOnConnectionInfoChangedListener(OnConnectionInfoChangedListener listener) {
        if(mConnectInfoChangedListeners.contains(listener)){
            mConnectInfoChangedListeners.remove(listener);
        }
    }

    public String getConnectionUri() {
        return mConnectUri;
    }

    public String getConnectionParams() {
        return mConnectParams;
    }

    public String getContactID() {
        return mContactID;
    }

    public void setConnectInfo(String uri, String params) {
        // A null uri or params throws NullPointerException here. Otherwise both keys are rewritten
        // and listeners notified if either value differs, for example the same uri with new
        // params.
        if(!uri.equals(mConnectUri) || !params.equals(mConnectParams)) {
            mPrefs.edit().putString(WINPUSH_URI, uri).commit();
            mPrefs.edit().putString(WINPUSH_PARAMS, params).commit();
            mConnectUri = uri;
            mConnectParams= params;

            for (OnConnectionInfoChangedListener listener : mConnectInfoChangedListeners) {
                // A listener that throws is logged and skipped, so the remaining listeners still
                // run.
                try {
                    listener.onChanged(uri, params);
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
        }
    }

    public void setContactId(String contact_id) {
        // A null contact_id throws NullPointerException. An unchanged id writes nothing and
        // notifies no one.
        if (!contact_id.equals(mContactID)) {
            mPrefs.edit().putString(WINPUSH_CONTACT_ID, contact_id).commit();
            mContactID = contact_id;

            for (OnConnectionInfoChangedListener listener : mConnectInfoChangedListeners) {
                try {
                    listener.onChanged(contact_id);
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
        }
    }
    
    /**
     * Unlike setContactId, this does not notify listeners.
     */
    public void clearContactId() {
        mContactID = "";
        mPrefs.edit().putString(WINPUSH_CONTACT_ID, mContactID).commit();
    }

    public void setPushEnabled(boolean flag) {
        mPrefs.edit().putBoolean(WINPUSH_ENABLE, flag).commit();
    }
    
    public boolean getPushEnabledFlag() {
        // Defaults to false when the flag was never written.
        Boolean result = mPrefs.getBoolean(WINPUSH_ENABLE, false);
        return result;
    }

    /**
     * 60000 ms, one minute.
     */
    public long getKeepAliveInterval() {
        return 1000 * 60;
    }

    /**
     * 120000 ms, two minutes.
     */
    public long getMessageTimeoutInterval() {
        return 1000 * 60 * 2;
    }

    /**
     * 20000 ms; static, unlike the other intervals.
     */
    public static long getHeartBeatCheckTimerInterval() {
        return 20 * 1000;
    }

    /**
     * Returns a fresh strategy on each call, so no reconnect state is shared between callers.
     */
    public WinPushReconnectStrategy getReconnectStrategy() {
        return new WinPushReconnectStrategy();
    }


    public String getServiceStartAction() {
        // The suffix is appended with no separator, so package a.b yields a.bWINPUSH.START.
        return mContext.getPackageName() + "WINPUSH.START";
    }

    public String getServiceStopAction() {
        return mContext.getPackageName() + "WINPUSH.STOP";
    }

    public String getStateChangeBroadcastAction() {
        return mContext.getPackageName() + "WINPUSH.STATUS";
    }


}
