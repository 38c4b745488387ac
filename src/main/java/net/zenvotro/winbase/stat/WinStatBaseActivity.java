/*
 * Base activity that adds a shared inactivity lock, foreground tracking and page-view statistics.
 * A static main-looper handler holds at most one pending timeout. It is re-armed for 600000 ms on
 * each resume without a recorded timeout and on each touch that reaches onTouchEvent. When it
 * fires with LOGOUT_SESSION set to "1" and user info stored, it records a timeout flag in shared
 * preferences and, if the app is running, shows a password dialog. While that flag is set, each
 * onResume shows the dialog instead of re-arming. Each instance registers with
 * WinStatBaseActivityManager, times its WinStatEvent between resume and pause, and broadcasts
 * ACTION_APPLICATION_QUIT when the last activity is destroyed.
 */
package net.zenvotro.winbase.stat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import net.zenvotro.winbase.R;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.WinBaseRes;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity基类，所有待公开activity应该继承此类.
 */
public class WinStatBaseActivity extends Activity {

    /** LOG标签  */
    private static final String TAG = WinStatBaseActivity.class.getSimpleName();

    /** APP退出时广播时发出的Action， 其他组件监听此Acton可完成相应的处理. */
    public static final String ACTION_APPLICATION_QUIT = 
            WinBase.getApplication().getPackageName() + ".APPLICATION_QUIT";

    /** 会话超时消息，定义一个session超时时间.  */
    private static final int SESSION_TIMEOUT = 34888;

    /** 会话超时时间. */
    private static long SESSION_TIME = 600000L;

    /** 会话超时标志位存储到sharedpreference中所用的key.*/
    private static final String SHARED_SESSION_TIMEOUT = "shared_session_timeout";

    /** 最大重试 .*/
    private static final int MAX_RETRY = 5;

    /** 重试计数. */
    private static int sRetryTime = 0;

    /** the alert dialog for session time out. */
    private static AlertDialog sAlertDialog;

