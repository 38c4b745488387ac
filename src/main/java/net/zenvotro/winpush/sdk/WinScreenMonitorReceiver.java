/*
 * Restarts WinPushService when the screen turns on.
 */
package net.zenvotro.winpush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by WinPushService for ACTION_SCREEN_ON: starting the service again makes its
 * onStartCommand check the link and reconnect when it is down.
 */
public class WinScreenMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            context.startService(new Intent(context, WinPushService.class));
        }
    }
}
