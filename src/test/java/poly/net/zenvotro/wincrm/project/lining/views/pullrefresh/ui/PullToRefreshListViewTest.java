/*
 * Drives a PullToRefreshListView inside a Robolectric activity with synthetic touch events and
 * counts which refresh callbacks fire. touch sends one event at a given y. pull chains a down, two
 * moves and an up. The test checks the count and the header hint after each pull.
 */
package poly.net.zenvotro.wincrm.project.lining.views.pullrefresh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import poly.net.zenvotro.wincrm.R;

/** The film schedule's pull-down refresh: a long enough pull calls the listener, a short one not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewTest {

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
    }

    /**
     * The drag runs from y 10 to the target: 60 pulls 50 px, 400 pulls 390 px, and -400 drags
     * upward.
     */
    private static void pull(View v, float to) {
        touch(v, MotionEvent.ACTION_DOWN, 10);
        touch(v, MotionEvent.ACTION_MOVE, 40);
        touch(v, MotionEvent.ACTION_MOVE, to);
        touch(v, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void pullDownPastTheHeaderRefreshes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView view = new PullToRefreshListView(activity, null);
        activity.setContentView(view);
        final int[] pulls = new int[1];
        // Pull-up loading is off, and the pull-up callback adds 100, so any call to it would show
        // in the count.
        view.setPullLoadEnabled(false);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pulls[0]++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pulls[0] += 100;
            }
        });
        assertNotNull(view.getRefreshableView());
        // Measuring and laying out at 480x800 gives the view a size, as on a screen, before any
        // touch arrives.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        TextView hint = (TextView) view.findViewById(R.id.pull_to_refresh_header_hint_textview);

        pull(view, 60);
        // A 50 px pull is too short to refresh.
        assertEquals(0, pulls[0]);
        pull(view, 400);
        assertEquals(1, pulls[0]);
        assertEquals(activity.getString(R.string.pull_to_refresh_header_hint_loading), hint.getText().toString());
        pull(view, 400);
        assertEquals("no second refresh while one runs", 1, pulls[0]);
        view.onPullDownRefreshComplete();
        assertEquals(activity.getString(R.string.pull_to_refresh_header_hint_normal), hint.getText().toString());
        pull(view, -400);
        assertEquals("pull-up load is off", 1, pulls[0]);
    }
}
