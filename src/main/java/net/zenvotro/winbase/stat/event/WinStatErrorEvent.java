/*
 * An error event is a snapshot of the device taken in the constructor. It records the cell id, the
 * last network location, GPS, connectivity, Wi-Fi, storage, memory, app and OS version, build
 * fingerprint and account. A second constructor restores the same fields from a database row, and
 * 432 reads them back through the getters to build its upload. The cell, location and storage
 * probes are each wrapped, so one failure keeps its fields at their defaults and the remaining
 * probes still run.
 */
package net.zenvotro.winbase.stat.event;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.stat.db.WinStatDBColumns;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;

/**
 * 错误事件 (类型 3): 记录发生时的设备、网络、存储和用户状态, 存于 err_info_table, 由 432 上传.
 */
public class WinStatErrorEvent extends WinStatBaseEvent {
    private static final String TAG = WinStatErrorEvent.class.getSimpleName();

    /**
     * -1 means no GSM cell id was read, for example on a CDMA network, where the location is not a
     * GsmCellLocation, or when the lookup throws.
     */
    private int mCellId = -1;
    /**
     * Stored as float, which keeps about seven significant digits of the double coordinates; both
     * stay 0 when no location was known.
     */
    private float mLat;
    private float mLon;
    private int mGpsEnabled;
    private int mInetConnected;
    /**
     * Stays "none" when there is no active network; otherwise it holds the type name reported by
     * NetworkInfo, such as "WIFI" or "MOBILE".
     */
    private String mNetworkType = "none";
    /**
     * 1 when external storage was mounted, else 0.
     */
    private int mSdEnabled;
    private long mSdFree;
    private long mSdTotal;
    private long mSysFreeMem;
    private long mSysFreeSpace;
    private String mUserAccount;
    private String mPassword;
    private int mWifiEnabled;
    private String mAppVersion;
    private String mOsVersion;
    private String mDetailInfo;

