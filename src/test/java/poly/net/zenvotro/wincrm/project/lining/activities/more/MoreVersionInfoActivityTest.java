/*
 * Tests the version screen's check button against version records served by a BackendServer on
 * port 18080. The handlers are registered in setUp and the server is stopped in tearDown. Only the
 * first test starts the server and logs in. It then waits for the version dialog and follows its
 * positive button to a browser intent for the newer package. The second test never starts the
 * server, so the check fails, a network-error toast appears and the button is usable again.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.MoreHandlers;
import poly.net.zenvotro.wincrm.R;

/** 版本信息: the check (301) against the backend stand-in's version records. */
@RunWith(RobolectricTestRunner.class)
public class MoreVersionInfoActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        MoreTestSupport.initWinBase();
        mServer = new BackendServer(18080, BackendServer.DATA);
        MoreHandlers.register(mServer);
    }

    @After
    public void tearDown() {
        // stop also runs for the test that never started the server.
        mServer.stop();
    }

    @Test
    public void aNewerVersionOfThisPackageOpensItsUrl() throws Exception {
        // The server has to be started before login, because login is answered by it.
        mServer.startServer();
        MoreTestSupport.login();
        MoreVersionInfoActivity activity = Robolectric.buildActivity(MoreVersionInfoActivity.class).setup().get();
        // shareBtn starts the version check.
        activity.findViewById(R.id.shareBtn).performClick();
        // the version dialog, not the "checking" progress dialog shown before it
        assertTrue(MoreTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // the record of this package (1.1 > the manifest's 1.0), not the other package's 2.0
        assertEquals("新增影城地图，修复若干问题", shadowOf(dialog).getMessage().toString());
        // The positive button starts ACTION_VIEW with the record's download URL. Idling the looper
        // lets that start happen before the intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18085/apk/wincrm-1.1.apk", browser.getDataString());
    }

    @Test
    public void withoutTheBackendItTellsOfTheNetwork() throws Exception {
        MoreVersionInfoActivity activity = Robolectric.buildActivity(MoreVersionInfoActivity.class).setup().get();
        activity.findViewById(R.id.shareBtn).performClick();
        assertTrue(MoreTestSupport.idleUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast())));
        // After the failed check the button is enabled again, so the check can be retried.
        assertTrue(activity.findViewById(R.id.shareBtn).isEnabled());
    }
}
