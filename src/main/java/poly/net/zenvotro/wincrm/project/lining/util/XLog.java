/*
 * Logs the arguments joined by single spaces through StrBuilder; d always uses one fixed tag,
 * while e takes its tag from the caller.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.util.Log;

/**
 * Quick logging: the arguments are written one after another, separated by a space.
 * XLog.d() with no argument writes an empty line.
 */
public class XLog {

    private static final String TAG = "XLog";

    public static void d(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void e(String tag, Object... args) {
        Log.e(tag, join(args));
    }

    private static String join(Object[] args) {
        StrBuilder sb = new StrBuilder(64);
        for (Object o : args) {
            // The space test looks at the text built so far, so an argument that prints as empty
            // text gets no space after it.
            if (!sb.isEmpty()) {
                sb.append(" ");
            }
            sb.append(o);
        }
        return sb.toString();
    }
}
