/*
 * Queues five internal tab rows in PluginManager in reverse order, reads them back through
 * WinTabPageDesCreator and lays them out with WinTabHost.initTabHostBar on the inflated
 * activity_main. The test then checks the bar through WinTabHost's static fields. The tabs must
 * come in pageorder with their titles and full activity names. A click must move the current
 * index, recolor the tab texts and reach the IStatCollector once.
 */
package poly.net.zenvotro.wincrm.component.view.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.plugin.PluginManager;

/**
 * The bottom tab bar as MainActivity builds it: five internal rows queued in PluginManager, read
 * back through WinTabPageDesCreator and laid out by WinTabHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WinTabHostTest {
    /**
     * Names start with a dot; the descriptions come back with the app package name put in front of
     * them.
     */
    private static final String[] ACTIVITIES = {".project.lining.activities.ticket.TicketListActivity",
            ".project.lining.activities.product.ProductFilmScheduleAct",
            ".project.lining.activities.member.MemberMainActivity",
            ".project.lining.activities.promotion.PromotionActivity",
            ".project.lining.activities.more.MoreMainActivity"};
    /**
     * Matches ACTIVITIES index for index, so row i gets title TITLES[i].
     */
    private static final int[] TITLES = {R.string.tab_title_ticket, R.string.hot_tip,
            R.string.tab_title_member, R.string.tab_title_promotion, R.string.tab_title_more};

    private ArrayList<ZenvoTroDescription> readTabs(Activity activity) {
        PluginManager pm = PluginManager.getInstance(activity);
        // Starts from an empty tab table, so each call reads exactly the rows it adds.
        pm.ClearTabValues();
        // pushed in reverse order: the bar must still follow pageorder
        for (int i = ACTIVITIES.length - 1; i >= 0; i--) {
            ContentValues v = new ContentValues();
            v.put("type", 0);
            v.put("apkinstalled", 1);
            v.put("packagename", activity.getPackageName());
            v.put("activity", ACTIVITIES[i]);
            v.put("pagelevel", 1);
            // pageorder i is the position the bar must show, whatever the insertion order.
            v.put("pageorder", i);
            v.put("state", 0);
            v.put("title", activity.getString(TITLES[i]));
            v.put("updatestate", 1);
            pm.addTabValue(v);
        }
        return new WinTabPageDesCreator(activity).createTopChannelDescriptionArray();
    }

    @Test
    public void buildsFiveTabsFromPluginRowsAndSwitchesOnClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_main);
        WinTabHost host = (WinTabHost) activity.findViewById(R.id.wintabhost);
        final ArrayList<Integer> clicks = new ArrayList<Integer>();
        host.setCurTabPageHost(null);
        host.initTabHostBar(readTabs(activity), new WinTabHost.IStatCollector() {
            @Override
            public void onClick(int index) {
                clicks.add(index);
            }
        });

        // The bar and its descriptions are read from static fields of WinTabHost, not from the
        // host instance.
        LinearLayout bar = WinTabHost.mLayout;
        assertEquals(5, bar.getChildCount());
        for (int i = 0; i < 5; i++) {
            WinTabView tab = (WinTabView) bar.getChildAt(i);
            TextView text = (TextView) tab.findViewById(R.id.tab_text);
            assertEquals(activity.getString(TITLES[i]), text.getText().toString());
            assertEquals("poly.net.zenvotro.wincrm" + ACTIVITIES[i],
                    WinTabHost.mWintabpagedeslist.get(i).getChannelActivityName());
        }

        // Selecting tab 1 first makes it the previous index once tab 3 is clicked.
        host.setCurrentTab(1);
        bar.getChildAt(3).performClick();
        // Runs any work the click posted before the indices and colors are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertEquals(3, WinTabHost.mCurTabIdx);
        assertEquals(1, WinTabHost.mPreTabIdx);
        int pressed = activity.getResources().getColor(R.color.tabbar_text_pressed);
        int unpressed = activity.getResources().getColor(R.color.tabbar_text_unpressed);
        // The clicked tab's text takes the pressed color and the tab it left takes the unpressed
        // color.
        assertEquals(pressed, ((TextView) bar.getChildAt(3).findViewById(R.id.tab_text)).getCurrentTextColor());
        assertEquals(unpressed, ((TextView) bar.getChildAt(1).findViewById(R.id.tab_text)).getCurrentTextColor());

        // MainActivity queues the same rows on every start: the table must not grow
        assertEquals(5, readTabs(activity).size());
    }
}
