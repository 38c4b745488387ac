package poly.net.zenvotro.wincrm.project.lining.activities.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.MoreHandlers;
import net.zenvotro.winbase.WinBaseRes;
import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.more.MoreTestSupport;

/** The promotion tab: the cinema's 639 pictures, downloaded from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        Application app = MoreTestSupport.initWinBase();
        CinemaManager.moveAssetFiles();
        CinemaManager.getInstance().Parse631json();
        CinemaManager.getInstance().switchCinema(app, "110101001");
        mServer = new BackendServer(18080, BackendServer.DATA);
        MoreHandlers.register(mServer);
        mServer.startServer();
        MoreTestSupport.login();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void showsTheCinemasPicturesAndTheirActions() throws Exception {
        PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        final ViewFlipper flipper = (ViewFlipper) promotion.findViewById(R.id.viewFlipper);
        // no pictures yet (and no drawables named): the request on resume downloads them
        assertTrue(MoreTestSupport.idleUntil(() -> flipper.getChildCount() == 2));
        assertEquals(2, ((android.widget.LinearLayout) promotion.findViewById(R.id.dots)).getChildCount());
        // the "all" picture comes first; its action is a prompt
        flipper.setDisplayedChild(0);
        long t = android.os.SystemClock.uptimeMillis();
        promotion.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        promotion.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(MoreTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null));
        TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(WinBaseRes.id.toast_msg_v());
        assertEquals("周二半价，会员再享九折", tip.getText().toString());

        // refresh: the same pictures, nothing downloaded twice
        promotion.findViewById(R.id.rightbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MoreTestSupport.idleUntil(() -> promotion.findViewById(R.id.rightbtn).isEnabled()));
        assertEquals(2, flipper.getChildCount());
    }
}
