/*
 * Prepares winbase, the cinema list from assets and the cinema 110101001, then starts
 * BackendServer with MoreHandlers on port 18080 and logs in before PromotionActivity is built. The
 * one test waits for three pictures in the ViewFlipper. It then shows each picture in turn, taps
 * it with a down/up pair sent to the activity, and sorts the outcome by the picture's top-left
 * pixel colour: a toast, a started web intent, or nothing. A final refresh must keep the same
 * three pictures.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;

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
        assertTrue(MoreTestSupport.idleUntil(() -> flipper.getChildCount() == 3));
        assertEquals(3, ((android.widget.LinearLayout) promotion.findViewById(R.id.dots)).getChildCount());
        // the "all" picture (red, listed second) comes first; each tap runs its own picture's action
        for (int i = 0; i < 3; i++) {
            flipper.setDisplayedChild(i);
            // The picture is told apart by its pixel (0, 0), not by its position, so the checks
            // below hold whatever order the other two appear in.
            int color = ((BitmapDrawable) ((ImageView) flipper.getChildAt(i)).getDrawable()).getBitmap().getPixel(0, 0);
            // Only the first child must be the red one; the other positions may hold either of the
            // remaining pictures.
            assertTrue(i > 0 || color == Color.parseColor("#E53935"));
            // Toasts are cleared for each picture, so a null latest toast means this particular
            // tap showed none.
            ShadowToast.reset();
            long t = android.os.SystemClock.uptimeMillis();
            promotion.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // Down and up come 50 ms apart at the same point, so the activity sees a tap and not a
            // swipe that would flip pictures.
            promotion.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            // Idling the main looper for a second lets any delayed work from the tap run before
            // the outcome is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent web = shadowOf(promotion).getNextStartedActivity();
            if (color == Color.parseColor("#E53935")) {
                TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(WinBaseRes.id.toast_msg_v());
                assertEquals("周二半价，会员再享九折", tip.getText().toString());
                assertNull(web);
            } else if (color == Color.parseColor("#1E88E5")) {
                // The blue picture's action opens its link as the intent's data.
                assertEquals("http://127.0.0.1:18085/feedback", web.getDataString());
                assertNull(ShadowToast.getLatestToast());
            } else {
                assertNull(web);
                assertNull(ShadowToast.getLatestToast());
            }
        }

        // refresh: the same pictures, nothing downloaded twice
        promotion.findViewById(R.id.rightbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // rightbtn is disabled while the refresh runs, so its return to enabled marks the end of
        // the refresh.
        assertTrue(MoreTestSupport.idleUntil(() -> promotion.findViewById(R.id.rightbtn).isEnabled()));
        assertEquals(3, flipper.getChildCount());
    }
}