    /** 会话超时的handler，如果超时时间到，则发出会话超时消息. */
    private static final Handler sSessionHandler = new Handler(Looper
            .getMainLooper(),
            new Handler.Callback() {

                // Runs on the main looper when the delayed message arrives; any other what value
                // falls to the default branch. Returning false lets the Handler's own
                // handleMessage run afterwards, and this plain Handler adds nothing there.
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                    case SESSION_TIMEOUT:

                        // Here this is the anonymous Callback, not an activity, so the tag does
                        // not come from any activity class.
                        WinLog.D(this.getClass().getSimpleName(), "session time out");
                        // 判断用户是否登录过
                        String pri = WinBase.getApplication()
                                .getSharedPreferences("personalInfo", 0)
                                .getString("user_info", "");
                        // The dialog path needs both the LOGOUT_SESSION property equal to "1"
                        // (default "0", so off when unset) and a non-empty user_info in the
                        // personalInfo preferences. Otherwise the timeout passes with no effect,
                        // and nothing re-arms the timer until a resume or a touch does.
                        if ("1".equals(WinProperty.getInstance().getParameter(
                                "LOGOUT_SESSION", "0")) && !TextUtils.isEmpty(pri)) {
                            // The dialog appears only when UtilsApplication reports the app as
                            // running, but the flag below is written either way. A backgrounded
                            // app therefore shows the dialog at its next onResume.
                            if (UtilsApplication.appIsRunning(WinBase
                                    .getApplication())) {
                                showSessionTODialog();
                            }
                            // 通知应用会话超时
                            WinBaseShared.setShared(WinBase.getApplication(),
                                    SHARED_SESSION_TIMEOUT, true);

                        }
                        break;
                    default:
                        break;
                    }
                    return false;
                }
            });


    /**
     * 重置session超时
     */
    private static void resetSessionTimeoutFlag() {
        // Called after a successful unlock, when no password is stored, and from the exit button
        // of the limit notice. It clears the persisted flag, so onResume re-arms instead of
        // showing the dialog, sets the retry count back to 0 and schedules a fresh timeout 600000
        // ms ahead.
        WinBaseShared.setShared(WinBase.getApplication(),
                SHARED_SESSION_TIMEOUT, false);
        sRetryTime = 0;
        // Removing first keeps at most one timeout queued; each sendMessageDelayed call would
        // otherwise add another pending message.
        sSessionHandler.removeMessages(SESSION_TIMEOUT);
        sSessionHandler.sendMessageDelayed(
                sSessionHandler.obtainMessage(SESSION_TIMEOUT),
                SESSION_TIME);
    }

    /**
     * 显示会话超时对话框.
     */
    private static void showSessionTODialog() {

        // 弹出会话超时页面
        final EditText inputEDT = new EditText(WinBase.getApplication());
        // The EditText and the builder use the application context, not an activity, so the dialog
        // is tied to no single screen; its window is set to the system alert type before it is
        // shown. Input is masked as a password.
        inputEDT.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputEDT.setTextSize(18);
        inputEDT.setFocusable(true);
        inputEDT.setHint(WinBaseRes.string.input_password());

        AlertDialog.Builder alb = new AlertDialog.Builder(WinBase
                .getApplication());
        // Not cancelable and with only a positive button, so pressing that button is the only way
        // to close the dialog.
        alb.setCancelable(false);
        alb.setTitle(WinBaseRes.string.reminder_time_out());
        alb.setView(inputEDT);
        alb.setPositiveButton(WinBaseRes.string.activate_app(),
                new OnClickListener() {

                    // Handles one attempt: the typed text is trimmed, hashed with
                    // UtilsCrypto.hashString and compared with the password field of the first
                    // object in the stored user_info JSON array.
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // Counts every press of the button. It is static, so it spans repeated
                        // dialogs, and it goes back to 0 on unlock or in the limit branch.
                        sRetryTime += 1;

                        // Surrounding spaces are dropped before hashing, so " abc " and "abc"
                        // produce the same hash.
                        String psc =
                                inputEDT.getEditableText().toString()
                                .trim();

                        // Read at click time rather than taken from the timeout, so a change to
                        // user_info made after the dialog opened is used.
                        String pri = WinBase.getApplication()
                                .getSharedPreferences("personalInfo", 0)
                                .getString("user_info", "");

                        // If user_info does not parse as a JSON array, the JSONException is only
                        // logged. The dialog still closes below, the flag stays set, the timer
                        // stays unarmed and the retry count keeps this press.
                        try {
                            JSONArray jsa = new JSONArray(pri);
                            // An empty array has no password to check, so it unlocks through
                            // resetSessionTimeoutFlag.
                            if (jsa != null && jsa.length() > 0) {
                                String psw =
                                        jsa.getJSONObject(0).optString(
                                                "password");
                                // optString without a default gives an empty string for a missing
                                // key, so a missing or empty password also unlocks without
                                // checking the input.
                                if (!TextUtils.isEmpty(psw)) {
                                    // Both sides are lower-cased, so the comparison ignores letter
                                    // case; for example "AB12" matches "ab12".
                                    if (UtilsCrypto.hashString(
                                            psc).toLowerCase().equals(
                                            psw.toLowerCase())) {
                                        resetSessionTimeoutFlag();
                                    } else {
                                        // On a wrong password a separate non-cancelable
                                        // system-alert notice reports the result; its button
                                        // depends on how many tries remain.
                                        AlertDialog.Builder alb =
                                                new AlertDialog.Builder(
                                                        WinBase.getApplication());
                                        alb.setCancelable(false);
                                        // remain is 5 minus the count after this press's
                                        // increment. The first wrong press gives 4, the fourth
                                        // gives 1, and the fifth gives 0, which takes the limit
                                        // branch.
                                        int remain =
                                                MAX_RETRY
                                                - sRetryTime;
                                        if (remain > 0) {
                                            alb.setMessage(
                                                    R.string.password_error_pls_input_repeat);
                                            alb.setPositiveButton(
                                                    WinBaseRes.string.activate_app(), 
                                                    new OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            // Opens a fresh password dialog for the next try;
                                                            // sRetryTime is not reset, so the count carries over
                                                            // to it.
                                                            showSessionTODialog();
                                                            dialog.dismiss();
                                                        }
                                                    });
                                        } else {
                                            // The count returns to 0 as soon as the limit is
                                            // reached, before the user presses exit.
                                            sRetryTime = 0;
                                            alb.setMessage(R.string.password_continually_wrong_input_five);
                                            alb.setPositiveButton(
                                                    WinBaseRes.string.exsit_app(),
                                                    new OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which)
                                                        {
                                                            // Exit sends a broadcast with
                                                            // WinBaseConstant.getLogoutAction() for other
                                                            // components to handle, then clears the flag and
                                                            // restarts the timer so the lock does not return at
                                                            // the next resume.
                                                            dialog.dismiss();
                                                            Intent intent = new Intent();
                                                            intent.setAction(WinBaseConstant.getLogoutAction());
                                                            WinBase.getApplication().sendBroadcast(intent);
                                                            resetSessionTimeoutFlag();
                                                        }
                                                    });
                                        }
                                        // Shown as a system alert like the password dialog,
                                        // because this builder also uses the application context.
                                        AlertDialog d = alb.create();
                                        d.getWindow().setType(
                                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                        d.show();
                                    }
                                } else {
                                    resetSessionTimeoutFlag();
                                }
                            } else {
                                resetSessionTimeoutFlag();
                            }
                        } catch (JSONException e) {
                            WinLog.e(TAG, e.getMessage());
                        }
                        // Reached after an unlock, a wrong password or a JSON error, so the
                        // password dialog closes after each of these presses; another try comes
                        // only from the notice's button.
                        dialog.dismiss();
                    }
                });

        // Only one password dialog is kept in sAlertDialog. A new call from a resume, the timeout
        // or a retry first dismisses one still on screen, so repeated triggers do not stack
        // dialogs.
        if (sAlertDialog != null && sAlertDialog.isShowing()) {
            sAlertDialog.dismiss();
        }
        sAlertDialog = alb.create();
        sAlertDialog
        .getWindow()
        .setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        sAlertDialog.show();
    }

    /**
     * 应用从后台回到前台时的回调.
     */
    private  Runnable mUserSwitched;

    /**
     * 覆盖在前台的其他应用退出时的回调.
     */
    private  Runnable mCoverAppExited;

    /**
     * 供子类定义在相关事件发生后的回调方法.
     * @param userSwitched 页面切换的回调
     * @param coverExited 后台应用覆盖到前台的回调
     */
    protected void addOnBackToTop(Runnable userSwitched, Runnable coverExited) {
        // Stores the callbacks that onResume may run; passing null turns either one off.
        mUserSwitched = userSwitched;
        mCoverAppExited = coverExited;
    }

    /**
     * 判断某一应用是否正在运行.
     *
     * @param context            上下文信息
     * @return true 表示正在运行，false表示没有运行
     */
    public boolean appIsRunning(Context context) {

        // Compares the package of the top activity in the most recent running task, as reported by
        // getRunningTasks(1), with this context's package. true means this app is in front.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo topTask = taskInfo.get(0);
        String packageName = topTask.topActivity.getPackageName();
        return context.getPackageName().equals(packageName);
    }

    /** 日志对象. */
    private WinLog mLogWrapper;

    /** 确认界面是否曾经调用过setPageId函数. */
    private boolean mSetPageIdCalled = false;

    /**
     * 状态变量：用来记录上一次执行onPause()时应用是否在前台
     */
    private boolean mAppIsRunningWhenPause = true;

    /**
     * 状态变量：用来记录最近的一次执行onResume()时应用是否在前台
     */
    private boolean mAppIsRunningWhenResume = true;

    /**
     * 记录再上一次执行onResume()时应用是否在前台
     */
    private boolean mAppIsRunningWhenResumePre = true;

    /** 本页面所代表的事件信息. */
    private WinStatEvent mEvent;

    /**
     * 在创建的时候，将自己加入到WinStatBaseActivityManager以便管理.
     *
     * @param savedInstanceState
     *            the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The log wrapper and the event are set before super.onCreate, so subclass code that runs
        // after it can use the LOG and setPage methods. The event is built with 1 as its argument.
        mLogWrapper = new WinLog();
        mEvent = new WinStatEvent(1);
        super.onCreate(savedInstanceState);
        // Registering lets onDestroy count live activities through WinStatBaseActivityManager.
        addActivity(this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LOGD("touch event, restart session timer");

        // A touch that reaches the activity restarts the shared timer the same way
        // resetSessionTimeoutFlag does. It does not clear the timeout flag or the retry count.
        sSessionHandler.removeMessages(SESSION_TIMEOUT);
        sSessionHandler.sendMessageDelayed(
                sSessionHandler.obtainMessage(SESSION_TIMEOUT),
                SESSION_TIME);

        // The superclass result is returned unchanged, so restarting the timer does not change
        // whether the touch counts as handled.
        return super.onTouchEvent(event);
    }

    /**
     * 添加一个Activity.
     *
     * @param activity
     *            要添加的Activity
     */
    private void addActivity(Activity activity) {
        WinStatBaseActivityManager.addActivity(activity);
    }

    /**
     * 移除一个Activity.
     *
     * @param activity
     *            要移除的Activity
     */
    private void removeActivity(Activity activity) {
        WinStatBaseActivityManager.removeActivity(activity);
    }

    /**
     * 完全退出应用
     */
    public void exitAPP() {
        // Delegates to WinStatBaseActivityManager, which decides which activities are closed.
        WinStatBaseActivityManager.exitAPP();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // If a timeout was recorded while this page was away, the dialog is shown and the timer is
        // not re-armed here. Otherwise each resumed page restarts the 600000 ms countdown.
        if (WinBaseShared.getBooleanShared(getApplicationContext(),
                SHARED_SESSION_TIMEOUT, false)) {

            showSessionTODialog();

        } else {
            LOGD("new page, restart the session timer");
            sSessionHandler.removeMessages(SESSION_TIMEOUT);
            sSessionHandler
            .sendMessageDelayed(
                    sSessionHandler
                    .obtainMessage(SESSION_TIMEOUT),
                    SESSION_TIME);
        }

        // Shifts the foreground history: the previous resume's reading is kept before this one is
        // taken.
        mAppIsRunningWhenResumePre = mAppIsRunningWhenResume;
        mAppIsRunningWhenResume = appIsRunning(this);
        // Restamps the start time of the reused event before any callback runs.
        onViewShow();
        // Callbacks run only when the app was not in front at the last onPause. With pause false,
        // resume true and the previous resume true, mUserSwitched runs. With resume false,
        // mCoverAppExited runs. All three flags start true, so the first resume after creation
        // runs neither callback.
        if (!mAppIsRunningWhenPause) {
            if (mAppIsRunningWhenResume && mUserSwitched != null && mAppIsRunningWhenResumePre) {
                mUserSwitched.run();
            }
            if (!mAppIsRunningWhenResume && mCoverAppExited != null) {

                mCoverAppExited.run();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Sampled after super.onPause; this value decides whether the next onResume runs a
        // callback.
        mAppIsRunningWhenPause = appIsRunning(this);

        // Stamps the end time and reports the event if a page id is set.
        onViewHide();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The manager still counts this activity here because removeActivity runs after this
        // check, so a count of 1 or less means it is the last one.
        if (sSessionHandler != null && WinStatBaseActivityManager.getActivitiesNum() <= 1) {
            // The handler is static, so the pending timeout is cancelled only when the last
            // activity is destroyed. The next resume or unconsumed touch starts it again.
            sSessionHandler.removeCallbacksAndMessages(null);
        }

        removeActivity(this);

        // Counted again after removal: 0 means no registered activity is left, so
        // ACTION_APPLICATION_QUIT (the package name plus ".APPLICATION_QUIT") is broadcast.
        int num = WinStatBaseActivityManager.getActivitiesNum();

        if (num == 0) {
            Intent intent = new Intent();
            intent.setAction(ACTION_APPLICATION_QUIT);
            sendBroadcast(intent);
        }
    }

    /**
     * 当页面启动时, 保存开始时间
     */
    private void onViewShow() {
        // The same event object is reused, so each resume overwrites its start time and each
        // visible period gets its own span.
        mEvent.setEventStartTime(System.currentTimeMillis());
    }

    /**
     * 当页面消失时, 记录页面使用情况
     */
    private void onViewHide() {
        // The end time is stamped on each pause, but the event goes to WinStatUtils.AddViewEvent
        // only when the latest setPageId had a non-empty id. Pages without an id are timed but not
        // reported.
        mEvent.setEventEndTime(System.currentTimeMillis());
        if (mSetPageIdCalled) {
            WinStatUtils.AddViewEvent(this, mEvent);
        }
    }

    /**
     * 返回TAG. <br>
     * 当前日志所在的TAG是类名<br>
     *
     * @return log tag
     */
    protected String getLogTag() {
        // Resolved at runtime, so a subclass gets its own simple class name.
        return this.getClass().getSimpleName();
    }

    /**
     * 设置页面Id.
     *
     * @deprecated
     * @param pageid
     *            pageid
     */
    @Deprecated
    protected void setPageId(int pageid) {
        // The int is converted with String.valueOf, so 12 becomes "12", and then goes through the
        // string overload's empty check.
        this.setPageId(String.valueOf(pageid));
    }

    /**
     * 设置页面ID.
     *
     * @param pageid
     *            页面ID
     */
    public void setPageId(String pageid) {
        // The flag follows the latest call, so a later null or empty id turns reporting off again,
        // while the id is still stored on the event.
        if (!TextUtils.isEmpty(pageid)) {
            mSetPageIdCalled = true;
        } else {
            mSetPageIdCalled = false;
        }
        mEvent.setObjId(pageid);
    }

    /**
     * 设置页面加载时的额外参数.
     *
     * @param extras
     *            额外参数
     */
    protected void setPageExtras(JSONObject extras) {
        // A null extras throws NullPointerException; otherwise its JSON text is stored on the
        // event.
        mEvent.setExtras(extras.toString());
    }

    /**
     * 设置页面描述.
     *
     * @param desp
     *            页面描述
     */
    protected void setPageDesp(String desp) {
        mEvent.setDescription(desp);
    }

    /**
     * 设置TC.
     *
     * @param tc
     *            TC
     */
    protected void setPageTc(String tc) {
        mEvent.setTc(tc);
    }

    /**
     * 设置PTC.
     *
     * @param ptc
     *            PTC
     */
    protected void setPagePtc(String ptc) {
        mEvent.setPtc(ptc);
    }

    /**
     * 设置页面PageId，Tc, Ptc信息.
     *
     * @param pageid
     *            页面ID
     * @param tc
     *            TC
     * @param ptc
     *            PTC
     */
    protected void setPageInfo(String pageid, String tc, String ptc) {
        // setPageId's empty check alone decides whether the page is reported; tc and ptc are
        // stored either way.
        this.setPageId(pageid);
        this.setPageTc(tc);
        this.setPagePtc(ptc);
    }

    /**
     * 设置页面PageId，Tc, Ptc信息和页面描述desp.
     *
     * @param pageid
     *            页面ID
     * @param tc
     *            TC
     * @param ptc
     *            PTC
     * @param desp
     *            页面描述
     */
    protected void setPageInfo(String pageid, String tc, String ptc, String desp) {
        this.setPageInfo(pageid, tc, ptc);
        this.setPageDesp(desp);
    }

    /**
     * 开启日志.
     */
    protected void enableLog() {
        // Switches logging on this instance's WinLog, which every LOG helper below writes through.
        mLogWrapper.enableLog(true);
    }

    /**
     * 关闭日志.
     */
    protected void disableLog() {
        mLogWrapper.enableLog(false);
    }

    /**
     * 页面日志-debug.
     *
     * @param msg
     *            the msg
     */
    protected void LOGD(String msg) {
        // Each LOG helper tags messages with the runtime class's simple name, the same value
        // getLogTag returns.
        mLogWrapper.LOG_D(this.getClass().getSimpleName(), msg);
    }

    /**
     * LOGD.
     *
     * @param msg
     *            the msg
     * @param tr
     *            the tr
     */
    protected void LOGD(String msg, Throwable tr) {
        mLogWrapper.LOG_D(this.getClass().getSimpleName(), msg, tr);
    }

    /**
     * LOGV.
     *
     * @param msg
     *            the msg
     */
    protected void LOGV(String msg) {
        mLogWrapper.LOG_V(this.getClass().getSimpleName(), msg);
    }

    /**
     * LOGV.
     *
     * @param msg
     *            the msg
     * @param tr
     *            the tr
     */
    protected void LOGV(String msg, Throwable tr) {
        mLogWrapper.LOG_V(this.getClass().getSimpleName(), msg, tr);
    }

    /**
     * LOGI.
     *
     * @param msg
     *            the msg
     */
    protected void LOGI(String msg) {
        mLogWrapper.LOG_I(this.getClass().getSimpleName(), msg);
    }

    /**
     * LOGI.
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
     * LOGW.
     *
     * @param msg
     *            the msg
     */
    protected void LOGW(String msg) {
        mLogWrapper.LOG_W(this.getClass().getSimpleName(), msg);
    }

    /**
     * LOGW.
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
     * LOGE.
     *
     * @param msg
     *            the msg
     */
    protected void LOGE(String msg) {
        mLogWrapper.LOG_E(this.getClass().getSimpleName(), msg);
    }

    /**
     * LOGE.
     *
     * @param msg
     *            the msg
     * @param tr
     *            the tr
     */
    protected void LOGE(String msg, Throwable tr) {
        mLogWrapper.LOG_E(this.getClass().getSimpleName(), msg, tr);
    }

    /**
     * 对指定的viewId设置点击监听 .
     *
     * @param viewid            要设置的view 的id
     * @param listener            监听器
     */
    protected void setOnClickListener(int viewid,
            View.OnClickListener listener) {
        // If the id is not in the current layout, findViewById returns null and this call throws
        // NullPointerException; enable, disable, setText and setViewVisibility behave the same
        // way.
        findViewById(viewid).setOnClickListener(listener);
    }

    /**
     * 激活viewid指定的组件.
     *
     * @param viewid the viewid
     */
    protected void enable(final int viewid) {
        findViewById(viewid).setEnabled(true);
    }

    /**
     * 禁用viewid指定的组件.
     *
     * @param viewid the viewid
     */
    protected void disable(final int viewid) {
        findViewById(viewid).setEnabled(false);
    }

    /**
     * 获取控件的text值.
     *
     * @param textViewid
     *            the text viewid
     * @return viewText
     */
    protected String getViewText(int textViewid) {
        // The cast needs the view to be a TextView or a subclass of it; any other view throws
        // ClassCastException.
        TextView tv = (TextView) findViewById(textViewid);
        return tv.getText().toString();
    }

    /**
     * 设置指定ID的TextView的文本属性
     * @param textViewid TextView的ID
     * @param text 设置的文本
     */
    protected void setText(int textViewid, String text) {
        TextView tv = (TextView) findViewById(textViewid);
        tv.setText(text);
    }

    /**
     * Sets the text.
     *
     * @param textViewid
     *            the text viewid
     * @param resStringId
     *            the res string id
     */
    protected void setText(int textViewid, int resStringId) {
        // Resolves the string resource and then uses the String overload.
        setText(textViewid, getString(resStringId));
    }

    /**
     * Sets the view visibility.
     *
     * @param viewId
     *            the view id
     * @param visibility
     *            the visibility
     */
    protected void setViewVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
    }

    /**
     * 设置用户的ID
     * @param userId 用户的ID
     */
    protected void setUserId(String userId) {
        // The user id goes on the same event that onViewHide reports.
        mEvent.setUserId(userId);
    }
}
