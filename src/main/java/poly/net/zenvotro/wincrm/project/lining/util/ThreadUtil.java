/*
 * Hands out a single Handler bound to the main looper, created on first use under the class lock
 * so concurrent callers share it.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    private static Handler sUIHandler;

    /**
     * A Handler on the main thread, for work posted from callbacks and timers.
     */
    public static synchronized Handler getUIHandler() {
        if (sUIHandler == null) {
            sUIHandler = new Handler(Looper.getMainLooper());
        }
        return sUIHandler;
    }
}
