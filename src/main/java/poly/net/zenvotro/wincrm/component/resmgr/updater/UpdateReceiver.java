/*
 * Listens for the resource-update broadcast that UpdateTask schedules through AlarmManager and,
 * when it arrives, starts UpdateService from a new thread. Broadcasts with any other action are
 * logged and ignored.
 */
package poly.net.zenvotro.wincrm.component.resmgr.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateReceiver extends BroadcastReceiver {
    public static final String UPDATE_ACTION = "poly.net.zenvotro.wincrm.RESOURCE_UPDATE";

    private static final String TAG = UpdateReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "receive action:" + intent.getAction());
        if (intent.getAction().equals(UPDATE_ACTION)) {
            startUpdateService(context);
        }
    }

    private void startUpdateService(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Intent actIntent = new Intent(context, UpdateService.class);
                context.startService(actIntent);               
            }
        }).start();
    }
}
