/*
 * Turns FilmService's timer broadcasts into work. The three request actions call RequestHelper
 * only while AppUtils reports the app as running. The notify action is always forwarded as the
 * local action "26000" that FilmService listens for.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.util.AppUtils;

public class FilmTimerReceiver extends BroadcastReceiver {

    /**
     * Action strings shared with FilmService; onReceive matches them without regard to case.
     */
    public static final String ACTION_NOTIFY_602 = "poly.net.zenvotro.wincrm.ACTION_NOTIFY_REFRESH";
    public static final String ACTION_REQ_601 = "poly.net.zenvotro.wincrm.ACTION_FILM_REFRESH";
    public static final String ACTION_REQ_602 = "poly.net.zenvotro.wincrm.ACTION_SPECIAL_TICKET_REFRESH";
    public static final String ACTION_REQ_632 = "poly.net.zenvotro.wincrm.ACTION_TICKET_REFRESH";
    
    private static final String TAG = FilmTimerReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "FilmTimerReceiver On Receive: " + intent.getAction());
        if (intent.getAction().equalsIgnoreCase(ACTION_REQ_601)) {
            if (AppUtils.appIsRunning(context)) {
                // Sends the data version from the cached 601 result with the request. The listener
                // is null, so the reply is not handled here.
                RequestHelper.request601(null, TicketData.getResult601().dataversion);
            }
        } else if (intent.getAction().equalsIgnoreCase(ACTION_REQ_602)) {
            if (AppUtils.appIsRunning(context)) {
                RequestHelper.request602(null);
            }
        } else if (intent.getAction().equalsIgnoreCase(ACTION_REQ_632)) {
            if (AppUtils.appIsRunning(context)) {
            	RequestHelper.request632(null);
            }        
        } else if (intent.getAction().equalsIgnoreCase(ACTION_NOTIFY_602)) {
            // Forwarded whether or not the app is running, so the notification checks keep going.
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent(String.valueOf(26000)));
        }
    }
}
