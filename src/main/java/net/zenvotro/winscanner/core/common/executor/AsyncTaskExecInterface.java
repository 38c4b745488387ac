/*
 * Declares one generic method that runs an AsyncTask with arguments of its own parameter type.
 */
package net.zenvotro.winscanner.core.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

    <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
