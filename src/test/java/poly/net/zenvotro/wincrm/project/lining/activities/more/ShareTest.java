/*
 * Drives Share's two entry points under Robolectric and records each result callback as a
 * "platform code" string in mResults, so a test can wait for the first result and then compare the
 * whole list at once. The dialog tests read the platform chooser through ShadowAlertDialog. The
 * last test starts a BackendServer and logs in first, because ShareClickListener's text comes from
 * that server. tearDown unregisters the listener so no callback reaches a later test, and it stops
 * the server only where one was started.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import backend.MoreHandlers;
import net.zenvotro.sharedsdk.ShareEntrance;
import net.zenvotro.winbase.libadapter.winsharesdk.WinShareResultListener;
import net.zenvotro.winbase.msg.MsgConstant;

/** Sharing through ShareEntrance and the ShareSDK stand-in, and ShareClickListener's text (392). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Filled only by mListener; the toString of a one-entry list gives the "[Wechat
     * SHARE_SUCCESS]" form that the tests compare against.
     */
    private final List<String> mResults = new ArrayList<String>();
    private final WinShareResultListener mListener = new WinShareResultListener() {
        @Override
        public void onResults(String platform, MsgConstant code) {
            mResults.add(platform + " " + code);
        }
    };
    private Activity mActivity;
    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        MoreTestSupport.initWinBase();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Share.removeListener(mListener);
        // Only the last test creates a server, so the field stays null in the others.
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void thePickedPlatformReportsTheShareDone() throws Exception {
        Share.startShare(mActivity, "好片推荐", mListener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView platforms = dialog.getListView();
        // Item 3 is checked by name before it is clicked, so the click is known to pick Wechat and
        // not just whatever sits at that position.
        assertEquals("Wechat", platforms.getAdapter().getItem(3));
        shadowOf(platforms).performItemClick(3);
        // The result arrives asynchronously, so the loopers are idled until the listener has fired
        // at least once.
        assertTrue(MoreTestSupport.idleUntil(() -> !mResults.isEmpty()));
        assertEquals("[Wechat SHARE_SUCCESS]", mResults.toString());
        // no picture given: the launcher icon is written for the share
        assertTrue(new File(ShareEntrance.IMAGE).length() > 0);
    }

    @Test
    public void cancellingThePlatformListReportsTheCancel() throws Exception {
        Share.startShare(mActivity, "好片推荐", mListener);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertTrue(MoreTestSupport.idleUntil(() -> !mResults.isEmpty()));
        // A cancel reports no platform, and string concatenation in the listener turns that into
        // the "null" prefix.
        assertEquals("[null FINISH_SHARE_ACTIVITY_BY_CANCEL]", mResults.toString());
    }

    @Test
    public void shareClickSendsTheServersText() throws Exception {
        mServer = new BackendServer(18080, BackendServer.DATA);
        MoreHandlers.register(mServer);
        mServer.startServer();
        MoreTestSupport.login();
        final ShareClickListener click = new ShareClickListener(mActivity, "app", "默认文案");
        final String served = "影城在线选座，特价票天天有，快来下载吧！";
        // The click is repeated inside idleUntil until the chooser's wrapped intent carries the
        // served text in EXTRA_TEXT and no longer the default text given to the constructor, so
        // the test does not depend on when the server's answer lands.
        assertTrue(MoreTestSupport.idleUntil(() -> {
            click.onClick(new View(mActivity));
            Intent chooser = shadowOf(mActivity).getNextStartedActivity();
            return served.equals(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }));
    }
}
