/*
 * Tests ProductFilmScheduleAct against FilmTestEnv's server. setUp replaces that server's 601
 * handler so that each request's dataversion is recorded in mDataversions before mEnv.mFilms
 * answers it. The helpers read the screen the way a user would: dateButton finds a day by its
 * "MM月dd日" text, rows and ids read the unwrapped adapter of the pull-to-refresh list, and tap
 * calls the list's item click listener and returns the screen that was started. setUp returns only
 * once the first film's title shows, so every test starts with data already loaded.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmTestEnv;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketOrderActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.FilmShowTime;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.ResultBase;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.TicketItem;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.views.pullrefresh.ui.PullToRefreshListView;

/** The schedule tab (tab 1) against the backend stand-in's films of the cinema 110101001. */
@RunWith(RobolectricTestRunner.class)
public class ProductFilmScheduleActTest {
    private FilmTestEnv mEnv;
    private ActivityController<ProductFilmScheduleAct> mController;
    private ProductFilmScheduleAct mAct;
    /**
     * One entry per 601 request, or null when the request sent no dataversion. The first load
     * fills entry 0, so a refresh's request is entry 1.
     */
    private final List<String> mDataversions = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        mEnv = new FilmTestEnv().start();
        // the stand-in's 601, noting the dataversion each request sends
        mEnv.mServer.register(601, (info, file) -> {
            mDataversions.add(info.optString("dataversion", null));
            return mEnv.mFilms.films601(info);
        });
        mController = Robolectric.buildActivity(ProductFilmScheduleAct.class).setup();
        mAct = mController.get();
        FilmTestEnv.waitFor(() -> "流浪星球".equals(text(R.id.title)));
    }

    @After
    public void tearDown() {
        mEnv.stop();
    }

    private String text(int id) {
        return ((TextView) mAct.findViewById(id)).getText().toString();
    }

    /** The date button of the day of the given time ("今天12月14日", "明天12月15日"...). */
    private Button dateButton(long time) {
        // Matching only on the month and day ignores the prefix ("今天", "明天" or a weekday), so one
        // helper finds any day; a day without a button gives null.
        String day = new SimpleDateFormat("MM月dd日").format(new Date(time));
        ViewGroup dates = (ViewGroup) mAct.findViewById(R.id.film_date);
        for (int i = 0; i < dates.getChildCount(); i++) {
            Button bt = (Button) dates.getChildAt(i).findViewById(R.id.bt_date);
            if (bt.getText().toString().contains(day)) {
                return bt;
            }
        }
        return null;
    }

    private static long days(int n) {
        // For example, days(2) is the current time plus 172,800,000 ms, the same time of day two
        // days ahead.
        return System.currentTimeMillis() + n * 24 * 3600 * 1000L;
    }

    private ListView list() {
        return ((PullToRefreshListView) mAct.findViewById(R.id.film_schedule)).getRefreshableView();
    }

    private ListAdapter rowsAdapter() {
        ListAdapter adapter = list().getAdapter();
        // The pull-to-refresh list can add header views. Unwrapping makes positions and getItem
        // line up with the showtimes only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The shown showtimes of the selected day, "HH:mm". */
    private List<String> rows() {
        List<String> times = new ArrayList<String>();
        for (int i = 0; i < rowsAdapter().getCount(); i++) {
            // Building each row with a null convertView makes a fresh view every time, so reading
            // the text does not depend on rows being laid out on screen.
            times.add(((TextView) rowsAdapter().getView(i, null, list()).findViewById(R.id.film_time)).getText().toString());
        }
        return times;
    }

    /** The ids of the shown showtimes. */
    private List<String> ids() {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < rowsAdapter().getCount(); i++) {
            ids.add(((FilmShowTime) rowsAdapter().getItem(i)).id);
        }
        return ids;
    }

    /** Taps the row of the showtime; the next screen started, or null. */
    private Intent tap(String id) {
        int i = ids().indexOf(id);
        assertTrue(id + " listed", i >= 0);
        View row = rowsAdapter().getView(i, null, list());
        // The position passed is the unwrapped adapter's index, and the id is 0; the listener is
        // called directly instead of performing a click on the ListView.
        list().getOnItemClickListener().onItemClick(list(), row, i, 0);
        return shadowOf(mAct).getNextStartedActivity();
    }

    @Test
    public void listsTheFilmsAndTheirShowtimesDayByDay() {
        // There are three films, so there are three page dots and three names in the list.
        assertEquals(3, ((ViewGroup) mAct.findViewById(R.id.dots)).getChildCount());
        ListView names = (ListView) mAct.findViewById(R.id.film_name_list);
        assertEquals(3, names.getAdapter().getCount());
        Button today = dateButton(days(0));
        assertTrue(today.isSelected());
        assertTrue(today.getText().toString().startsWith("今天"));

        Button tomorrow = dateButton(days(1));
        assertTrue(tomorrow.getText().toString().startsWith("明天"));
        tomorrow.performClick();
        assertEquals(Arrays.asList("19:30", "21:40"), rows());
        View row = rowsAdapter().getView(0, null, list());
        assertEquals("¥45", ((TextView) row.findViewById(R.id.film_nomember_price)).getText().toString());
        assertEquals("影城价¥60", ((TextView) row.findViewById(R.id.film_market_price)).getText().toString());
        dateButton(days(2)).performClick();
        assertEquals(Arrays.asList("14:00"), rows());

        // the next film, on its own days
        mAct.findViewById(R.id.nextfilm).performClick();
        assertEquals("长安夜话", text(R.id.title));
        // The second film has no showtime two days ahead, so no button exists for that day. The
        // day after is neither today nor tomorrow, so its button starts with a weekday.
        assertNull(dateButton(days(2)));
        dateButton(days(1)).performClick();
        assertEquals(Arrays.asList("18:00"), rows());
        assertTrue(dateButton(days(3)).getText().toString().startsWith("星期"));

        // the brief and back to the showtimes
        mAct.findViewById(R.id.rightbtn).performClick();
        assertEquals("陈凯", text(R.id.film_director));
        assertEquals(View.GONE, mAct.findViewById(R.id.film_date).getVisibility());
        mAct.findViewById(R.id.rightbtn).performClick();
        assertEquals(View.VISIBLE, mAct.findViewById(R.id.film_date).getVisibility());
    }

    @Test
    public void aTappedShowtimeGoesToTheSeatScreen() {
        dateButton(days(1)).performClick();
        Intent next = tap("s1001c");
        assertEquals(TicketOrderActivity.class.getName(), next.getComponent().getClassName());
        // Only marketprice travels as an extra; the showtime itself is handed over through
        // LocalData under "ticket.buy.item", with price and nomemberFee kept as separate strings.
        assertEquals(60, next.getIntExtra("marketprice", 0));
        TicketItem ticket = (TicketItem) LocalData.get("ticket.buy.item");
        assertEquals("1001", ticket.id);
        assertEquals("流浪星球", ticket.name);
        assertEquals("s1001c", ticket.showTimeId);
        assertEquals("42", ticket.price);
        assertEquals("3", ticket.nomemberFee);
    }

    @Test
    public void showsNearTheirStartAreHiddenAndNotSold() {
        // s1001s starts 4 minutes, s1001n 10 minutes after the stand-in started
        long soon = mEnv.mFilms.mStart + 4 * 60000;
        // within ticket_overtime (15 minutes) of the server's clock: not listed
        dateButton(soon).performClick();
        assertFalse(ids().contains("s1001s"));
        assertFalse(ids().contains("s1001n"));

        // a server clock 20 minutes behind lists them; the tap checks the device's clock, 5 minutes
        ResultBase.timeDelta = -20 * 60000;
        LocalBroadcastManager.getInstance(mAct).sendBroadcast(new Intent("21000"));
        shadowOf(Looper.getMainLooper()).idle();
        dateButton(soon).performClick();
        // By the server's clock s1001s starts 24 minutes ahead (4 + 20), which is past the
        // 15-minute cut-off, so it is listed. By the device's clock it starts in 4 minutes, under
        // 5, so the tap starts nothing. s1001n, 10 minutes away, is sold.
        assertNull(tap("s1001s"));
        assertEquals(TicketOrderActivity.class.getName(), tap("s1001n").getComponent().getClassName());
    }

    @Test
    public void pullDownAsksAgainWithTheDataversionAndKeepsTheFilms() throws Exception {
        long saved = OrderPersist.getSp601SaveTimeByPOI(FilmTestEnv.POI);
        JSONObject first = new JSONObject(OrderPersist.getSp601ByPOI(FilmTestEnv.POI));
        View pull = mAct.findViewById(R.id.film_schedule);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to y 400 at x 50, with every event stamped with the same time t; the
        // 390-pixel pull triggers the list's refresh.
        float[] ys = {10, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0));
        }
        FilmTestEnv.waitFor(() -> mDataversions.size() == 2);
        // The refresh sends the dataversion stored from the first answer in OrderPersist, which
        // lets the server report that nothing changed.
        assertEquals(first.getString("dataversion"), mDataversions.get(1));
        // unchanged (60199): the films stay, and the cache counts as fresh again
        FilmTestEnv.waitFor(() -> OrderPersist.getSp601SaveTimeByPOI(FilmTestEnv.POI) > saved);
        assertEquals("流浪星球", text(R.id.title));
        dateButton(days(1)).performClick();
        assertEquals(Arrays.asList("19:30", "21:40"), rows());
    }

    @Test
    public void aCinemaWithoutFilmsShowsTheNoFilmView() throws Exception {
        // SelectCinemaActivity switches to a cinema the stand-in has no films for
        CinemaManager.getInstance().switchCinema(mAct, "110105002");
        LocalBroadcastManager.getInstance(mAct).sendBroadcast(new Intent("31000"));
        // The pause and resume after the cinema switch and broadcast make the screen load again
        // for the new cinema.
        mController.pause().resume();
        final ImageView noFilm = (ImageView) mAct.findViewById(R.id.iv_no_ticket);
        FilmTestEnv.waitFor(() -> noFilm.getVisibility() == View.VISIBLE
                && shadowOf(noFilm.getDrawable()).getCreatedFromResId() == R.drawable.img_ticket_no_film);
        assertEquals(View.VISIBLE, mAct.findViewById(R.id.rlyt_no_ticket).getVisibility());
        // An empty name list shows that the previous cinema's films were cleared and not kept.
        assertEquals(0, ((ListView) mAct.findViewById(R.id.film_name_list)).getAdapter().getCount());
    }
}
