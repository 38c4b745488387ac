/*
 * Pins down, under Robolectric, what the app's static helpers return for fixed inputs: dates and
 * show times, version and price checks, the hand-off store and image downloads. Each test calls
 * DateUtils, Util, LocalData, StrBuilder or UIUtil directly and asserts the exact result. Only the
 * image test needs more: a local HTTP server on a free port, and polling with the main looper
 * idled until the finish callback has run.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the schedule, order, update and hand-off code rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilRulesTest {

    @Test
    public void scheduleDatesAndShowTimes() {
        // timeSub(show, now) > ProductFilmScheduleAct.sOvertime (-minutes*60) means sales stopped
        assertEquals(-1800, DateUtils.timeSub("2024-05-01 19:30:00", "2024-05-01 19:00:00"));
        // A show at 23:55 with now ten minutes later, past midnight, gives +600: the result is now
        // minus show in seconds, even across the date change.
        assertEquals(600, DateUtils.timeSub("2024-05-01 23:55:00", "2024-05-02 00:05:00"));
        // A show time with no date is expected to give 0 rather than an error.
        assertEquals(0, DateUtils.timeSub("19:30", "2024-05-02 00:05:00"));
        assertEquals(31, DateUtils.time2Sub("2024-03-01", "2024-04-01"));
        // dayDiffCurr is today minus the given day, so tomorrow gives -1 and the day after -2.
        assertEquals(0, DateUtils.dayDiffCurr(DateUtils.currDay()));
        assertEquals(-1, DateUtils.dayDiffCurr(DateUtils.afterDay()));
        assertEquals(-2, DateUtils.dayDiffCurr(DateUtils.afterTomorrow()));
        assertEquals("星期三", DateUtils.getWeekOfDate("2024-05-01"));
        // The month argument counts from 0, as Calendar does, so 0 is January.
        assertEquals("2024-01-05", DateUtils.getyyyyMMdd(2024, 0, 5));
        // 2024 is a leap year, so two days after 28 February passes the 29th and lands on 1 March.
        assertEquals("2024-03-01", DateUtils.dateToString(
                DateUtils.nextDay(DateUtils.stringtoDate("2024-02-28", "yyyy-MM-dd"), 2), "yyyy-MM-dd"));
        assertNull(DateUtils.stringtoDate("bad", "yyyy-MM-dd"));
        assertEquals("5月1日", Util.formatDate("2024-05-01"));
        // 26*3600+65 = 93665 seconds shows as 26:01:05; hours run past 24 instead of wrapping into
        // days.
        assertEquals("26:01:05", Util.formatTime(26 * 3600 + 65));
    }

    @Test
    public void updateCheckComparesVersionsAsNumbers() {
        // Parts compare as numbers, 9 < 10, so 1.10 is newer even though "1.10" sorts before "1.9"
        // as text; true means the second version is newer.
        assertTrue(Util.versionCompare("1.9", "1.10"));
        assertTrue(Util.versionCompare("2.0", "2.0.1"));
        assertFalse(Util.versionCompare("2.1", "2.0.9"));
        // Equal versions and a null second version both count as no update.
        assertFalse(Util.versionCompare("2.0", "2.0"));
        assertFalse(Util.versionCompare("2.0", null));
        assertTrue(Util.isMobileNO("13812345678"));
        assertFalse(Util.isMobileNO("1381234567"));
        // Prices compare as numbers (30 > 25.5), and an empty price ranks below 1.
        assertTrue(Util.comparePrice("30", "25.5") > 0);
        assertTrue(Util.comparePrice("", "1") < 0);
    }

    @Test
    public void localDataHandsAnObjectToTheNextScreenOnce() {
        // getAndRemove hands the object over once; the second read finds nothing.
        Object order = new Object();
        LocalData.put("ticket.orderinfo", order);
        LocalData.put("film_long", 120);
        assertEquals(order, LocalData.getAndRemove("ticket.orderinfo"));
        assertNull(LocalData.getAndRemove("ticket.orderinfo"));
        assertEquals("120", LocalData.getString("film_long"));
        assertEquals("分1秒", StrBuilder.build("分", 1, "秒"));
    }

    @Test
    public void imageDownloadFetchesOnceThenServesTheLocalFile() throws Exception {
        final byte[] body = {1, 2, 3, 4};
        // Port 0 lets the system pick a free port, which the URL reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.jpg", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            final File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/p.jpg");
            final File[] finished = new File[1];
            UIUtil.ImageGetter getter = new UIUtil.ImageGetter() {
                @Override
                public File getLocalFile(String url) {
                    return local;
                }

                @Override
                public void onDownloadFinish(String url, File file) {
                    finished[0] = file;
                }
            };
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.jpg";
            // With no local copy yet, imageDownload returns null, and the test then waits for the
            // finish callback.
            assertNull(UIUtil.imageDownload(url, getter, 100, 100));
            // Polls up to 100 times 50 ms (five seconds), idling the main looper each round so
            // anything posted there runs.
            for (int i = 0; i < 100 && finished[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(local, finished[0]);
            assertArrayEquals(body, Files.readAllBytes(local.toPath()));

            finished[0] = null;
            // The connection to port 1 on the loopback address is expected to fail, so this
            // download fails.
            UIUtil.imageDownload("http://127.0.0.1:1/missing.jpg", new UIUtil.ImageGetter() {
                @Override
                public File getLocalFile(String u) {
                    return new File(local.getParent(), "missing.jpg");
                }

                @Override
                public void onDownloadFinish(String u, File file) {
                    // A marker file records that the callback ran, since its file argument is
                    // expected to be null.
                    finished[0] = new File("called");
                    assertNull(file);
                }
            }, 100, 100);
            for (int i = 0; i < 100 && finished[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(finished[0]);
            // A failed download must leave no partial file behind.
            assertFalse(new File(local.getParent(), "missing.jpg").exists());
        } finally {
            server.stop(0);
        }
    }
}
