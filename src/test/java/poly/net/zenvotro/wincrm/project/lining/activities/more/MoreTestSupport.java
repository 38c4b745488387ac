/*
 * Shared setup for the More tests. initWinBase nulls the engine singletons and any extra classes
 * passed in, then configures WinBase on the current test Application: properties, resource
 * strings, account type and the host. loginResult runs the anonymous login and blocks on a
 * one-slot queue until a callback answers. idleUntil runs the main looper until a condition holds.
 * initWinBase must run before login or idleUntil, because both rely on the engine it configures.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import launcher.Host;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.account.WinAccount;
import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.property.WinProperty;

import poly.net.zenvotro.wincrm.R;

/** What WinCRMApp.initWinBase does, the anonymous login, and waiting for the main looper. */
public final class MoreTestSupport {

    /**
     * Also drops the instances of the other singletons named, which outlive one test's
     * Application like the engine's.
     */
    public static Application initWinBase(Class<?>... moreSingletons) throws Exception {
        // the engine's singletons outlive one test's Application
        List<Class<?>> singletons = new ArrayList<Class<?>>(Arrays.asList(NaviHelper.class, AccountHelper.class, ParserManager.class));
        // Every field whose type is its own class counts as the singleton instance and is set to
        // null. A null target for set only works because these fields are static.
        singletons.addAll(Arrays.asList(moreSingletons));
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // The properties file is loaded before WinBase receives the Application and strings.
        WinProperty.getInstance().load("/assets/config.properties");
        WinBase.setApplication(app);
        WinBase.setResourcesStrings(app.getString(R.string.app_name), app.getString(R.string.platform_name),
                app.getString(R.string.src_name), app.getString(R.string.group_name));
        WinAccount.setAccountType(app.getString(R.string.account_type));
        // the host as a device has it: this app's task running (WinStatBaseActivity.appIsRunning)
        Host.prepare();
        return app;
    }

    public static void login() throws InterruptedException {
        // A timeout (null) or a "failed " result fails the assertion and shows the value.
        assertEquals("ok", loginResult());
    }

    /** Runs the anonymous login: "ok", or "failed " and the error code, or null after 20 s. */
    public static String loginResult() throws InterruptedException {
        // Capacity 1 holds the single callback result. A second callback would make add throw.
        final BlockingQueue<String> result = new ArrayBlockingQueue<String>(1);
        new Anonymous(RuntimeEnvironment.getApplication(), new Anonymous.IAnonymousListener() {
            public void onSuccess() {
                result.add("ok");
            }

            public void onFailed(int errCode, String errMsg) {
                result.add("failed " + errCode);
            }
        }).anonymousLogin();
        // poll returns null if neither callback runs within 20 s.
        return result.poll(20, TimeUnit.SECONDS);
    }

    /**
     * Runs the main looper (its clock too, for delayed messages) until the condition holds, or
     * 20 s pass; returns the condition.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // There are at most 200 rounds of 100 ms, which gives the 20 s limit. Each round advances
        // the looper clock and also sleeps in real time, so background threads can post their
        // results.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // A last idle runs anything posted after the final check, before the condition is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
