/*
 * Starts a local PushServer on an OS-chosen port, points WinPushInfoCenter at it, then starts
 * WinPushService under Robolectric, binds WinPushManager to it and activates it, so each test
 * begins on a connected link. The tests then drive traffic both ways: pushes from the server, a
 * send from the client, a heart beat after moving the main looper clock, a link dropped by the
 * server, a reopening keyed by contact id, and a boot broadcast. The state they share is the reset
 * SDK singletons and the server's queues and counters (opened, acks, received, heartbeats), which
 * each test drains in order. waitFor mixes wall-clock sleeping with idling the main looper, since
 * the connection works on its own threads while listener callbacks are posted to the main looper.
 */
package net.zenvotro.winpush.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winpush.sdk.db.WinPushDBOperator;
import net.zenvotro.winpush.sdk.lc.core.LongConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import push.PushServer;

/** The push service on its long connection to the push server stand-in, used through WinPushManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WinPushServiceTest {

    /**
     * The same salt is given to the server at start and saved in the navi model in the contact
     * test, so both ends use one value.
     */
    private static final String SALT = "salt-1";

    private Application mApp;
    private PushServer mServer;
    private ServiceController<WinPushService> mController;
    private WinPushManager mManager;

    @Before
    public void setUp() throws Exception {
        // what WinCRMApp.initWinBase does for push; the SDK's singletons hold the application
        WinProperty.getInstance().load("/assets/config.properties");
        WinBase.setApplication(RuntimeEnvironment.getApplication());
        // The three singletons are nulled by reflection so the getInstance calls below build fresh
        // ones on this test's application; this has to happen before the first getInstance, or
        // state from an earlier test would carry over.
        clear(WinPushInfoCenter.class, "mCenter");
        clear(WinPushManager.class, "sManager");
        clear(WinPushDBOperator.class, "sDbOperator");
        mApp = RuntimeEnvironment.getApplication();
        // Port 0 lets the OS pick a free port, and getPort supplies the real one for the URL.
        mServer = PushServer.startOn(0, SALT);
        WinPushInfoCenter.getInstance(mApp).setConnectInfo("ws://127.0.0.1:" + mServer.getPort() + "/push", "?client=test");

        mManager = WinPushManager.getInstance(mApp);
        mManager.startService();
        // Under Robolectric startService only records the intent, so the service is built, created
        // and started by hand with that same intent.
        Intent started = shadowOf(mApp).getNextStartedService();
        mController = Robolectric.buildService(WinPushService.class, started).create().startCommand(0, 1);
        // an id of 0 would leave the service in the background
        assertNotEquals(0, shadowOf(mController.get()).getLastForegroundNotificationId());
        // Registers this instance's binder, so the manager's bindService reaches the service just
        // created.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, WinPushService.class), mController.get().onBind(started));
        assertTrue(mManager.activate(null));
        // Advancing the clock by one second lets work that activate posts with a delay run.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitFor(() -> mManager.getConnectState() == WinPushConstants.WINPUSH_STATE_CONNECTED);
        // take blocks with no time limit until the server records an open; the path and query are
        // those set in WinPushInfoCenter above.
        assertEquals("/push?client=test", mServer.opened.take());
    }

    @After
    public void tearDown() throws Exception {
        mController.destroy();
        mServer.stop();
    }

    @Test
    public void pushedMessageReachesTheListenerAndTheStoreAndIsAcked() throws Exception {
        List<WinPushMessage> received = new ArrayList<>();
        // Registered under 1, the same value as the type byte of the pushes below.
        mManager.addMessageReceiveListener(1, received::add);
        byte[] payload = "{\"title\":\"新片上映\"}".getBytes(StandardCharsets.UTF_8);
        UUID id = UUID.randomUUID();
        // A null contact id still reaches this link, since no contact id has been set up yet.
        mServer.push(null, (byte) 1, id, payload);
        waitFor(() -> received.size() == 1);
        assertEquals(id, received.get(0).getId());
        assertArrayEquals(payload, received.get(0).getData());
        // The server's acks queue holds the message id of each ACK it gets.
        assertEquals(id, mServer.acks.poll(5, TimeUnit.SECONDS));
        // The store is keyed by the id's string form.
        assertTrue(WinPushDBOperator.getInstance(mApp).isExists(id.toString()));

        // the same message again is ACKed but not delivered twice
        mServer.push(null, (byte) 1, id, payload);
        // poll without a timeout returns null on an empty queue, so equals is false and waitFor
        // keeps trying until the second ACK lands; the first was already taken above.
        waitFor(() -> id.equals(mServer.acks.poll()));
        assertEquals(1, received.size());
    }

    @Test
    public void heartBeatIsAnsweredAndTheLinkStaysUp() throws Exception {
        // Moving the main looper clock 60 s lets the scheduled heart beat go out, which the server
        // counts.
        shadowOf(getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        waitFor(() -> mServer.heartbeats.get() == 1);
        // the heart beat ACK cancels the check that would rebuild the link
        Field timer = LongConnectionManager.class.getDeclaredField("heartBeatTimer");
        timer.setAccessible(true);
        // Timer.schedule throws IllegalStateException once the timer is cancelled; that exception
        // is the only sign of the cancel, and the empty task does nothing while the timer is still
        // live.
        waitFor(() -> {
            try {
                ((Timer) timer.get(mController.get().mLongConnectionManager)).schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 0);
                return false;
            } catch (IllegalStateException cancelled) {
                return true;
            }
        });
        assertEquals(WinPushConstants.WINPUSH_STATE_CONNECTED, mManager.getConnectState());
    }

    @Test
    public void sentMessageReachesTheServerAndIsReportedSent() throws Exception {
        List<Integer> states = new ArrayList<>();
        mManager.addMessageSendListener(1, (message, state) -> states.add(state));
        WinPushMessage message = mManager.obtainSendMessage((byte) 1, "hello".getBytes(StandardCharsets.UTF_8));
        mManager.send(message);
        // The frame holds the id in bytes 2 to 17 as two big-endian longs, most significant first,
        // and the payload from byte 28 to the end; bytes 18 to 27 are not checked.
        byte[] frame = mServer.received.poll(5, TimeUnit.SECONDS);
        ByteBuffer in = ByteBuffer.wrap(frame, 2, 16);
        assertEquals(message.getId(), new UUID(in.getLong(), in.getLong()));
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(frame, 28, frame.length));
        waitFor(() -> states.contains(WinPushConstants.WINPUSH_MESSAGE_STATE_SENT));
    }

    @Test
    public void reconnectsAfterTheServerDropsTheLink() throws Exception {
        List<Integer> reasons = new ArrayList<>();
        mManager.addStateChangedListener((state, reason) -> {
            if (state == WinPushConstants.WINPUSH_STATE_DISCONNECTED) {
                reasons.add(reason);
            }
        });
        // drop closes the link from the server side, which the client reports as a lost
        // connection.
        mServer.drop();
        waitFor(() -> reasons.contains(WinPushConstants.WINPUSH_REASON_DISCONNECT_CONNECTION_LOST));
        // the reconnect strategy waits 30 s
        shadowOf(getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        waitFor(() -> mManager.getConnectState() == WinPushConstants.WINPUSH_STATE_CONNECTED);
        // A second open with the first path and query shows the reconnect used the same connect
        // info.
        assertEquals("/push?client=test", mServer.opened.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void afterNaviAndLoginTheLinkIsTheContactsAndGetsWhatIsAddressedToIt() throws Exception {
        List<WinPushMessage> received = new ArrayList<>();
        mManager.addMessageReceiveListener(1, received::add);
        NaviHelper.getInstance(mApp).saveNaviModel("{\"salt\":\"" + SALT + "\"}");
        // a new contact id reopens the link in the type 203 form
        WinPushIF.enablePush(mApp, "c1", true);
        waitFor(() -> mManager.getConnectState() == WinPushConstants.WINPUSH_STATE_CONNECTED);
        String opened = mServer.opened.poll(5, TimeUnit.SECONDS);
        assertTrue(opened, opened.startsWith("/push?type=203&info="));
        assertEquals("c1", mServer.contactIdOf(opened));
        // push returns 0 when no open link belongs to that contact, and 1 for c1, whose link was
        // just opened.
        assertEquals(0, mServer.push("c2", (byte) 1, UUID.randomUUID(), new byte[] {1}));
        assertEquals(1, mServer.push("c1", (byte) 1, UUID.randomUUID(), new byte[] {2}));
        waitFor(() -> received.size() == 1);
        assertArrayEquals(new byte[] {2}, received.get(0).getData());
    }

    @Test
    public void bootStartsTheServiceThroughTheManifestReceiver() {
        // Idling the main looper delivers the broadcast to the receiver declared in the manifest;
        // setUp already took the first started-service intent, so the next one comes from that
        // receiver.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertEquals(new ComponentName(mApp, WinPushService.class),
                shadowOf(mApp).getNextStartedService().getComponent());
    }

    /**
     * Sets a static field to null, with null as the target object because the field is static.
     */
    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Polls for up to 5 s: the condition is checked first, then the deadline, so a condition
     * already true passes at once; each failed round sleeps 10 ms and idles the main looper so
     * posted callbacks can run.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }
}
