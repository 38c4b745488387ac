/*
 * Gives a lazily created main-thread Handler and tells whether the caller runs on the main thread.
 */
package net.zenvotro.winbase.utils;

import android.os.Handler;
import android.os.Looper;

public class UtilsThread {

    private static Handler sUIHandler;

    /**
     * synchronized so that two first callers cannot each build a Handler; after that every call
     * returns the same one. This Handler is separate from the main Handler in UtilsTask, so
     * removeCallbacks on one does not reach posts made through the other.
     */
    public static synchronized Handler getUIHandler() {
        if (sUIHandler == null) {
            sUIHandler = new Handler(Looper.getMainLooper());
        }
        return sUIHandler;
    }

    public static boolean isInMainThread() {
        // Looper.myLooper() is null on a thread without a looper; null compares unequal here, so
        // the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
