/*
 * Schedules and cancels AlarmManager broadcasts for timed downloads. startDownloadAlarm builds a
 * broadcast Intent whose data URI encodes the url plus the enable and refire flags.
 * stopDownloadAlarm rebuilds the same URI so its PendingIntent matches the scheduled one and can
 * be cancelled. Both calls must therefore get the same url, enable and refire values.
 */
package net.zenvotro.winbase.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 定时器相关操作类
 *
 */
public class DownloadAlarmManager {

    /**TAG*/
    private static final String TAG = DownloadAlarmManager.class.getSimpleName();

    /**24小时*/
    private static final long TWENTY_FOUR_HOURS = AlarmManager.INTERVAL_DAY;

    /**
     * 设置定时器
     *
     * @param ctx
     * @param action
     */
    public static void startDownloadAlarm(Context ctx, String action, long time, String url, boolean enable, boolean refire) {
        // Only the timed-download action is scheduled; a null or any other action makes this call
        // a no-op.
        if (action != null && DownloadConstants.getTimeDownloadAction().equals(action)) {
            WinLog.D(TAG, "start alarm: " + action + " at: " + UtilsDate.getyyyyMMddHHmmss(time) + " with url: " + url + " enable: " + enable + " refire:" + refire);

            Intent intent = new Intent(action);
            // Intent matching compares data, so appending the flags makes each (url, enable,
            // refire) combination a separate PendingIntent: a url u with enable true and refire
            // false becomes u/true/false.
            Uri d = Uri.parse(url);
            d = Uri.withAppendedPath(d, String.valueOf(enable));
            d = Uri.withAppendedPath(d, String.valueOf(refire));

            intent.setData(d);
            intent.putExtra(DownloadConstants.EXTRA_DOWNLOAD_URL, url);
            intent.putExtra(DownloadConstants.EXTRA_ENABLE, enable);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending alarm instead of
            // keeping the old ones.
            PendingIntent pintent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (true == refire) {
                // 设置循环发射闹钟，每隔24小时触发一次
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, time, TWENTY_FOUR_HOURS, pintent);
            } else {
                // 设置一次性闹钟
                alarm.set(AlarmManager.RTC_WAKEUP, time, pintent);
            }
        }
    }

    /**
     * 停止定时器
     *
     * @param ctx
     * @param action
     */
    public static void stopDownloadAlarm(Context ctx, String action, String url, boolean enable, boolean refire) {
        // Unlike start, this accepts any non-null action. The extras are left out because extras
        // play no part in PendingIntent matching.
        if (action != null) {
            Intent intent = new Intent(action);
            Uri d = Uri.parse(url);
            d = Uri.withAppendedPath(d, String.valueOf(enable));
            d = Uri.withAppendedPath(d, String.valueOf(refire));
            intent.setData(d);

            PendingIntent pintent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
            AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pintent);
        }
    }
}
