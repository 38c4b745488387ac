/*
 * The start command's launcher. Android apps need a host; here it is Robolectric. It starts the
 * stand-in servers (stubs/server: backend, box, push), launches the manifest's launcher activity
 * (StartActivity) with the app's Application (WinCRMApp), lets the main looper run in step with
 * the real clock, follows every screen the app opens, and prints each screen reached with its
 * visible texts, saving a PNG of it under target/screens/. It stops when the app has settled on a
 * screen for a few seconds.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import poly.net.zenvotro.wincrm.project.lining.activities.StartActivity;

/**
 * Builds the start activity, then polls every 50 ms: each poll advances the main looper by 50 ms
 * and builds whichever activity the app started next, so screens follow one another as on a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealActivityGroup.class, Host.RealAbsSpinner.class})
public class StartApp {

    private static final long SETTLE_MS = 8000;
    private static final long LIMIT_MS = 60000;

    @Test
    public void start() throws Exception {
        Host.prepare();
        Servers servers = Servers.start();
        try {
            Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
            int count = show(screen, 1);
            long start = System.currentTimeMillis();
            long last = start;
            // Ends after 60 s in all, or once 8 s pass without a new screen, since each new screen
            // resets the 8 s count.
            while (System.currentTimeMillis() - start < LIMIT_MS && System.currentTimeMillis() - last < SETTLE_MS) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, next).setup().get();
                    count = show(screen, count + 1);
                    last = System.currentTimeMillis();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            show(screen, count + 1);
        } finally {
            servers.stop();
        }
    }

    /** Prints the screen's name and visible texts and saves its picture. */
    private static int show(Activity screen, int n) throws Exception {
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        String name = screen.getClass().getSimpleName();
        if (screen instanceof ActivityGroup && ((ActivityGroup) screen).getCurrentActivity() != null) {
            // a tab host: the tab's own activity shows inside it
            name += " / " + ((ActivityGroup) screen).getCurrentActivity().getClass().getSimpleName();
        }
        System.out.println("== screen " + n + ": " + name + texts);
        // A window not yet laid out reports size 0, so the picture falls back to 480 by 800.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return n;
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
