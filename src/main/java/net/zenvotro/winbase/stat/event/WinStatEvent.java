/*
 * A page, click or download event carries descriptive strings, a start and end time, a user id and
 * location text. The setters fill a live event, and the cursor constructor restores every field
 * from a row.
 */
package net.zenvotro.winbase.stat.event;

import android.database.Cursor;

import net.zenvotro.winbase.stat.db.WinStatDBColumns;

/**
 * 页面、点击和下载事件 (类型 1, 2, 5), 存于 stat_info_table, 由 433 上传.
 */
public class WinStatEvent extends WinStatBaseEvent {
    private String mDescription;
    private String mExtras;
    private String mTc;
    private String mPtc;
    private long mEventEndTime;
    private String mUserId;
    /**
     * Latitude, longitude and location description are set only by the cursor constructor, since
     * they have no setters, so a live event carries null for them.
     */
    private String mLat;
    private String mLot;
    private String mLocDes;

    /**
     * Leaves the object id null and both times 0 until the setters are called.
     */
    public WinStatEvent(int type) {
        super(type);
    }

    /**
     * Only the object id and type are given; the start time is set separately through
     * setEventStartTime.
     */
    public WinStatEvent(String objid, int type) {
        super(type);
        mObjId = objid;
    }

    /** 从 stat_info_table 的当前行还原事件 */
    public WinStatEvent(Cursor c) {
        // The type comes from the row, so one table holds all three kinds. The cursor must be on a
        // row with every column present, or the get call throws.
        super(c.getInt(c.getColumnIndex(WinStatDBColumns.STAT_EVENT_TYPE)));
        mObjId = c.getString(c.getColumnIndex(WinStatDBColumns.STAT_OBJ_STRING_ID));
        mEventStartTime = c.getLong(c.getColumnIndex(WinStatDBColumns.STAT_EVENT_START_TIME));
        mEventEndTime = c.getLong(c.getColumnIndex(WinStatDBColumns.STAT_EVENT_END_TIME));
        mDescription = c.getString(c.getColumnIndex(WinStatDBColumns.STAT_OBJ_DESP));
        mExtras = c.getString(c.getColumnIndex(WinStatDBColumns.STAT_OBJ_EXTRAS));
        mTc = c.getString(c.getColumnIndex(WinStatDBColumns.STAT_OBJ_TC));
        mPtc = c.getString(c.getColumnIndex(WinStatDBColumns.STAT_OBJ_PTC));
        mLat = c.getString(c.getColumnIndex(WinStatDBColumns.STATE_EVENT_LOC_LAT));
        mLot = c.getString(c.getColumnIndex(WinStatDBColumns.STATE_EVENT_LOC_LOT));
        mLocDes = c.getString(c.getColumnIndex(WinStatDBColumns.STATE_EVENT_LOC_DES));
        mUserId = c.getString(c.getColumnIndex(WinStatDBColumns.STATE_EVENT_USER_ID));
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /** json格式的扩展信息 */
    public String getExtras() {
        return mExtras;
    }

    public void setExtras(String extras) {
        mExtras = extras;
    }

    public String getTc() {
        return mTc;
    }

    public void setTc(String tc) {
        mTc = tc;
    }

    public String getPtc() {
        return mPtc;
    }

    public void setPtc(String ptc) {
        mPtc = ptc;
    }

    public long getEventEndTime() {
        return mEventEndTime;
    }

    public void setEventEndTime(long time) {
        mEventEndTime = time;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getLat() {
        return mLat;
    }

    public String getLot() {
        return mLot;
    }

    public String getLocDes() {
        return mLocDes;
    }
}
