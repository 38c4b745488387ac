/*
 * Shared fields of every statistics event. The type is fixed at construction, while the object id
 * and start time are set afterwards or read back from the database by subclasses.
 */
package net.zenvotro.winbase.stat.event;

/**
 * 统计事件基类: 对象id, 事件类型(1 页面, 2 点击, 3 错误, 4 崩溃, 5 下载)及开始时间.
 * 开始时间也是数据库中删除已上传事件的依据.
 */
public class WinStatBaseEvent {
    protected String mObjId;
    protected int mEventType;
    /**
     * Stays 0 until set, since the constructor takes only the type.
     */
    protected long mEventStartTime;

    public WinStatBaseEvent(int type) {
        mEventType = type;
    }

    public String getObjId() {
        return mObjId;
    }

    public void setObjId(String objId) {
        mObjId = objId;
    }

    public int getEventType() {
        return mEventType;
    }

    public long getEventStartTime() {
        return mEventStartTime;
    }

    public void setEventStartTime(long time) {
        mEventStartTime = time;
    }
}
