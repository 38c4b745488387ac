/*
 * Entry point for the library's action broadcasts. Scheduled action broadcasts are forwarded to
 * ActionService, and hidden-action retries go to HiddenActionProcess. After boot or a clock
 * change, pending actions are rescheduled from the database. Both the forwarding and the recovery
 * run on new threads, so onReceive returns at once.
 */
package net.zenvotro.winbase.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 
 * 
 * 通用广播，应用于所有动作，同时用于开机或时间变更后恢复动作
 *
 */
public class ActionReceiver extends BroadcastReceiver {
	private static final String TAG = ActionReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		WinLog.D(TAG, "receive action:" + intent.getAction());
		
		if (ActionConstants.getActionForAction().equals(intent.getAction())) {

			startActionService(context, intent);
		} else if (ActionConstants.getActionForHiddenAction().equals(
				intent.getAction())) {
			// 隐性动作重发
			String url = intent.getStringExtra(ActionConstants.EXTRA_URL);
			HiddenActionProcess process = new HiddenActionProcess();
			process.retryAction(url);
		}
		//开机或时间变更后恢复动作
		else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
				Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {

			recoverActions(context);
		}
	}
	/**
	 * 恢复动作操作
	 * @param context 上下文
	 */
	private void recoverActions(final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 查询可以执行但未执行的动作
				BaseDBOperator baseDBOperator = BaseDBOperator.getInstance(context);

				// Picks actions not yet marked executed (exe 0) plus every actionId 0 row;
				// ActionAlarmManager deletes expired actionId 0 rows and raises exe on the others,
				// so they are not recovered twice.
				String selection = "(actionId!=? AND exe=?) OR (actionId=?)";
				String[] args = { "0", Integer.toString(0), "0"};

				List<ActionItemModel> listActions = baseDBOperator.getActionItemModels(
						selection, args, null, null, null, 0);

				if (!UtilsCollections.isEmpty(listActions)) {
					for (ActionItemModel item : listActions) {
						WinLog.D(TAG, "recover:" + item.toString());

						// 按类型区间确定动作
						int action = 0;

						// The action code comes from the type range: above 499 gives 2, 400 to 499
						// gives 1, anything lower gives 0; e.g. type 450 maps to 1.
						if (item.mType > 499) {
							action = 2;
						}
						else if (item.mType > 399) {
							action = 1;
						}
						ActionAlarmManager.startActionAlarm(context, action, item);
					}
				}
			}
		}).start();
	}
	/**
	 * 开启动作服务
	 * @param context 上下文
	 * @param intent {@link Intent}
	 */
	private void startActionService(final Context context, final Intent intent) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Intent actIntent = new Intent(context, ActionService.class);
				// Missing int extras default to -1; the action, MIME type and extras are copied so
				// the service sees what the alarm carried.
				int type = intent.getIntExtra("type", -1);
				int action = intent.getIntExtra("action", -1);
				String actionId = intent.getStringExtra("actionId");
				String hashcode = intent.getStringExtra("hash");

				WinLog.D(TAG, "type:" + type + " action:" + action
						+ " actionId:" + actionId + " hash:"
						+ hashcode);

				actIntent.setAction(ActionConstants.getActionForAction());
				actIntent.setType(ActionAlarmManager.MIMETYPE + hashcode);
				actIntent.putExtra("type", type);
				actIntent.putExtra("action", action);
				actIntent.putExtra("actionId", actionId);
				actIntent.putExtra("hash", hashcode);
				context.startService(actIntent);
			}
		}).start();
	}
}
