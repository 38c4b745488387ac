/*
 * A crash event is built in one of two ways. It is either made live, from the zip path and crash
 * time plus the running app's version, OS release, app name and current account, or restored from
 * a database row. Both ways set the same fields, which the getters then hand to the uploader. The
 * live constructor does not fill the object id, so it stays null unless setObjId is called.
 */
package net.zenvotro.winbase.stat.event;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.stat.db.WinStatDBColumns;
import net.zenvotro.winbase.utils.UtilsApplication;

/**
 * 崩溃事件 (类型 4): 崩溃日志压缩包的路径及版本、用户信息, 存于 crash_info_table, 由 444 连同文件上传.
 */
public class WinStatCrashEvent extends WinStatBaseEvent {
    private String mAppVersion;
    private String mOsVersion;
    private String mCrashLogPath;
    private String mProject;
    private String mUserId;
    private String mUserName;

    /**
     * @param zipPath 崩溃日志压缩包
     * @param time 崩溃发生的时间
     */
    public WinStatCrashEvent(Context context, String zipPath, long time) {
        // A live event always carries type 4, while a restored one takes whatever type the row
        // holds.
        super(4);
        mEventStartTime = time;
        mCrashLogPath = zipPath;
        mAppVersion = UtilsApplication.getApplicationVersion(context);
        mOsVersion = Build.VERSION.RELEASE;
        mProject = WinBase.getAppnameString();
        // The account values describe the user logged in when the event is created, which may
        // differ from the one at crash or upload time.
        AccountHelper ah = AccountHelper.getInstance(context);
        mUserName = ah.getUserName();
        mUserId = ah.getBaid(null);
    }

    /** 从 crash_info_table 的当前行还原事件 */
    public WinStatCrashEvent(Cursor c) {
        // The cursor must sit on a row. getColumnIndex returns -1 for a missing column, and the
        // get call then throws.
        super(c.getInt(c.getColumnIndex(WinStatDBColumns.CRASH_EVENT_TYPE)));
        mObjId = c.getString(c.getColumnIndex(WinStatDBColumns.CRASH_OBJ_ID));
        mEventStartTime = c.getLong(c.getColumnIndex(WinStatDBColumns.CRASH_EVENT_TIME));
        mAppVersion = c.getString(c.getColumnIndex(WinStatDBColumns.CRASH_APP_VER));
        mOsVersion = c.getString(c.getColumnIndex(WinStatDBColumns.CRASH_OS_VER));
        mCrashLogPath = c.getString(c.getColumnIndex(WinStatDBColumns.CRASH_LOG_PATH));
        mProject = c.getString(c.getColumnIndex(WinStatDBColumns.CRASH_PROJECT));
        mUserId = c.getString(c.getColumnIndex(WinStatDBColumns.CRASH_USER_ID));
        mUserName = c.getString(c.getColumnIndex(WinStatDBColumns.CRASH_USER_NAME));
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getOSVersion() {
        return mOsVersion;
    }

    public String getCrashLogPath() {
        return mCrashLogPath;
    }

    public String getProject() {
        return mProject;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }
}
