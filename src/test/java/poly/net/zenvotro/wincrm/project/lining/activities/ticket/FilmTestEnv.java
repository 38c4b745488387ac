package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.CinemaHandlers;
import backend.FilmHandlers;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result601;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result602;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.ResultBase;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;

/**
 * What the start path does before the film tabs show: the backend stand-in with the film
 * requests, the anonymous login and the switch to the cinema of the data, and the tab bar the
 * tabs show again on start.
 */
public class FilmTestEnv {
    public static final String POI = "110101001";

    public BackendServer mServer;
    public FilmHandlers mFilms;
    public final Application mApp = RuntimeEnvironment.getApplication();

    public FilmTestEnv start() throws Exception {
        // singletons and caches outlive one test's Application
        for (Class<?> c : new Class<?>[] {NaviHelper.class, AccountHelper.class, ParserManager.class, CinemaManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        set(TicketData.class, "result601", new Result601());
        set(TicketData.class, "result602", new Result602());
        ((java.util.Map<?, ?>) get(TicketData.class, "films")).clear();
        set(TicketUpdateService.class, "sInstance", null);
        ResultBase.timeDelta = 0;
        mServer = new BackendServer(18080, BackendServer.DATA);
        CinemaHandlers.register(mServer);
        mFilms = FilmHandlers.register(mServer);
        mServer.startServer();
        final boolean[] done = new boolean[2];
        new Anonymous(mApp, new Anonymous.IAnonymousListener() {
            public void onSuccess() {
                done[0] = done[1] = true;
            }

            public void onFailed(int errCode, String errMsg) {
                done[0] = true;
            }
        }).anonymousLogin();
        waitFor(() -> done[0]);
        assertTrue("anonymous login", done[1]);
        CinemaManager.getInstance().switchCinema(mApp, POI);
        WinTabHost.mLayout = new LinearLayout(mApp);
        // the device's task list: this app on top (WinStatBaseActivity.appIsRunning)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(mApp, TicketListActivity.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return this;
    }

    /** Stops the stand-in and drops what the tests left in the app's statics. */
    public void stop() {
        mServer.stop();
        ResultBase.timeDelta = 0;
        WinTabHost.mTabPageHost = null;
        WinTabHost.mWintabpagedeslist = null;
        for (String key : new String[] {"ticket.buy.item", "ticket.film.item", "filmId"}) {
            LocalData.remove(key);
        }
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
