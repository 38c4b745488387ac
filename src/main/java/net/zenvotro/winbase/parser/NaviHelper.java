/*
 * Keeps, for the life of the process, the values the navi answer supplies: the salt that keys
 * every encrypted request and the query, login, upload and SMS addresses. A fresh answer is parsed
 * into a new NaviModel and swapped in whole, so readers never see a mix of old and new fields.
 * Until the first answer arrives every getter returns null, and getSyncPeriod returns 0.
 */
package net.zenvotro.winbase.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winpush.sdk.WinPushInfoCenter;

/**
 * What the navi request (type -1, the setting NAVI_ADDRESS) tells: the salt of the request key and
 * the addresses of the backend (wire format: see ParserUtils). Held for the process; every start
 * fetches it again through Anonymous.
 */
public class NaviHelper {

    private static final String TAG = NaviHelper.class.getSimpleName();

    private static NaviHelper sInstance;

    /**
     * Replaced, never edited in place, so a caller holding an earlier getNaviModel result keeps
     * the values it had.
     */
    private NaviModel mModel = new NaviModel();

    /**
     * mUrl is the navi address the values came from, null before the first navi answer.
     */
    public static class NaviModel {
        public String mUrl;
        public String mSalt;
        public String mQueryUrl;
        public String mLoginUrl;
        public String mUploadUrl;
        public String mSmsServer;
        public long mSyncPeriod;
    }

    /**
     * The context is not used. The instance is created once and shared.
     */
    public static synchronized NaviHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NaviHelper();
        }
        return sInstance;
    }

    public String getActiveNaviUrl() {
        return WinProperty.getInstance().getParameter("NAVI_ADDRESS");
    }

    /**
     * Takes the navi answer; text that is no navi JSON leaves the values as they were.
     */
    public void saveNaviModel(String naviJson) {
        try {
            JSONObject json = new JSONObject(naviJson);
            // Only salt is required. Its absence throws before mModel is replaced, while a missing
            // address reads as null.
            NaviModel model = new NaviModel();
            model.mUrl = getActiveNaviUrl();
            model.mSalt = json.getString("salt");
            model.mQueryUrl = json.optString("query", null);
            model.mLoginUrl = json.optString("login", null);
            model.mUploadUrl = json.optString("upload", null);
            model.mSmsServer = json.optString("sms", null);
            // A missing sync value gives 0.
            model.mSyncPeriod = json.optLong("sync");
            mModel = model;
            if (json.has("push")) {
                // the navi answer also names the push server's long connection (WinPushService)
                WinPushInfoCenter.getInstance(WinBase.getApplication())
                        .setConnectInfo(json.getString("push"), json.getString("pushparams"));
            }
        } catch (JSONException e) {
            WinLog.e(TAG, "bad navi answer: " + e.getMessage());
        }
    }

    public NaviModel getNaviModel() {
        return mModel;
    }

    public String getSalt() {
        return mModel.mSalt;
    }

    public String getQueryUrl() {
        return mModel.mQueryUrl;
    }

    public String getLoginUrl() {
        return mModel.mLoginUrl;
    }

    public String getUploadUrl() {
        return mModel.mUploadUrl;
    }

    public String getSmsServer() {
        return mModel.mSmsServer;
    }

    /**
     * Seconds between synchronisations, as the navi answer gives it.
     */
    public long getSyncPeriod() {
        return mModel.mSyncPeriod;
    }
}
