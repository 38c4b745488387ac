/*
 * Logs package and provider broadcasts by action. For newly added packages, it also checks a
 * private preference store for a matching key. Each action is tested in its own if, and a
 * broadcast carries one action, so at most one branch runs.
 */
package poly.net.zenvotro.wincrm.project.lining.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import net.zenvotro.winbase.notification.WinNotificationManager;

public class AppPackageReceiver extends BroadcastReceiver {
	private static final String TAG = AppPackageReceiver.class.getSimpleName();
	private WinNotificationManager mNtfManager;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without an action are ignored.
		if (intent.getAction() != null) {
			// 接收添加广播
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// getDataString returns the whole data URI, scheme included, so the preference
				// lookup below matches only keys stored in that same form.
				String name = intent.getDataString();
				Log.i(TAG, "有应用被被添加,包名是:" + name);


				SharedPreferences shared = context.getSharedPreferences("wincrm_app",Context.MODE_PRIVATE);
				// The notification manager singleton is fetched only when the wincrm_app
				// preferences contain this key; nothing else is done with it here.
				if(shared.contains(name)){//已安装过目标应用
					mNtfManager = WinNotificationManager.getInstance(context);
				}

			}
			// 接收安装广播
			if (intent.getAction().equals("android.intent.action.PACKAGE_INSTALL")) {
				String name = intent.getDataString();
				Log.i(TAG, "有应用被安装,包名是:" + name);
			}
			// 接收重启广播
			if (intent.getAction().equals("android.intent.action.PACKAGE_RESTARTED")) {
				String name = intent.getDataString();
				Log.i(TAG, "有应用被重启，包名是：" + name);
			}
			if (intent.getAction().equals("android.intent.action.PROVIDER_CHANGED")) {
				String name = intent.getDataString();
				Log.i(TAG, "有应用被改变,包名是：" + name);
			}
			if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
				String name = intent.getDataString();
				Log.i(TAG, "有应用被替换，包名是：" + name);
			}
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				String name = intent.getDataString();
				Log.i(TAG, "有应用被删除，包名是：" + name);
			}
			if (intent.getAction().equals("android.intent.action.PACKAGE_DATA_CLEARED")) {
				String name = intent.getDataString();
				Log.i(TAG, "有应用在清除数据，包名是：" + name);
			}
		}
	}
}
