/*
 * Checks whether a path exists, and writes UTF-8 text into a file after creating its folder.
 */
package net.zenvotro.winbase.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small file helpers on the SD card.
 */
public class UtilsFile {

    /**
     * A null path counts as not existing.
     */
    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Writes text into dir/name, creating the folder; with append the text goes after what is
     * there. Returns false when the card cannot be written.
     */
    public static boolean writeToSDCardAsc(String text, String dir, String name, boolean append) {
        FileOutputStream out = null;
        try {
            // The mkdirs result is ignored; a folder that could not be made shows up as the
            // IOException from opening the stream.
            new File(dir).mkdirs();
            out = new FileOutputStream(new File(dir, name), append);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Runs on both the success and the failure path. UtilsClose swallows any error from
            // close, so the true already chosen is still returned.
            UtilsClose.close(out);
        }
    }
}
