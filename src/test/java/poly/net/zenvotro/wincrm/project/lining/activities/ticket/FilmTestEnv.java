/*
 * Prepares each film test in a fixed order. Static caches in TicketData, TicketUpdateService and
 * ResultBase are reset first, so nothing from an earlier test leaks in. Next the backend on port
 * 18080 starts with the cinema and film handlers, the user is logged in, and the cinema POI is
 * selected. Tests then register their own counting handlers on mServer and call stop() in
 * tearDown, which shuts the server and clears the shared statics and LocalData keys. waitFor polls
 * a condition while running the main looper and fails after 20 seconds.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.CinemaHandlers;
import backend.FilmHandlers;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.more.MoreTestSupport;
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
    /**
     * The cinema the app is switched to; the film and ticket answers the tests expect belong to
     * it.
     */
    public static final String POI = "110101001";

    public BackendServer mServer;
    public FilmHandlers mFilms;
    public final Application mApp = RuntimeEnvironment.getApplication();

    public FilmTestEnv start() throws Exception {
        // singletons and caches outlive one test's Application
        MoreTestSupport.initWinBase(CinemaManager.class);
        // Fresh, empty results, so getResult602().success starts false and tests can wait for it
        // to turn true.
        ReflectionHelpers.setStaticField(TicketData.class, "result601", new Result601());
        ReflectionHelpers.setStaticField(TicketData.class, "result602", new Result602());
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(TicketData.class, "films")).clear();
        ReflectionHelpers.setStaticField(TicketUpdateService.class, "sInstance", null);
        // Reset so an offset left by an earlier test does not shift the times seen here.
        ResultBase.timeDelta = 0;
        mServer = new BackendServer(18080, BackendServer.DATA);
        CinemaHandlers.register(mServer);
        // Kept so tests can build answers from the same film data in handlers of their own.
        mFilms = FilmHandlers.register(mServer);
        // The server is up before the login and the cinema switch that follow.
        mServer.startServer();
        MoreTestSupport.login();
        CinemaManager.getInstance().switchCinema(mApp, POI);
        // A fresh tab-bar layout for screens that add to it when they start.
        WinTabHost.mLayout = new LinearLayout(mApp);
        return this;
    }

    /** Stops the stand-in and drops what the tests left in the app's statics. */
    public void stop() {
        mServer.stop();
        ResultBase.timeDelta = 0;
        WinTabHost.mTabPageHost = null;
        WinTabHost.mWintabpagedeslist = null;
        // Keys the tests put into LocalData, removed so a film or ticket handed over in one test
        // does not reach the next.
        for (String key : new String[] {"ticket.buy.item", "ticket.film.item", "filmId"}) {
            LocalData.remove(key);
        }
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 20 seconds. Each round sleeps 20 ms and then idles the looper, so callbacks
        // posted from worker threads run before the condition is checked again.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }


}
