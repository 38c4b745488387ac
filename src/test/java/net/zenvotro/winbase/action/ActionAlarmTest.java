/*
 * Writes hidden-action rows straight into BaseDBOperator's database, schedules them through
 * ActionAlarmManager, and checks the outcome on Robolectric's shadows. In the timed test, control
 * passes from the alarm's saved intent into ActionReceiver, then into the ActionService start it
 * asks for. It ends when the action's url is fetched from a local HttpServer and the row's exe
 * counter reaches 1. In the expiry test, two rows with a past time are scheduled, and only one of
 * them is left, marked as executed.
 */
package net.zenvotro.winbase.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.property.WinProperty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionAlarmTest {

    private Application mApp;
    private HttpServer mServer;
    /**
     * The server's /ad handler counts this down, so the test thread can wait for the hidden
     * action's request, which arrives on the server's own thread; one count because one request is
     * expected.
     */
    private final CountDownLatch mHit = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        WinProperty.getInstance().load("/assets/config.properties");
        WinBase.setApplication(mApp);
        // each test has its own application and database
        java.lang.reflect.Field f = BaseDBOperator.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // Setting the static to null makes the next getInstance build its operator on this test's
        // Application.
        f.set(null, null);
        // the url the hidden action requests
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/ad", ex -> {
            // A length of -1 sends headers with no body, and the latch is counted down only after
            // the exchange is closed.
            ex.sendResponseHeaders(200, -1);
            ex.close();
            mHit.countDown();
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Inserts a raw row, then reads it back through getActionItemModels by its hash, so the model
     * has what the operator fills in rather than fields set by hand; the hash is "h" plus the id,
     * e.g. "7" gives "h7".
     */
    private ActionItemModel store(String actionId, String extras, long delay) {
        // Called first so that the operator has created the database before openOrCreateDatabase
        // opens the same file by DB_NAME.
        BaseDBOperator.getInstance(mApp);
        SQLiteDatabase db = mApp.openOrCreateDatabase(BaseDBOperator.DB_NAME, Context.MODE_PRIVATE, null);
        ContentValues v = new ContentValues();
        v.put(BaseDBOperator.COL_TYPE, HiddenActionProcess.TYPE_HIDDEN_ACTION);
        v.put(BaseDBOperator.COL_ACTION_ID, actionId);
        v.put(BaseDBOperator.COL_HASH, "h" + actionId);
        v.put(BaseDBOperator.COL_DELAY, delay);
        v.put(BaseDBOperator.COL_EXTRAS, extras);
        db.insert(BaseDBOperator.TABLE_ACTION, null, v);
        return BaseDBOperator.getInstance(mApp).getActionItemModels("hash=?",
                new String[] { "h" + actionId }, null, null, null, 0).get(0);
    }

    @Test
    public void timedActionFiresAndRunsItsProcess() throws Exception {
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/ad";
        ActionItemModel item = store("7", "{\"url\":\"" + url + "\"}", 60);
        ActionAlarmManager.startActionAlarm(mApp, 1, item);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A delay of 60 must put the alarm more than 50000 ms ahead, so the delay is not used as
        // plain milliseconds; the 10 s gap leaves slack for time spent before the check.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 50000);
        // the system hands the alarm to the manifest's ActionReceiver (type action/*); Robolectric's
        // manifest receivers match actions only, so the test delivers it
        new ActionReceiver().onReceive(mApp, shadowOf(alarm.operation).getSavedIntent());

        // ActionReceiver starts ActionService from a thread; run the service it asked for
        Intent started = null;
        // Polls up to 100 × 20 ms = 2 s, because the start request comes from another thread.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(mApp).getNextStartedService();
        }
        // The service intent's type is "action/" plus the row's hash.
        assertEquals("action/h7", started.getType());
        // Robolectric only records started services, so the service is built and its
        // onStartCommand called by hand with the recorded intent.
        ActionService service = Robolectric.buildService(ActionService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        assertTrue(mHit.await(10, TimeUnit.SECONDS));
        // The exe column is updated after the request has been sent, so it is polled for up to 2 s
        // more.
        for (int i = 0; i < 100 && exe("h7") == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, exe("h7"));
    }

    @Test
    public void expiredActionIsDroppedOrMarked() {
        // Both rows carry the same past time and delay 0 and differ only in their action id; the
        // asserts show that id "0" leaves no row while id "8" stays with exe 1.
        ActionAlarmManager.startActionAlarm(mApp, 1, store("0", "{\"time\":\"20000101000000\"}", 0));
        ActionAlarmManager.startActionAlarm(mApp, 1, store("8", "{\"time\":\"20000101000000\"}", 0));
        List<ActionItemModel> left = BaseDBOperator.getInstance(mApp).getActionItemModels(null, null, null, null, null, 0);
        assertEquals(1, left.size());
        assertEquals("8", left.get(0).mActionId);
        assertEquals(1, left.get(0).mExe);
    }

    /**
     * Reads mExe of the first row with that hash; a missing row throws IndexOutOfBoundsException
     * rather than returning 0.
     */
    private int exe(String hash) {
        return BaseDBOperator.getInstance(mApp).getActionItemModels("hash=?", new String[] { hash },
                null, null, null, 0).get(0).mExe;
    }
}
