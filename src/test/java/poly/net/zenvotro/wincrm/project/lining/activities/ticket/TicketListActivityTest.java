/*
 * Tests the special-ticket tab of TicketListActivity against FilmTestEnv's server, whose special
 * tickets come through request 602, with each 602 counted on the way. open builds the activity and
 * waits until the pager has two pages and the current one is drawn; the tests then check the live
 * and waiting pages, the countdown digits, the drawer list, the buy flow that asks 602 once more
 * before moving on, a film passed in through LocalData, and the poster wall that switches the main
 * tab. State is handed between screens through LocalData keys and the static WinTabHost fields,
 * which the last test sets up by hand.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.component.view.tab.ZenvoTroDescription;
import poly.net.zenvotro.wincrm.component.view.timecount.TimerView;
import poly.net.zenvotro.wincrm.project.lining.activities.product.ProductFilmScheduleAct;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Film;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SpecialTicketItem;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;

/** The special-ticket tab (tab 0) against the stand-in's special tickets of the cinema 110101001. */
@RunWith(RobolectricTestRunner.class)
public class TicketListActivityTest {
    private FilmTestEnv mEnv;
    private TicketListActivity mAct;
    /**
     * The number of 602 requests so far; the buy test compares it before and after the click.
     */
    private int m602s;

    @Before
    public void setUp() throws Exception {
        mEnv = new FilmTestEnv().start();
        // Wraps the film data's 602 answer so every request is counted before it is answered.
        mEnv.mServer.register(602, (info, file) -> {
            m602s++;
            return mEnv.mFilms.tickets602(info);
        });
    }

    @After
    public void tearDown() {
        mEnv.stop();
    }

    private ViewPager open() throws Exception {
        mAct = Robolectric.buildActivity(TicketListActivity.class).setup().get();
        final ViewPager pager = (ViewPager) mAct.findViewById(R.id.viewpager);
        // Pages are tagged with their position, so a view found under the current index means that
        // page has been drawn.
        FilmTestEnv.waitFor(() -> pager.getAdapter().getCount() == 2 && pager.findViewWithTag(pager.getCurrentItem()) != null);
        return pager;
    }

