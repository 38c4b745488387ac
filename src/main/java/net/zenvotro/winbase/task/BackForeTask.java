/*
 * Subclasses supply onBack and onFore; start hands the object to UtilsTask.backFore, queuing one
 * more run on each call.
 */
package net.zenvotro.winbase.task;

import net.zenvotro.winbase.utils.UtilsTask;

/**
 * 先在后台线程执行 onBack, 完成后在主线程执行 onFore
 */
public abstract class BackForeTask implements UtilsTask.BackFore {

    public void start() {
        UtilsTask.backFore(this);
    }
}
