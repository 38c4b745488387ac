/*
 * Posts Runnables to the main looper or to one background HandlerThread, wrapping each so that an
 * Exception is logged through WinLog instead of reaching the looper. foreBack and backFore chain
 * two steps: the second step is posted from inside the first, so it starts only after the first
 * returns. The main Handler and the background thread are both created when the class loads. The
 * thread is never quit, so it lives as long as the process.
 */
package net.zenvotro.winbase.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * Runs tasks on either the main thread or one shared background HandlerThread. Background tasks
 * run one at a time, in the order posted.
 */
public class UtilsTask {

    private static final String TAG = UtilsTask.class.getSimpleName();
    /**
     * Bound to the main looper explicitly, so loading the class from any thread still gives a
     * main-thread Handler.
     */
    private static Handler main = new Handler(Looper.getMainLooper());
    private static HandlerThread thread = new HandlerThread("back thread handler");

    static {
        // Started at class load. getLooper below waits for the started thread to prepare its
        // looper.
        thread.start();
    }

    /**
     * Static initializers run in textual order, so this must stay below the static block.
     * getLooper() on a thread that has not started returns null, and building the Handler would
     * then fail.
     */
    private static Handler back = new Handler(thread.getLooper());

    /**
     * Posts made straight to this Handler bypass the exception wrapping that fore adds.
     */
    public static Handler getMainHandler() {
        return main;
    }

    public static Handler getBack() {
        return back;
    }

    /**
     * The delay is counted on the uptime clock, which does not advance while the device sleeps.
     */
    public static void foreDelay(final Runnable r, long millSeconds) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Exceptions are logged and swallowed so that one bad task does not kill the
                // looper thread. Errors are not caught.
                try {
                    r.run();
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
        }, millSeconds);
    }

    public static void fore(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Tasks queue behind everything already posted to the background thread. One long task
     * therefore delays all later ones, including the onBack steps of foreBack and backFore.
     */
    public static void back(final Runnable r) {
        back.post(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
        });
    }

    public interface ForeBackTask {
        void onFore();

        void onBack();
    }

    /**
     * onBack is posted only after onFore has returned, even if onFore threw.
     */
    public static void foreBack(final ForeBackTask task) {
        // Two hops: onFore runs in a main-thread message, and only then is onBack queued behind
        // whatever the background thread already holds.
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.onFore();
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
                back.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.onBack();
                        } catch (Exception e) {
                            WinLog.e(TAG, e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface BackFore {
        void onBack();

        void onFore();
    }

    /**
     * onFore is posted only after onBack has returned, even if onBack threw.
     */
    public static void backFore(final BackFore task) {
        // onBack waits its turn in the background queue, and the onFore post is made from that
        // thread after onBack returns. This way onFore sees whatever onBack stored in the task.
        back.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.onBack();
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.onFore();
                        } catch (Exception e) {
                            WinLog.e(TAG, e.getMessage());
                        }
                    }
                });
            }
        });
    }
}
