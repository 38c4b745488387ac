/*
 * Runs four repeating timers on a background HandlerThread and posts ticket-sale notifications.
 * Each timer sends a system-wide broadcast, which FilmTimerReceiver turns into a server request.
 * The 30-second timer's broadcast comes back instead as the local action "26000". On that action
 * the service reads the cached special-ticket result from TicketData. It posts one notification
 * per film whose first item is still open, has stock, lies within the film's radius of the user
 * and is in START status, and it records each notification in OrderPersist. initHandler must run
 * before any runnable fires, because each runnable reposts itself through mHandler.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.MainActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Film;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result602;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SpecialTicketItem;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class FilmService extends Service {
    private static final String TAG = FilmService.class.getSimpleName();
    /**
     * Notification id used only when a film id cannot be parsed as an integer.
     */
    private static final int NOTIFY_ID = 56324;
    /**
     * Periods in milliseconds: 3600000 is one hour, 60000 one minute and 30000 thirty seconds.
     * Each is used both as the first delay and as the repeat interval.
     */
    private static final int TIMER_REFRESH_FILM_IN_MILLS = 3600000;
    private static final int TIMER_REFRESH_SPECIAL_TICKET_IN_MILLS = 60000;
    private static final int TIMER_REFRESH_TICKET_IN_MILLS = 60000;
    private static final int TIMER_REFRESH_NOTIFY_IN_MILLS = 30000;
    
    /**
     * Stage keys passed to OrderPersist to record which reminders were already sent for a film;
     * only NOTIFY_START is used in this class.
     */
    public static String NOTIFY_CLOSED = "notify_closed";
    public static String NOTIFY_WAITING20 = "waiting20";
    public static String NOTIFY_WAITING10 = "waiting10";
    public static String NOTIFY_WAITING5 = "waiting5";
    public static String NOTIFY_START = "start";
    public static String NOTIFY_START10 = "start10";
    
    /**
     * Bound to the HandlerThread's looper, so the four timer runnables run one at a time, off the
     * main thread.
     */
    private Handler mHandler;
    private Looper mLooper;
    
    /**
     * Reacts only to the local action "26000", which FilmTimerReceiver sends on each notification
     * tick. LocalBroadcastManager delivers it on the main thread, so maybeNotify602 runs there.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (TextUtils.equals(String.valueOf(26000), intent.getAction())) {
                    maybeNotify602();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it only works as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        IntentFilter ifr = new IntentFilter();
        ifr.addAction(String.valueOf(26000));
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach mReceiver; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, ifr);

        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        
        initHandler();
        Log.w(TAG, "Film Service started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // starts the timers again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the four callbacks ends each self-reposting timer chain.
        uninitializeHandler();
        Log.w(TAG, "Film Service stopped");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private void initHandler() {
        // The thread runs at background priority, and its looper backs mHandler.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new Handler(mLooper);
        // Each first run waits a full period, so nothing fires at start: the first notification
        // check comes after 30 s and the first film refresh after one hour.
        mHandler.postDelayed(refreshFilmThread, TIMER_REFRESH_FILM_IN_MILLS);
        mHandler.postDelayed(refreshSpecialTicketThread, TIMER_REFRESH_SPECIAL_TICKET_IN_MILLS);
        mHandler.postDelayed(refreshTicketThread, TIMER_REFRESH_TICKET_IN_MILLS);
        mHandler.postDelayed(refreshNotificationThread, TIMER_REFRESH_NOTIFY_IN_MILLS);
    }

    private void uninitializeHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacks(refreshFilmThread);
            mHandler.removeCallbacks(refreshSpecialTicketThread);
            mHandler.removeCallbacks(refreshTicketThread);
            mHandler.removeCallbacks(refreshNotificationThread);
        }
    }

    /**
     * Asks for a film-list refresh (601) by broadcast, then schedules itself one hour later.
     */
    private final Runnable refreshFilmThread = new Runnable() {
        @Override
        public void run() {
            Intent intentReq601 = new Intent(FilmTimerReceiver.ACTION_REQ_601);
            // A system-wide broadcast, unlike the local ones in this file, so any receiver
            // registered for ACTION_REQ_601, such as FilmTimerReceiver, gets it.
            sendBroadcast(intentReq601);
            mHandler.postDelayed(refreshFilmThread, TIMER_REFRESH_FILM_IN_MILLS);
        }
    };

    /**
     * Asks for a special-ticket refresh (602) every minute.
     */
    private final Runnable refreshSpecialTicketThread = new Runnable() {
        @Override
        public void run() {
            Intent intentReq602 = new Intent(FilmTimerReceiver.ACTION_REQ_602);
            sendBroadcast(intentReq602);
            mHandler.postDelayed(refreshSpecialTicketThread, TIMER_REFRESH_SPECIAL_TICKET_IN_MILLS);
        }
    };
 
    /**
     * Asks for a ticket refresh (632) and reposts itself with a one-minute period.
     */
    private final Runnable refreshTicketThread = new Runnable() {
        @Override
        public void run() {
            Intent intentReq632 = new Intent(FilmTimerReceiver.ACTION_REQ_632);
            sendBroadcast(intentReq632);
            mHandler.postDelayed(refreshTicketThread, TIMER_REFRESH_SPECIAL_TICKET_IN_MILLS);
        }
    }; 
    
    /**
     * Every 30 s this chain drives maybeNotify602, through the receiver's local broadcast back to
     * mReceiver.
     */
    private final Runnable refreshNotificationThread = new Runnable() {
        @Override
        public void run() {
            Intent intentNotify602 = new Intent(FilmTimerReceiver.ACTION_NOTIFY_602);
            sendBroadcast(intentNotify602);
            mHandler.postDelayed(refreshNotificationThread, TIMER_REFRESH_NOTIFY_IN_MILLS);
        }
    };

    /**
     * Builds a legacy Notification whose custom layout shows tickerText. It auto-cancels, uses the
     * default sound and vibration, and tapping it opens MainActivity with a filmId extra.
     * Afterwards it tells listeners in this process, through the local action "25000", which title
     * was shown.
     */
    private void notify(String title, String tickerText, String filmId) {
        XLog.d("通知抢购:", title, "info:", filmId + ":" + tickerText);
        Notification n = new Notification();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.icon = R.drawable.ic_launcher;
        n.tickerText = tickerText;
        n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        n.when = System.currentTimeMillis();

        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.ticket_notify);
        rv.setTextViewText(R.id.ticket_notify_info, tickerText);

        n.contentView = rv;
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("filmId", filmId);
        
        // A data URI unique to each film keeps the PendingIntents distinct, because extras are
        // ignored when PendingIntents are matched. Without it, FLAG_UPDATE_CURRENT would overwrite
        // the filmId of notifications already shown.
        i.setData(Uri.parse("http://localhost/" + filmId));
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        
        n.setLatestEventInfo(this, title, tickerText, pi);
        
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // The notification id is the numeric film id, so each film gets its own slot. For example,
        // " 123 " trims to 123. A non-numeric id such as "abc" throws, and so does a null one;
        // either falls back to NOTIFY_ID, so those films share one slot.
        int id = NOTIFY_ID;
        try {
            id = Integer.valueOf(filmId.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelling first replaces any earlier notification with the same id instead of updating
        // it in place.
        nm.cancel(id);
        nm.notify(id, n);
        Intent ii = new Intent(String.valueOf(25000));
        ii.putExtra(String.valueOf(25000), title);
        LocalBroadcastManager.getInstance(this).sendBroadcast(ii);
    }

    /**
     * Converts degrees to the integer microdegrees GeoPoint takes: 31.2304 becomes 31230400. The
     * int cast truncates toward zero, dropping anything below one microdegree.
     */
    public static GeoPoint makePoint(double lat, double lon) {
        GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        return point;
    }
    
    /**
     * Returns true only when the film is cached and the user's current location is closer to the
     * film's point than its rscope. Any exception, such as a null location, gives false. As a side
     * effect it stores the film's location, distance and scope in LocationHelper; note that
     * setFilmLocation receives lot before lat.
     */
    private boolean isLocationMatch(String filmid) {
        boolean match = false;
        try {
            Film film = TicketData.getFilm(filmid);
            if (film == null) {
                Log.d(TAG, "film info not got yet");
            } else {
                Location loc = LocationHelper.getLocation(this);
                XLog.d("Film Location:", "film.lat:", film.lat, " film.lot:", film.lot, " film.rscope:", film.rscope);
                XLog.d("Baidu Location: ", loc.getLatitude(), loc.getLongitude());
                
                GeoPoint userPoint = makePoint(loc.getLatitude(), loc.getLongitude());
                GeoPoint filmPoint = makePoint(film.getLat(), film.getLot());
                
                LocationHelper.setFilmLocation(this, film.lot, film.lat);
                LocationHelper.setFilmDistance(this, DistanceUtil.getDistance(userPoint, filmPoint));
                LocationHelper.setFilmScope(this, film.getRScope());
                
                // The comparison is strict: a distance of 800 with rscope 1000 matches, but a
                // distance of exactly 1000 does not.
                if (DistanceUtil.getDistance(userPoint, filmPoint) < film.getRScope()) {
                    match = true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception occured while matching location.");
        }
        return match;
    }

    
    /**
     * Nothing is posted unless the last cached 602 result succeeded. Only START-status items lead
     * to a notification, and at most one per item id is sent while OrderPersist keeps the START
     * mark.
     */
    private void maybeNotify602() {
        Result602 result602 = TicketData.getResult602();
      
        if (result602.success) {
            String msgTitle = getResources().getString(R.string.poly_title);
            for (String key : result602.films.keySet()) {
                ArrayList<SpecialTicketItem> items = result602.films.get(key);
                if (items == null || items.size() == 0) {
                    continue;
                }
                // Only the first item in each film's list is checked; the others are ignored.
                SpecialTicketItem item = items.get(0);
                // 如果已经过期或没有余票，不提醒
                if (item.calcLeftTime() <= 0 || item.getQuantity() <= 0) {
                    XLog.d("提醒", "已经过期", item.id, item.name);
                    continue;
                }
                // Runs after the expiry and stock checks, so the location lookup happens only for
                // live items.
                if (!isLocationMatch(item.id)) {
                    XLog.d("提醒", "不再范围内", item.id, item.name);
                    Log.d(TAG, "User not in the notification scope of id: " + item.id
                            + " for name: " + item.name);
                    continue;
                } else {
                    Log.d(TAG, "User does in the notification scope of id: " + item.id
                            + " for name: " + item.name);
                }
                // 如果提醒已经发过，也不再提醒
                if (item.getStatus() == SpecialTicketItem.TicketStatus.START) {
                    // The item is marked notified before the notification is built, so a failure
                    // inside notify does not cause a repeat on the next tick.
                    if (OrderPersist.isNotified(item.id, NOTIFY_START)) {
                        XLog.d("提醒", "已经提醒过", item.id, item.name, "开始抢票");
                        continue;
                    } else {
                        OrderPersist.setNotified(item.id, NOTIFY_START);
                    }
                    String msgText = "《" + item.name + "》特价票现争先恐后抢购中，一键下单看超值热映大片。占便宜没够！赶快点击进入。";
                    notify(msgTitle, msgText, item.id);
                }
            }
        }
    }

}
