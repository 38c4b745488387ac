/*
 * Tests the More tab's list and the screens its rows open, plus three of those screens in depth:
 * settings storage through OrderPersist, the contact page's dial intent, and the feedback page's
 * URL. setUp resets the engine singletons, gives WinTabHost a fresh static layout, then copies,
 * parses and selects cinema 110101001. Its name, address, phone and poi are what the assertions
 * expect. open starts a screen with a title_name extra, as the More list does. The feedback test
 * reads its page from a BackendServer on port 18080.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import backend.MoreHandlers;
import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.SelectCinemaActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;

/** The More tab's rows and the screens they open, on the bundled cinema list (东城影城). */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = MoreTestSupport.initWinBase();
        // mLayout is static, so each test replaces it with a layout built on its own Application
        // instead of one left over from an earlier test.
        WinTabHost.mLayout = new LinearLayout(mApp);
        // The three steps run in this order: files are copied, then parsed, then one cinema is
        // chosen by its code. Every later assertion on 东城影城 depends on that choice.
        CinemaManager.moveAssetFiles();
        CinemaManager.getInstance().Parse631json();
        CinemaManager.getInstance().switchCinema(mApp, "110101001");
    }

    private static <T extends Activity> T open(Class<T> screen, String title) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("title_name", title)).setup().get();
    }

    @Test
    public void eachRowOpensItsScreen() {
        MoreMainActivity main = Robolectric.buildActivity(MoreMainActivity.class).setup().get();
        // title_vice on the main screen shows the selected cinema's name.
        assertEquals("东城影城", ((TextView) main.findViewById(R.id.title_vice)).getText().toString());
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Index i here must match row i of R.array.more_items. Adding, removing or reordering a
        // row means changing both.
        Class<?>[] screens = {SelectCinemaActivity.class, UsageActivity.class, MoreContactUsActivity.class,
                AboutUsActivity.class, MoreServiceActivity.class, MoreVersionInfoActivity.class,
                MoreSettingActivity.class, FeedbackActivity.class};
        String[] rows = mApp.getResources().getStringArray(R.array.more_items);
        // The adapter count must equal the screens array length, so a row without an expected
        // screen fails here.
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            shadowOf(list).performItemClick(i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Row 0 is checked only by the class its intent targets. Every other screen is started
            // from the intent the click produced, and its title must equal that row's text.
            if (i > 0) {
                @SuppressWarnings("unchecked")
                Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], next).setup().get();
                assertEquals(rows[i], ((TextView) screen.findViewById(R.id.title)).getText().toString());
            }
        }
    }

    @Test
    public void settingsPersistAcrossARestart() {
        MoreSettingActivity setting = open(MoreSettingActivity.class, "设置");
        ListView list = (ListView) setting.findViewById(R.id.listView);
        // populateItems lays out the list's children so that getChildAt returns the row views.
        shadowOf(list).populateItems();
        boolean before = OrderPersist.getAutoPlayVideo();
        // Row 0's push_btn flips the stored auto-play setting. Starting from the stored value, not
        // a fixed one, keeps the test independent of earlier state.
        list.getChildAt(0).findViewById(R.id.push_btn).performClick();
        assertEquals(!before, OrderPersist.getAutoPlayVideo());
        // Row 2 opens a choice dialog. Item 1, confirmed with the positive button, must store 24 *
        // 7 = 168 once the posted work has run on the looper.
        shadowOf(list).performItemClick(2);
        AlertDialog period = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(period).clickOnItem(1);
        period.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24L * 7, OrderPersist.getClearCachePeriod());

        // a new start shows the stored state, and one tap turns it back
        MoreSettingActivity again = open(MoreSettingActivity.class, "设置");
        ListView list2 = (ListView) again.findViewById(R.id.listView);
        shadowOf(list2).populateItems();
        // The toggle on a newly started screen must show the stored value rather than a default.
        ToggleButton toggle = (ToggleButton) list2.getChildAt(0).findViewById(R.id.push_btn);
        assertEquals(!before, toggle.isChecked());
        toggle.performClick();
        assertEquals(before, OrderPersist.getAutoPlayVideo());
    }

    @Test
    public void contactPhonesDial() {
        MoreContactUsActivity contact = open(MoreContactUsActivity.class, "联系客服");
        // The address comes from the cinema selected in setUp.
        assertEquals("北京市东城区东长安街1号", ((TextView) contact.findViewById(R.id.address)).getText().toString());
        TextView phone = (TextView) contact.findViewById(R.id.customerservicephone1);
        phone.performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        // Tapping the number starts ACTION_CALL with a tel: URI, so it places the call directly
        // and does not open the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-12345678", call.getDataString());
        // one number only: the second row stays hidden and does nothing
        assertFalse(contact.findViewById(R.id.customerservicephone2).isShown());
    }

    @Test
    public void feedbackPageLoadsWithItsParameters() throws Exception {
        MoreHandlers.register(new BackendServer(18080, BackendServer.DATA));
        FeedbackActivity feedback = open(FeedbackActivity.class, "意见反馈");
        String url = shadowOf((WebView) feedback.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL is feedback_addr, then a query that starts with imei and continues in a fixed
        // order with grp, platform, src, poi (the selected cinema) and tel.
        assertTrue(url, url.startsWith(mApp.getString(R.string.feedback_addr) + "?imei="));
        assertTrue(url, url.contains("&grp=poly&platform=android&src=wincrm&poi=110101001&tel="));
        // Fetching the URL over HTTP checks that the page puts the poi parameter into a form
        // field.
        String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("name=\"poi\" value=\"110101001\""));
    }
}
