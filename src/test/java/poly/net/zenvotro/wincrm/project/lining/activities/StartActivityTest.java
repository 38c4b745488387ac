/*
 * Drives StartActivity under Robolectric against local servers started for each test by
 * Servers.start, then follows every screen the app opens by polling the application's queue of
 * started activities. Host.prepare and the reset of BoxManager's static instance run before the
 * servers start, so each test's Application begins from fresh state. tearDown stops the servers
 * unless a test has already stopped them. Each test builds the next screen from the Intent it
 * received, replaying the chain from splash to InstructionActivity and then to MainActivity or
 * CinemaMainActivity. The assertions check the account token, CinemaManager's cinema count, the
 * stored billboard preferences and the dialogs shown.
 */
package poly.net.zenvotro.wincrm.project.lining.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.CinemaHandlers;
import launcher.Host;
import launcher.Servers;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.property.WinProperty;
import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.WinResConstant;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaMainActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.product.ProductFilmScheduleAct;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result631;
import poly.net.zenvotro.wincrm.project.lining.util.FileUtil;

/** The start: splash, anonymous login, cinema list, then the main tabs or the cinema choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealActivityGroup.class})
public class StartActivityTest {

    // This field is null only after the no-backend test stops the servers early, which is why
    // tearDown checks it before calling stop.
    private Servers mServers;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // the box manager of the last test's application would read that application's Wi-Fi
        ReflectionHelpers.setStaticField(BoxManager.class, "sInstance", null);
        mServers = Servers.start();
    }

    @After
    public void tearDown() throws Exception {
        if (mServers != null) {
            mServers.stop();
        }
    }

    /** Runs the main looper along the real clock until the app starts another screen. */
    private static Intent nextScreen(long limitMs) throws InterruptedException {
        // The deadline uses the real clock because replies arrive on server threads, and virtual
        // looper time alone cannot wait for them. Each round sleeps 20 ms of real time and then
        // advances the looper by 50 ms of virtual time, so both delayed splash timers and network
        // callbacks make progress.
        long end = System.currentTimeMillis() + limitMs;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // getNextStartedActivity consumes the Intent it returns, so the next call yields the
            // screen after it; this is how the tests step through the chain one screen at a time.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        // Returns null when nothing was started before the limit; the no-backend test relies on
        // this.
        return null;
    }

    /** Shows the billboard screen the splash opened; returns the picture it shows first. */
    private static ImageView billboard(Intent billboard) {
        // Fails early if the splash opened anything other than the billboard screen.
        assertEquals(InstructionActivity.class.getName(), billboard.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(InstructionActivity.class, billboard).setup().get();
        // The flipper's current child is the first picture shown; the tests read its drawable to
        // tell the bundled resource apart from a downloaded bitmap.
        return (ImageView) ((ViewFlipper) screen.findViewById(R.id.viewFlipper)).getCurrentView();
    }

    @Test
    public void oneOpenCinemaLeadsThroughTheBillboardToTheScheduleTab() throws Exception {
        // setup runs create, start and resume; the splash then proceeds on its own, and nextScreen
        // waits up to 40 s for the billboard.
        Robolectric.buildActivity(StartActivity.class).setup();
        billboard(nextScreen(40000));
        Intent next = nextScreen(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("switch_cinema", false));
        assertNotNull(AccountHelper.getInstance(RuntimeEnvironment.getApplication()).getAccountToken());
        // Three cinemas are parsed from the list, although the two-cinema test has to flip a
        // second one to effective before a choice is offered.
        assertEquals(3, CinemaManager.getInstance().getCinemaNum());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = (TabHost) main.findViewById(R.id.main_tab);
        assertEquals(main.getString(R.string.hot_tip), tabs.getCurrentTabTag());
        assertTrue(((MainActivity) main).getCurrentActivity() instanceof ProductFilmScheduleAct);

        // the update check (301) offers this package's newer version
        long end = System.currentTimeMillis() + 20000;
        // Polls in real time for up to 20 s because the update reply arrives on another thread;
        // idle() runs whatever that reply posted to the main looper.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("新增影城地图，修复若干问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // back asks before quitting
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button confirms quitting; the looper must idle afterwards before the finish
        // shows in isFinishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theNextStartShowsTheDownloadedBillboard() throws Exception {
        // the image folder outlives a test: no billboard files of earlier tests
        FileUtil.deleteFiles(WinResConstant.DEFAULT_IMAGE_DIR + "110101001", "billboard");
        // On the first start no billboard is stored for cinema 110101001, so the screen shows the
        // bundled instruction_bg resource.
        Robolectric.buildActivity(StartActivity.class).setup();
        ImageView shown = billboard(nextScreen(40000));
        assertEquals(MainActivity.class.getName(), nextScreen(10000).getComponent().getClassName());
        assertEquals(R.drawable.instruction_bg, shadowOf(shown.getDrawable()).getCreatedFromResId());
        // the billboard screen's 639 request downloads the cinema's billboard picture
        SharedPreferences billboard = RuntimeEnvironment.getApplication().getSharedPreferences(
                InstructionActivity.BILLBOARD_STORE_FILE, Context.MODE_PRIVATE);
        // Waits up to 200 rounds of 50 ms, about 10 s, until the stored flag for this cinema turns
        // false. Because the default is true, the loop keeps running while the key is still
        // absent.
        for (int i = 0; i < 200 && billboard.getBoolean(InstructionActivity.IS_TEMP_BILLBOARD_VALID + "110101001", true); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A second start within the same test now reads the stored picture instead of the bundled
        // one, and its top-left pixel must carry the expected colour.
        Robolectric.buildActivity(StartActivity.class).setup();
        shown = billboard(nextScreen(40000));
        assertEquals(MainActivity.class.getName(), nextScreen(10000).getComponent().getClassName());
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(Color.parseColor("#43A047"), picture.getPixel(0, 0));
    }

    @Test
    public void twoOpenCinemasLeadToTheCinemaChoice() throws Exception {
        // Reads the default cinema list and marks the second Beijing entry effective, so the list
        // has two open cinemas.
        JSONObject list = BackendServer.read(CinemaHandlers.DATA);
        JSONArray beijing = list.getJSONArray("areas").getJSONObject(0).getJSONArray("cienmas");
        beijing.getJSONObject(1).put("effictive", "1");
        // Registers the edited list as the 631 reply before the splash starts, since the splash
        // requests the list during startup.
        mServers.backend.register(631, (info, file) -> CinemaHandlers.list631(list));
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = nextScreen(40000);
        // No billboard screen comes first here: the cinema choice follows the splash directly.
        assertEquals(CinemaMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onTheBoxWifiTheCinemaListComesFromTheBoxAndIsKeptForTheNextStart() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // An SSID built from the BOX_WIFI_HEADER property makes the app treat the device as
        // connected to the box's Wi-Fi. setUp cleared BoxManager's static instance so that it
        // reads this WifiManager.
        shadowOf(wifi).setSSID(WinProperty.getInstance().getParameter("BOX_WIFI_HEADER") + "-hall1");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Makes the backend's 631 fail with error 63101, so the three cinemas can only have come
        // from the box.
        mServers.backend.register(631, (info, file) -> { throw new BackendServer.Failure(63101, "no list"); });
        Robolectric.buildActivity(StartActivity.class).setup();
        billboard(nextScreen(40000));
        assertEquals(MainActivity.class.getName(), nextScreen(10000).getComponent().getClassName());
        // the stored list is one the next start can read again
        CinemaManager.getInstance().setResult631(new Result631());
        CinemaManager.getInstance().Parse631json();
        assertEquals(3, CinemaManager.getInstance().getCinemaNum());
    }

    @Test
    public void withoutTheBackendTheSplashTriesThreeTimesThenOffersToQuit() throws Exception {
        // Stopping and nulling the servers makes every request fail and keeps tearDown from
        // stopping them a second time.
        mServers.stop();
        mServers = null;
        Robolectric.buildActivity(StartActivity.class).setup();
        // 12 s of polling covers the splash's three attempts, and no screen is started in that
        // time.
        assertNull(nextScreen(12000));
        Dialog quit = ShadowDialog.getLatestDialog();
        assertNotNull(quit);
        assertTrue(quit.isShowing());
    }
}
