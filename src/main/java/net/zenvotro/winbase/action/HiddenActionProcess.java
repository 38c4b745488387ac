/*
 * Handles actions of type 400 by requesting the URL in the action's extras once and reading only
 * the status code. On failure it schedules an alarm RETRY_DELAY seconds ahead. The alarm path
 * calls retryAction, which repeats the same send on a new thread, so retries continue every five
 * minutes until a request succeeds.
 */
package net.zenvotro.winbase.action;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 隐性动作: 不打扰用户, 只向动作给出的url (extras 中的 "url") 发一次请求. 请求失败时由
 * {@link ActionAlarmManager#startHiddenActionAlarm} 定时重发, 重发经 {@link ActionReceiver} 回到
 * {@link #retryAction(String)}.
 */
public class HiddenActionProcess extends ActionProcess {
    private static final String TAG = HiddenActionProcess.class.getSimpleName();

    /** 隐性动作的类型, 登记在 assets/action_table.xml */
    public static final int TYPE_HIDDEN_ACTION = 400;

    /** 重发间隔(秒) */
    private static final long RETRY_DELAY = 5 * 60;

    /**
     * Used for both connect and read, so one attempt can block for about 60 seconds.
     */
    private static final int TIMEOUT = 30 * 1000;

    @Override
    public boolean processAction(int action, ActionItemModel item, Object param) {
        String url = item.mExtras.get(ActionConstants.EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            // Returning false lets ActionService offer the action to the next process.
            return false;
        }
        // Runs on the caller's thread. From ActionService that is its worker thread, so the
        // blocking request stays off the main thread.
        sendOrRetry(url);
        // True once the request has been tried, even if it failed and only a retry was scheduled.
        return true;
    }

    /**
     * 重发隐性动作, 在后台线程中请求
     */
    public void retryAction(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The send can block for up to a minute, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendOrRetry(url);
            }
        }).start();
    }

    private void sendOrRetry(String url) {
        if (!send(url)) {
            ActionAlarmManager.startHiddenActionAlarm(WinBase.getApplication(), RETRY_DELAY, url);
        }
    }

    private boolean send(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            WinLog.D(TAG, "hidden action " + url + " answered " + code);
            // Any 2xx or 3xx answer counts as delivered. A 404 or 500 leads to a scheduled retry.
            return code >= 200 && code < 400;
        } catch (Exception e) {
            WinLog.e(TAG, "hidden action failed: " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                // The connection is released on both success and failure.
                conn.disconnect();
            }
        }
    }

    @Override
    public int getPriority() {
        return NORMAL_PRIORITY;
    }

    @Override
    public int getType() {
        return TYPE_HIDDEN_ACTION;
    }
}
