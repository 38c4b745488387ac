/*
 * Removes a folder tree depth-first and ignores any failure along the way.
 */
package net.zenvotro.winbase.utils;

import java.io.File;

public class UtilsDir {

    /**
     * Deletes the folder with everything in it; a null or missing folder is left alone.
     */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles returns null for a plain file or on an I/O error. A plain file then falls
        // through to the delete below, so passing a file deletes it.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file);
                } else {
                    file.delete();
                }
            }
        }
        // The results of delete are ignored. If any child could not be removed, the folder is not
        // empty and stays, with no error reported.
        dir.delete();
    }
}
