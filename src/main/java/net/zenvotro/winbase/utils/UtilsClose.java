/*
 * A closing helper for finally blocks, used by UtilsFile and UtilsZip, so that cleanup does not
 * throw an Exception.
 */
package net.zenvotro.winbase.utils;

import java.io.Closeable;

/**
 * Closes streams and cursors, ignoring null and any error on close.
 */
public class UtilsClose {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Catches Exception, not only IOException, so a runtime failure inside close is swallowed
        // too; Errors still propagate.
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing to do: the resource is gone either way
        }
    }
}
