/*
 * Starts AcvtsActivity with no downloaded pictures, after initWinBase and a WinTabHost exist. It
 * checks that the flipper and the page indicator each get the three bundled pictures, and that
 * back is not consumed while the fragment back stack is empty.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.acvts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.project.lining.activities.more.MoreTestSupport;

/** The promotion splash of another version: with no downloaded pictures it flips the three bundled ones. */
@RunWith(RobolectricTestRunner.class)
public class AcvtsActivityTest {

    @Test
    public void showsTheBundledPromotionsAndLeavesOnBack() throws Exception {
        Application app = MoreTestSupport.initWinBase();
        new WinTabHost(app); // the main screen's tab bar, which the fragment shows while started
        AcvtsActivity acvts = Robolectric.buildActivity(AcvtsActivity.class).setup().get();
        // Runs the work posted during setup, so the flipper and the indicator are filled before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewFlipper flipper = (ViewFlipper) acvts.findViewById(R.id.viewFlipper);
        assertEquals(3, flipper.getChildCount());
        assertEquals(3, ((LinearLayout) acvts.findViewById(R.id.view_page_indicator)).getChildCount());
        // the first fragment is not on the back stack: back is left to the host
        assertEquals(0, acvts.getSupportFragmentManager().getBackStackEntryCount());
        // false means the key was not handled and goes back to the caller.
        assertFalse(acvts.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}
