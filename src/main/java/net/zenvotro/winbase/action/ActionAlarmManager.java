/*
 * Schedules broadcasts that later drive action processing, either through AlarmManager or by
 * broadcasting at once when no delay applies. Each action alarm is told apart by a MIME type built
 * from the item's hash, so a new schedule or stopActionAlarm replaces or cancels the pending alarm
 * for that hash. Items whose time has passed are not scheduled. Instead their database row is
 * deleted or its exe count is raised, which keeps them out of the recovery query in
 * ActionReceiver.
 */
package net.zenvotro.winbase.action;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Random;

import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 动作-闹钟管理类。
 * 通过广播方式，与{@link ActionReceiver}对接。获取数据详情返回{@link ActionService}
 *
 */
public class ActionAlarmManager {
	private static final String TAG = ActionAlarmManager.class.getSimpleName();

	public static final String MIMETYPE = "action/";

	/**
	 * 开启隐藏动作指定时间后的闹钟。进行重发。
	 * @param context
	 * @param delay 闹钟时间
	 * @param url 指定的url
	 */
	public static void startHiddenActionAlarm(Context context, long delay, String url) {

		Intent intent = new Intent(ActionConstants.getActionForHiddenAction());
        intent.putExtra(ActionConstants.EXTRA_URL, url);
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pintent);

		// delay counts seconds, so 30 fires 30000 ms from now; 0 broadcasts immediately instead of
		// setting an alarm.
		if (0 != delay) {
			alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ delay * 1000, pintent);
		}
		else {
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 开启所有动作的闹钟入口。通过设置时间来触发广播。
	 * @param context 上下文
	 * @param action 动作类型，这里规范为广播触发！
	 * @param item {@link ActionItemModel}
	 */
	public static void startActionAlarm(Context context, int action,
			ActionItemModel item) {

		if (item != null) {
			boolean isStartAlarm = true;
			Intent intent = new Intent(ActionConstants.getActionForAction());
			// The type makes intents for different hashes differ under Intent.filterEquals, so
			// each hash gets its own PendingIntent even though the request code is always 0.
			intent.setType(MIMETYPE + item.mHashCode);
			intent.putExtra("action", action);
			intent.putExtra("type", item.mType);
			intent.putExtra("actionId", item.mActionId);
			intent.putExtra("hash", item.mHashCode);

			PendingIntent pintent = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pintent);

			// Default trigger is now plus mDelay seconds; the branches below may replace it with
			// an absolute time.
			long delay = System.currentTimeMillis() + item.mDelay * 1000;
			String strTime = item.mExtras.get("time");
			if (!TextUtils.isEmpty(strTime)) {
				long time = UtilsDate.getLongFromyyyyMMddHHmmss(strTime);
				// A fixed time more than 15 seconds in the past counts as expired.
				if (time < System.currentTimeMillis() - 15000L) {
					isStartAlarm = false;
				} else {
					// 离散值偏移，[0 - 2*fac]
					String strMSFac = item.mExtras.get("distfac");
					if (TextUtils.isEmpty(strMSFac)) {
						strMSFac = "0";
					}
					long dinfac = Long.valueOf(strMSFac);
					Random rd = new Random();
					rd.setSeed(System.currentTimeMillis());
					int x = Math.abs(rd.nextInt(1000));
					// x lies in 0..999, so offset spans about 0 to 2*distfac seconds and the
					// trigger lands within about distfac seconds either side of time. With distfac
					// 10, x 0 gives time-10000 ms, x 499 gives time, and x 999 gives time+10020
					// ms.
					long offset = 1000L * dinfac * x / 499L;
					delay = time + offset - 1000 * dinfac;
					item.mDelay = delay;
				}
			} else {
				if (!TextUtils.isEmpty(item.mStartTime)) {
					long ltime = UtilsDate.getLongFromyyyyMMddHHmmss(item.mStartTime);
					if (ltime - System.currentTimeMillis() <= 0) {
						isStartAlarm = false;
					} else {
						delay = ltime;
						item.mDelay = delay;
					}
				}
			}

			if (isStartAlarm) {
				// With neither a time nor a start time, an mDelay of 0 means the action runs now
				// through a direct broadcast.
				if (0 != item.mDelay) {

					WinLog.D(TAG, "start action alarm, action:" + action
							+ " type:" + item.mType + " actionId: " + item.mActionId
							+ " hash:" + item.mHashCode + " delay:"
							+ UtilsDate.getHHmmssBetween(delay - System.currentTimeMillis()));
					alarm.set(AlarmManager.RTC_WAKEUP, delay, pintent);
				} else {
					WinLog.D(TAG,
							"no need to trigger the alarm, execute the action type: "
									+ item.mType + " hash:" + item.mHashCode + " at once.");
					context.sendBroadcast(intent);
				}
			} else {
				WinLog.D(TAG, "this action won't execute again due to expired: "
						+ item.toString());
				BaseDBOperator dbOperator = BaseDBOperator
						.getInstance(context.getApplicationContext());

				String where = "_id=?";
				String[] args = { String.valueOf(item.mRowId) };
				// Expired items with actionId 0 are removed. Other items keep their row with exe
				// raised by one, and recovery only picks such rows while exe is 0.
				if (item.mActionId.equals("0")) {
					dbOperator.deleteActionRecord(where, args);
				} else {
					ContentValues values = new ContentValues();
					values.put("exe", item.mExe + 1);
					dbOperator.updateActionRecord(values, where, args);
				}
			}
		}
	}
	/**
	 * 关掉闹钟
	 * @param context
	 * @param item
	 */
	public static void stopActionAlarm(Context context, ActionItemModel item) {
		Intent intent = new Intent(ActionConstants.getActionForAction());
		intent.setType(MIMETYPE + item.mHashCode);
		// Flags of 0 still match the PendingIntent made in startActionAlarm, because action and
		// type are equal and extras are not compared.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pintent);
	}
}
