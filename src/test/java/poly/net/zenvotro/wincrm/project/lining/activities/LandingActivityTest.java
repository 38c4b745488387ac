/*
 * Opens LandingActivity twice after MoreTestSupport.initWinBase. Asked for tab 2, it must start
 * MainActivity with that same index and show LandingFragment in R.id.fragment. With EXIT_FLAG set,
 * it must finish and start nothing.
 */
package poly.net.zenvotro.wincrm.project.lining.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.more.MoreTestSupport;

/** The tab landing of another version: it shows the start picture and hands the asked tab to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Test
    public void opensTheAskedTabInMainActivityUnlessToldToExit() throws Exception {
        MoreTestSupport.initWinBase();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                new Intent().putExtra(LandingActivity.TAB_PAGE_INDEX, 2)).setup().get();
        // Idles the main looper so any start the landing posts has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(landing).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default 0 makes a lost extra fail instead of pass.
        assertEquals(2, main.getIntExtra(LandingActivity.TAB_PAGE_INDEX, 0));
        assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LandingFragment);

        LandingActivity exit = Robolectric.buildActivity(LandingActivity.class,
                new Intent().putExtra(LandingActivity.EXIT_FLAG, true)).setup().get();
        assertTrue(exit.isFinishing());
        // Null means no activity start was recorded for the exit case.
        assertNull(shadowOf(exit).getNextStartedActivity());
    }
}
