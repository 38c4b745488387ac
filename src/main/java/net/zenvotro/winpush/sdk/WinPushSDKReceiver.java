/*
 * Broadcast receiver that starts WinPushService when the ENABLE_PUSH property is "1", whatever
 * action arrived.
 */
package net.zenvotro.winpush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.winlog.WinLog;

public class WinPushSDKReceiver extends BroadcastReceiver {

    public final static String TAG = WinPushSDKReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WinLog.d(TAG, "onReceive action===========" + action);
        // The action is only logged, and every action leads to the same start request. No service
        // starts when the property has any other value.
        if("1".equals(WinProperty.getInstance().getParameter("ENABLE_PUSH"))) {
            Intent service = new Intent(context, WinPushService.class);
            context.startService(service);
        }
    }

}