    private String title() {
        return ((TextView) mAct.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pagesTheLiveSpecialTicketsWithTheirCountdown() throws Exception {
        ViewPager pager = open();
        // by showtime: 流浪星球 tomorrow, on sale for 50 more minutes; 长安夜话 in 3, its sale starts in 3 minutes
        assertEquals("流浪星球", title());
        assertEquals(2, ((ViewGroup) mAct.findViewById(R.id.dots)).getChildCount());
        View page = pager.findViewWithTag(0);
        assertEquals("¥19.90", ((TextView) page.findViewById(R.id.ticket_price)).getText().toString());
        assertEquals("仅剩\n12席", ((TextView) page.findViewById(R.id.ticket_left)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.countdown_layout).getVisibility());
        assertTrue(page.findViewById(R.id.ticket_buy).isEnabled());
        // the countdown (mm:ss, its digit views have the ids 0 to 3) starts 2 s past the sale's
        // whole seconds left, so its first ticks show about 50:00, not 49:00
        View counter = page.findViewById(R.id.time_counter);
        // The last digit view gets its image only after the first tick, so the digits are read
        // once it has a child.
        FilmTestEnv.waitFor(() -> ((ViewGroup) counter.findViewById(TimerView.STATE_SECOND_END)).getChildCount() > 0);
        int mmss = 0;
        // Each digit's drawable was created from a resource whose name ends in that digit, and the
        // four digits build a decimal number: 4, 9, 5, 8 give 4958.
        for (int i = TimerView.STATE_MINTE_START; i <= TimerView.STATE_SECOND_END; i++) {
            int digit = shadowOf(((ImageView) ((ViewGroup) counter.findViewById(i)).getChildAt(0)).getDrawable())
                    .getCreatedFromResId();
            String name = mAct.getResources().getResourceEntryName(digit);
            mmss = mmss * 10 + name.charAt(name.length() - 1) - '0';
        }
        // Worked: 4958 / 100 = 49 minutes and 4958 % 100 = 58 s, so 2998 s; the accepted range
        // 2995 to 3000 is 49:55 to 50:00.
        int seconds = mmss / 100 * 60 + mmss % 100;
        assertTrue(String.valueOf(mmss), seconds >= 2995 && seconds <= 3000);

        pager.setCurrentItem(1);
        assertEquals("长安夜话", title());
        View waiting = pager.findViewWithTag(1);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.waiting_layout).getVisibility());
        // The page whose sale has not started shows its waiting layout with the buy button
        // disabled.
        assertTrue(!waiting.findViewById(R.id.ticket_buy).isEnabled());

        // the drawer lists the same films; a row opens its page
        ListView drawer = (ListView) mAct.getWindow().getDecorView().findViewById(R.id.ticket_list);
        assertEquals(2, drawer.getAdapter().getCount());
        View row = drawer.getAdapter().getView(1, null, drawer);
        assertEquals("长安夜话", ((TextView) row.findViewById(R.id.film_name)).getText().toString());
        // The row built for index 1 is clicked with position 0, and the position is what decides
        // the page, so page 0 is expected.
        drawer.performItemClick(row, 0, 0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("流浪星球", title());
    }

    @Test
    public void buyingRechecksTheTicketThenGoesToTheSeatScreen() throws Exception {
        ViewPager pager = open();
        // Snapshot taken after open, so only the 602 sent by the buy flow is counted.
        int asked = m602s;
        pager.findViewWithTag(0).findViewById(R.id.ticket_buy).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FilmTestEnv.waitFor(() -> shadowOf(mAct).peekNextStartedActivity() != null);
        // Exactly one more 602 shows the ticket was asked for again before the order screen
        // opened.
        assertEquals(asked + 1, m602s);
        Intent next = shadowOf(mAct).getNextStartedActivity();
        assertEquals(TicketOrderActivity.class.getName(), next.getComponent().getClassName());
        // The chosen ticket is passed to TicketOrderActivity through LocalData; its price stays
        // the raw "19.9", while the page shows ¥19.90.
        SpecialTicketItem ticket = (SpecialTicketItem) LocalData.get("ticket.buy.item");
        assertEquals("s1001c", ticket.showTimeId);
        assertEquals("19.9", ticket.price);
    }

    @Test
    public void aNotifiedFilmOpensOnItsPage() throws Exception {
        // MainActivity.onNewIntent hands over the notification's filmId
        LocalData.put("filmId", "1002");
        ViewPager pager = open();
        FilmTestEnv.waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals("长安夜话", title());
        assertEquals(null, LocalData.get("filmId"));
    }

    @Test
    public void aPosterOfTheWallOpensItsFilmOnTheScheduleTab() throws Exception {
        // the tab bar of MainActivity
        WinTabHost.mWintabpagedeslist = new ArrayList<ZenvoTroDescription>();
        WinTabHost.mWintabpagedeslist.add(new ZenvoTroDescription(mEnv.mApp));
        TabHost tabs = new TabHost(mEnv.mApp);
        WinTabHost.mTabPageHost = tabs;
        open();
        // four films or fewer sit in the middle slots (1, 2, 5, 6), most showtimes first
        ViewGroup line1 = (ViewGroup) mAct.findViewById(R.id.llyt_film_image_line1);
        ViewGroup line2 = (ViewGroup) mAct.findViewById(R.id.llyt_film_image_line2);
        assertEquals("流浪星球", ((Film) line1.getChildAt(1).getTag()).name);
        assertEquals("雪山来信", ((Film) line2.getChildAt(1).getTag()).name);
        // Clicking the slot-2 poster switches to tab 1 and leaves its film in LocalData for the
        // schedule tab.
        line1.getChildAt(2).performClick();
        assertEquals(1, WinTabHost.mCurTabIdx);
        assertEquals("长安夜话", ((Film) LocalData.get("ticket.film.item")).name);

        // the schedule tab shows it when it comes up
        ProductFilmScheduleAct schedule = Robolectric.buildActivity(ProductFilmScheduleAct.class).setup().get();
        assertEquals("长安夜话", ((TextView) schedule.findViewById(R.id.title)).getText().toString());
    }
}
