/*
 * Part of the host (Robolectric) set-up, not of the app. At SDK 35, ActivityThread asks the SDK
 * sandbox whether an activity started through LocalActivityManager (the TabHost of MainActivity,
 * ScanView) is a sandbox activity, and Robolectric's package manager cannot answer. Switching that
 * platform flag off lets such activities start as on a device without the SDK sandbox.
 * Robolectric also reports no running task, where a device always lists the app's own task
 * (WinStatBaseActivity.appIsRunning reads it on every resume). And Robolectric's own shadows of
 * TabHost and ActivityGroup keep tabs in lists of their own and never start a tab's activity: a
 * test or run that shows MainActivity's tabs names the empty shadows below in @Config(shadows),
 * so that the platform's TabHost and ActivityGroup code runs as on a device.
 * Robolectric's AbsSpinner shadow calls onItemSelected on every setSelection, even for the row
 * already selected, which a device never does: MemberInfoActivity's 634 answer refreshes the
 * spinner, whose setSelection then asks 634 again, without end. StartApp and the member tests name
 * the empty AbsSpinner shadow below, so that a spinner reports a selection only when it changes.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Holds host set-up for Robolectric: empty shadow classes that leave the platform code running,
 * and prepare(), which StartApp calls before building the first activity.
 */
public class Host {

    /** Replaces Robolectric's TabHost shadow: the real TabHost runs. */
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    /** Replaces Robolectric's TabSpec shadow: the real TabSpec runs. */
    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Replaces Robolectric's ActivityGroup shadow: the real ActivityGroup runs. */
    @Implements(android.app.ActivityGroup.class)
    public static class RealActivityGroup extends org.robolectric.shadows.ShadowActivity {
    }

    /** Replaces Robolectric's AbsSpinner shadow: the real AbsSpinner runs. */
    @Implements(android.widget.AbsSpinner.class)
    public static class RealAbsSpinner extends org.robolectric.shadows.ShadowAdapterView {
    }

    public static void prepare() throws ClassNotFoundException {
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        // Every call on this proxy answers false, so each SDK-sandbox flag reads as off.
        Object off = Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] {flags}, (proxy, method, args) -> false);
        ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), app.getPackageName() + ".Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }
}
