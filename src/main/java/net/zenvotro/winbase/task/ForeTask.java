/*
 * Subclasses supply onFore; start queues it once on the main thread through UtilsTask.fore, which
 * logs and swallows any exception it throws.
 */
package net.zenvotro.winbase.task;

import net.zenvotro.winbase.utils.UtilsTask;

/**
 * 在主线程执行 onFore
 */
public abstract class ForeTask {

    public abstract void onFore();

    public void start() {
        UtilsTask.fore(new Runnable() {
            @Override
            public void run() {
                onFore();
            }
        });
    }
}
