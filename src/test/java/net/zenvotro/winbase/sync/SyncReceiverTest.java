/*
 * In setUp, the WinStatDBOperator and CrashCapture singletons are reset through initWinBase. It
 * then starts a BackendServer whose ServiceHandlers record each upload, readable through
 * received(type) and file(name), logs in, and lets the login's sync run. Each test stores data,
 * through StatAgent or a real uncaught crash, sends the sync broadcast, and polls until the local
 * table is empty, then checks what the server got. The crash test replaces the security manager,
 * and tearDown puts it and the default uncaught-exception handler back.
 */
package net.zenvotro.winbase.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import backend.ServiceHandlers;
import poly.net.zenvotro.wincrm.project.lining.activities.more.MoreTestSupport;
import net.zenvotro.winbase.crashcapture.CrashCapture;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.stat.event.WinStatCrashEvent;
import net.zenvotro.winbase.winlog.LogFileHelper;
import net.zenvotro.winbase.winlog.WinLog;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;

/**
 * The sync broadcast (sent after a cinema is chosen) uploads what the statistics stored: the
 * screens' page and click events by 433, a captured crash's zip by 444, to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncReceiverTest {

    private Application mApp;
    private BackendServer mServer;
    private ServiceHandlers mService;
    /**
     * Captured when the test object is built and restored in tearDown, so that what the crash test
     * installs does not carry over to later tests.
     */
    private final SecurityManager mOldSecurity = System.getSecurityManager();
    private final Thread.UncaughtExceptionHandler mOldHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        // the singletons outlive one test's Application
        mApp = MoreTestSupport.initWinBase(WinStatDBOperator.class, CrashCapture.class);
        mServer = new BackendServer(18080, BackendServer.DATA);
        mService = ServiceHandlers.register(mServer);
        mServer.startServer();
        MoreTestSupport.login();
        // the login's own sync broadcast, while nothing is stored yet
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        System.setSecurityManager(mOldSecurity);
        Thread.setDefaultUncaughtExceptionHandler(mOldHandler);
        mServer.stop();
    }

    /**
     * Sends the sync broadcast, then polls up to 400 × 50 ms = 20 s, idling the main looper each
     * round, and fails if the condition never holds.
     */
    private void syncUntil(BooleanSupplier done) throws InterruptedException {
        mApp.sendBroadcast(new Intent(SyncConstants.getSyncAction()));
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Closes the cursor after counting, so repeated polling does not leave cursors open.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void pageAndClickEventsAreUploadedBy433() throws Exception {
        // A view event with two time values, which is uploaded with an endtime field; the click
        // event below has none.
        StatAgent.addViewEventWithPOI(mApp, "page_film_schedule", "影片排期", 1000L, 61000L);
        StatAgent.addClickEventWithPOI(mApp, "btn_buy_ticket", "购票");
        final WinStatDBOperator db = WinStatDBOperator.getInstance(mApp);
        // An empty stat table shows that the events were uploaded and then removed.
        syncUntil(() -> count(db.getAllStatEvents()) == 0);

        // Exactly one 433 request, carrying both events in the order they were stored.
        assertEquals(1, mService.received(433).size());
        JSONArray items = mService.received(433).get(0).getJSONArray("items");
        assertEquals(2, items.length());
        JSONObject view = items.getJSONObject(0);
        assertEquals("page_film_schedule", view.getString("objid"));
        assertTrue(view.has("endtime"));
        assertEquals("", view.getJSONObject("extras").getString("poi"));
        JSONObject click = items.getJSONObject(1);
        assertEquals("btn_buy_ticket", click.getString("objid"));
        assertEquals("购票", click.getString("objdesp"));
        assertTrue(!click.has("endtime"));
    }

    @Test
    public void crashIsZippedWithTheLogAndUploadedBy444() throws Exception {
        File dir = new File(mApp.getFilesDir(), "logs");
        dir.mkdirs();
        // what WinCRMApp.initWinStat does, with the log going to its file
        WinLog.enableAllLog(true);
        WinLog.logToFile(true);
        LogFileHelper.getInstance().initLogfileHelper(dir);
        WinLog.D("SyncReceiverTest", "before the crash");
        // Crash capture is enabled on the same folder as the log file, so its zip can include that
        // log.
        WinStatUtils.enableCrashCapture(mApp, dir);
        // CrashCapture ends the process after a crash; here System.exit only ends the crash thread
        final CountDownLatch exit = new CountDownLatch(1);
        // checkPermission is left empty so that installing this manager and other checks pass.
        // checkExit throws, so System.exit on the crashing thread ends only that thread, and the
        // thread's no-op handler swallows the SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                Thread.currentThread().setUncaughtExceptionHandler((t, e) -> { });
                exit.countDown();
                throw new SecurityException("exit");
            }
        });
        // This thread's uncaught exception is what the crash capture handles.
        new Thread(() -> {
            throw new IllegalStateException("boom");
        }).start();
        // Waits up to 10 s for the exit call, which ends the crash handling.
        assertTrue(exit.await(10, TimeUnit.SECONDS));
        System.setSecurityManager(mOldSecurity);

        final WinStatDBOperator db = WinStatDBOperator.getInstance(mApp);
        // Exactly one crash row, whose stored path is the zip.
        Cursor c = db.getAllCrashEvents();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        File zip = new File(new WinStatCrashEvent(c).getCrashLogPath());
        c.close();
        List<String> names = new ArrayList<String>();
        try (ZipFile zf = new ZipFile(zip)) {
            zf.stream().forEach(e -> names.add(e.getName()));
            // WinLog wrote its line to LogFileHelper's file
            assertTrue(new String(zf.getInputStream(zf.getEntry("log_front.txt")).readAllBytes(), "UTF-8")
                    .contains("before the crash"));
        }
        // After sorting, the name starting with "crash" comes before "log_front.txt", since 'c'
        // sorts before 'l'.
        Collections.sort(names);
        assertEquals(2, names.size());
        assertTrue(names.get(0).startsWith("crash"));
        assertEquals("log_front.txt", names.get(1));

        // The crash row is deleted once its upload has gone through.
        syncUntil(() -> count(db.getAllCrashEvents()) == 0);
        assertEquals(zip.getName(), mService.received(444).get(0).getString("uploadFile"));
        // The server's stored file for the zip's name must hold the same bytes as the local zip.
        assertArrayEquals(Files.readAllBytes(zip.toPath()), mService.file(zip.getName()));
    }
}