    /** 以当前设备状态创建错误事件 */
    public WinStatErrorEvent(Context context, String objid) {
        super(3);
        mObjId = objid;
        mAppVersion = UtilsApplication.getApplicationVersion(context);
        mOsVersion = Build.VERSION.RELEASE;
        // Build.FINGERPRINT identifies the exact system build and becomes the detail text.
        mDetailInfo = Build.FINGERPRINT;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The cell lookup throws SecurityException without location permission, which the
            // catch turns into a log line and the -1 default.
            if (tm.getCellLocation() instanceof GsmCellLocation) {
                mCellId = ((GsmCellLocation) tm.getCellLocation()).getCid();
            }
        } catch (Exception e) {
            WinLog.e(TAG, "no cell location: " + e.getMessage());
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The GPS flag only says whether that provider is switched on. The coordinates come
            // from the last known network fix, which may be old or missing.
            mGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
            Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null) {
                mLat = (float) loc.getLatitude();
                mLon = (float) loc.getLongitude();
            }
        } catch (Exception e) {
            WinLog.e(TAG, "no location: " + e.getMessage());
        }
        // Not inside a try, so an exception from the connectivity, Wi-Fi or memory calls escapes
        // the constructor.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            // With no active network, both values keep their defaults: 0 connected and "none".
            mInetConnected = info.isConnected() ? 1 : 0;
            mNetworkType = info.getTypeName();
        }
        // The Wi-Fi service is taken from the application context, and a null manager counts as
        // Wi-Fi off.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiEnabled = (wm != null && wm.isWifiEnabled()) ? 1 : 0;
        mSdEnabled = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 1 : 0;
        try {
            // Card sizes are read only when mounted and stay 0 otherwise. The data partition is
            // measured either way, unless the card query throws first and skips it.
            if (mSdEnabled == 1) {
                StatFs sd = new StatFs(Environment.getExternalStorageDirectory().getPath());
                mSdFree = sd.getAvailableBytes();
                mSdTotal = sd.getTotalBytes();
            }
            mSysFreeSpace = new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            WinLog.e(TAG, "no space info: " + e.getMessage());
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // availMem is the memory the system reports as available, in bytes.
        mSysFreeMem = mi.availMem;
        mUserAccount = AccountHelper.getInstance(context).getUserName();
        // 登录用户的密码摘要, 与会话锁所用的相同
        try {
            JSONArray users = new JSONArray(context.getSharedPreferences("personalInfo", 0)
                    .getString("user_info", "[]"));
            if (users.length() > 0) {
                mPassword = users.getJSONObject(0).optString("password", null);
            }
        } catch (Exception e) {
            WinLog.e(TAG, e.getMessage());
        }
    }

    /** 从 err_info_table 的当前行还原事件 */
    public WinStatErrorEvent(Cursor c) {
        // The cursor must sit on a row. A missing column makes getColumnIndex return -1 and the
        // get call throw.
        super(c.getInt(c.getColumnIndex(WinStatDBColumns.ERR_EVENT_TYPE)));
        mObjId = c.getString(c.getColumnIndex(WinStatDBColumns.ERR_OBJ_ID));
        mEventStartTime = c.getLong(c.getColumnIndex(WinStatDBColumns.ERR_EVENT_TIME));
        mCellId = c.getInt(c.getColumnIndex(WinStatDBColumns.ERR_CELL_ID));
        mLat = c.getFloat(c.getColumnIndex(WinStatDBColumns.ERR_CLAT));
        mLon = c.getFloat(c.getColumnIndex(WinStatDBColumns.ERR_CLON));
        mGpsEnabled = c.getInt(c.getColumnIndex(WinStatDBColumns.ERR_GPS_ENABLED));
        mInetConnected = c.getInt(c.getColumnIndex(WinStatDBColumns.ERR_INET_CONNECTED));
        mNetworkType = c.getString(c.getColumnIndex(WinStatDBColumns.ERR_NETWORK_TYPE));
        mSdEnabled = c.getInt(c.getColumnIndex(WinStatDBColumns.ERR_SD_ENABLED));
        mSdFree = c.getLong(c.getColumnIndex(WinStatDBColumns.ERR_SD_FREE_SPS));
        mSdTotal = c.getLong(c.getColumnIndex(WinStatDBColumns.ERR_SD_TOTAL_SPS));
        mSysFreeMem = c.getLong(c.getColumnIndex(WinStatDBColumns.ERR_SYS_FREE_MEM));
        mSysFreeSpace = c.getLong(c.getColumnIndex(WinStatDBColumns.ERR_SYS_FREE_SPS));
        mUserAccount = c.getString(c.getColumnIndex(WinStatDBColumns.ERR_USER_ACCOUNT));
        mPassword = c.getString(c.getColumnIndex(WinStatDBColumns.ERR_USER_PWD));
        mWifiEnabled = c.getInt(c.getColumnIndex(WinStatDBColumns.ERR_WIFI_ENABLED));
        mAppVersion = c.getString(c.getColumnIndex(WinStatDBColumns.ERR_APP_VER));
        mOsVersion = c.getString(c.getColumnIndex(WinStatDBColumns.ERR_OS_VER));
        mDetailInfo = c.getString(c.getColumnIndex(WinStatDBColumns.ERR_DETAIL_INFO));
    }

    public int getCellID() {
        return mCellId;
    }

    public float getCurrentLat() {
        return mLat;
    }

    public float getCurrentLon() {
        return mLon;
    }

    public int getGPSEnabled() {
        return mGpsEnabled;
    }

    public int getInternetConnected() {
        return mInetConnected;
    }

    public String getNetWorkType() {
        return mNetworkType;
    }

    /**
     * Returns the 1 or 0 mounted flag, not an Environment state string.
     */
    public int getExternalStorageState() {
        return mSdEnabled;
    }

    public long getSdcardFreeSpace() {
        return mSdFree;
    }

    public long getSdcardTotoalSpace() {
        return mSdTotal;
    }

    public long getSystemFreeMemory() {
        return mSysFreeMem;
    }

    public long getSystemFreeSpace() {
        return mSysFreeSpace;
    }

    public String getUserAccount() {
        return mUserAccount;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getWifiEnabled() {
        return mWifiEnabled;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getOSVersion() {
        return mOsVersion;
    }

    public String getDetailInfo() {
        return mDetailInfo;
    }
}
