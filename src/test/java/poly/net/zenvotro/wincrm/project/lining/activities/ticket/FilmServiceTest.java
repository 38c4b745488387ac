/*
 * Drives FilmService under Robolectric against the local backend that FilmTestEnv starts, and
 * counts the requests of types 601, 602 and 632 that reach it. Time moves forward through pass(),
 * which advances the main looper's clock, waits briefly so answers from other threads can post
 * back, and then runs those posts. One test checks that the timers ask for 602 and 632 once after
 * a minute and never ask for 601. The other saves a far location and then a near one, and checks
 * that exactly one notification appears, for film 1001, and that it is not raised again after it
 * is cancelled.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import poly.net.zenvotro.wincrm.component.location.BdLocationService;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.MainActivity;

/** FilmService's timers through FilmTimerReceiver, and its notice of a special ticket nearby. */
@RunWith(RobolectricTestRunner.class)
public class FilmServiceTest {
    private FilmTestEnv mEnv;
    /**
     * Requests seen per message type. Each handler bumps its own count, so a test can tell which
     * requests the timers made and how often.
     */
    private final Map<Integer, Integer> mAsked = new HashMap<Integer, Integer>();
    private ServiceController<FilmService> mService;

    @Before
    public void setUp() throws Exception {
        mEnv = new FilmTestEnv().start();
        for (final int type : new int[] {601, 602, 632}) {
            mAsked.put(type, 0);
            // type is final in each loop pass, so each handler closes over its own number and
            // answers with the matching FilmHandlers data.
            mEnv.mServer.register(type, (info, file) -> {
                mAsked.put(type, mAsked.get(type) + 1);
                return type == 601 ? mEnv.mFilms.films601(info)
                        : type == 602 ? mEnv.mFilms.tickets602(info) : mEnv.mFilms.tickets632(info);
            });
        }
    }

    @After
    public void tearDown() {
        // its timers end with it
        mService.destroy();
        mEnv.stop();
    }

    /**
     * Advances the looper clock by the given seconds so delayed posts fire. It then sleeps 300 ms
     * so replies from worker threads can post back, and idles once more to run them.
     */
    private static void pass(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timersRefreshTheSpecialAndNormalTicketsEveryMinute() throws Exception {
        mService = Robolectric.buildService(FilmService.class).create();
        pass(30);
        assertEquals(0, (int) mAsked.get(602));
        // No 602 after the first 30 seconds. The second 30 seconds completes the minute and the
        // timer fires.
        pass(30);
        FilmTestEnv.waitFor(() -> mAsked.get(602) == 1 && mAsked.get(632) == 1);
        FilmTestEnv.waitFor(() -> TicketData.getResult602().success);
        // 601 is the film list, and its count staying at 0 shows that the timers refresh only
        // tickets.
        assertEquals(0, (int) mAsked.get(601));
    }

    @Test
    public void aSpecialTicketOnSaleNearTheUserIsNoticedOnce() throws Exception {
        // Films are loaded first so the service has film 1001 and its special ticket to compare
        // with the saved location.
        TicketData.reloadFilms();
        FilmTestEnv.waitFor(() -> TicketData.getResult602().success && TicketData.getFilm("1001") != null);
        NotificationManager nm = (NotificationManager) mEnv.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notices = shadowOf(nm);
        // far from the cinema (Shanghai): nothing
        BDLocation far = new BDLocation();
        far.setLatitude(31.23);
        far.setLongitude(121.47);
        LocationHelper.saveLocation(mEnv.mApp, far);
        mService = Robolectric.buildService(FilmService.class).create();
        pass(30);
        assertEquals(0, notices.size());

        // the location the phone reports (the setting LOCATION_LATITUDE/LONGITUDE), 300 m away
        Robolectric.buildService(BdLocationService.class).create().startCommand(0, 1);
        FilmTestEnv.waitFor(() -> LocationHelper.getLocation(mEnv.mApp).getLatitude() < 40);
        pass(30);
        // After the next 30-second pass, the near location matches a ticket on sale, which gives
        // exactly one notice.
        assertEquals(1, notices.size());
        // The notification id is the film id as a number.
        Notification n = notices.getNotification(1001);
        assertTrue(n.tickerText.toString().startsWith("《流浪星球》特价票"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("filmId"));
        // 长安夜话's sale has not started
        assertNull(notices.getNotification(1002));

        // After the notices are cleared, another tick raises none, so the film already noticed is
        // not noticed again.
        nm.cancelAll();
        pass(30);
        assertEquals(0, notices.size());
    }
}
