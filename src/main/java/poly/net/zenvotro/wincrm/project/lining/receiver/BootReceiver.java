/*
 * Starts the app's services through WinCRMApp.startServices for every broadcast it receives,
 * without checking the action.
 */
package poly.net.zenvotro.wincrm.project.lining.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import poly.net.zenvotro.wincrm.WinCRMApp;

public class BootReceiver extends BroadcastReceiver {

    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WinCRMApp.startServices(context);
    }
}
