package net.zenvotro.winbase.stat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 *  公共MBS基本Fragment， 所有的Fragment应该继承自此类.
 */
public class WinStatBaseFragment extends Fragment {

    /** 日志对象. */
    private WinLog mLogWrapper;

    /** 确认界面是否曾经调用过setPageId函数. */
    private boolean mSetPageIdCalled = false;

    /** 本页面所代表的事件信息. */
    private WinStatEvent mEvent;

    /**
     * Page statistics work like WinStatBaseActivity, without the session timer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        onViewShow();

    }

    @Override
    public void onPause() {
        super.onPause();
        onViewHide();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created in onAttach, so page setters and the log methods only work after the fragment is
        // attached.
        mLogWrapper = new WinLog();
        mEvent = new WinStatEvent(1);
    }

    /**
     * 当页面启动时, 保存开始时间
     */
    private void onViewShow() {
        // Called from onResume, so each recorded event spans one resume-to-pause period.
        mEvent.setEventStartTime(System.currentTimeMillis());
    }

    /**
     * 当页面消失时, 记录页面使用情况
     */
    private void onViewHide() {
        mEvent.setEventEndTime(System.currentTimeMillis());
        if (mSetPageIdCalled) {
            // Reports through getActivity(); onPause runs while the fragment is still attached.
            WinStatUtils.AddViewEvent(getActivity(), mEvent);
        }
    }

    /**
     * 返回TAG. <br>
     * 当前日志所在的TAG是类名<br>
     *
     * @return log tag
     */
    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Sets the page id.
     *
     * @param pageid
     *            the new page id
     */
    protected void setPageId(int pageid) {
        this.setPageId(String.valueOf(pageid));
    }

    /**
     * Sets the page id.
     *
     * @param pageid
     *            the new page id
     */
    protected void setPageId(String pageid) {
        // Unlike WinStatBaseActivity, any id, even null or empty, turns recording on, and nothing
        // turns it off.
        mSetPageIdCalled = true;
        mEvent.setObjId(pageid);
    }

    /**
     * Sets the page desp.
     *
     * @param desp
     *            the new page desp
     */
    protected void setPageDesp(String desp) {
        mEvent.setDescription(desp);
    }

    /**
     * Sets the page tc.
     *
     * @param tc
     *            the new page tc
     */
    protected void setPageTc(String tc) {
        mEvent.setTc(tc);

    }

    /**
     * Sets the page ptc.
     *
     * @param ptc
     *            the new page ptc
     */
    protected void setPagePtc(String ptc) {
        mEvent.setPtc(ptc);

    }

    /**
     * Sets the page info.
     *
     * @param pageid
     *            the pageid
     * @param tc
     *            the tc
     * @param ptc
     *            the ptc
     */
    protected void setPageInfo(String pageid, String tc, String ptc) {
        this.setPageId(pageid);
        this.setPageTc(tc);
        this.setPagePtc(ptc);
    }

    /**
     * Sets the page info.
     *
     * @param pageId
     *            the page id
     * @param tc
     *            the tc
     * @param ptc
     *            the ptc
     * @param desp
     *            the desp
     */
    protected void setPageInfo(String pageId, String tc, String ptc, String desp) {
        // Sets each field directly instead of calling the three-argument form; the result is the
        // same.
        this.setPageId(pageId);
        this.setPageTc(tc);
        this.setPagePtc(ptc);
        this.setPageDesp(desp);
    }

    /**
     * Sets the page extras.
     *
     * @param extras
     *            the new page extras
     */
    protected void setPageExtras(JSONObject extras) {
        // extras must not be null.
        mEvent.setExtras(extras.toString());
    }

    /**
     * Enable log.
     */
    protected void enableLog() {
        mLogWrapper.enableLog(true);
    }

    /**
     * Disable log.
     */
    protected void disableLog() {
        mLogWrapper.enableLog(false);
    }

    /**
     * Logd.
     *
     * @param msg
     *            the msg
     */
    protected void LOGD(String msg) {
        mLogWrapper.LOG_D(this.getClass().getSimpleName(), msg);
    }

    /**
     * Logd.
     *
     * @param msg
     *            the msg
     * @param tr            T
     */
    protected void LOGD(String msg, Throwable tr) {
        mLogWrapper.LOG_D(this.getClass().getSimpleName(), msg, tr);
    }

    /**
     * Logv.
     *
     * @param msg
     *            the msg
     */
    protected void LOGV(String msg) {
        mLogWrapper.LOG_V(this.getClass().getSimpleName(), msg);
    }

    /**
     * Logv.
     *
     * @param msg
     *            the msg
     * @param tr            T
     */
    protected void LOGV(String msg, Throwable tr) {
        mLogWrapper.LOG_V(this.getClass().getSimpleName(), msg, tr);
    }

    /**
     * Logi.
     *
     * @param msg
     *            the msg
     */
    protected void LOGI(String msg) {
        mLogWrapper.LOG_I(this.getClass().getSimpleName(), msg);
    }

    /**
     * Logi.
     *
     * @param msg
     *            the msg
     * @param tr
     *            the tr
     */
    protected void LOGI(String msg, Throwable tr) {
        mLogWrapper.LOG_I(this.getClass().getSimpleName(), msg, tr);
    }

    /**
     * Logw.
     *
     * @param msg
     *            the msg
     */
    protected void LOGW(String msg) {
        mLogWrapper.LOG_W(this.getClass().getSimpleName(), msg);
    }

    /**
     * Logw.
     *
     * @param msg
     *            the msg
     * @param tr
     *            the tr
     */
    protected void LOGW(String msg, Throwable tr) {
        mLogWrapper.LOG_W(this.getClass().getSimpleName(), msg, tr);
    }

    /**
     * Loge.
     *
     * @param msg
     *            the msg
     */
    protected void LOGE(String msg) {
        mLogWrapper.LOG_E(this.getClass().getSimpleName(), msg);
    }

    /**
     * Loge.
     *
     * @param msg
     *            the msg
     * @param tr
     *            the tr
     */
    protected void LOGE(String msg, Throwable tr) {
        mLogWrapper.LOG_E(this.getClass().getSimpleName(), msg, tr);
    }
}
