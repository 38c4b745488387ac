/*
 * Writes files into a flat zip and extracts a zip into a folder; both stream through copy with an
 * 8 KB buffer. unZipFiles resolves each entry's target with canonical paths and refuses any entry
 * that would land outside the destination folder.
 */
package net.zenvotro.winbase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips log files and unzips downloaded packages.
 */
public class UtilsZip {

    private static final int BUFF_SIZE = 8 * 1024;

    /**
     * Puts each file at the root of the zip; missing files are skipped.
     */
    public static void zipFiles(File zipFile, String comment, File... files) throws IOException {
        // Opening the output creates or truncates zipFile at once. A failure in the loop therefore
        // leaves a partial archive behind, which the finally block still closes.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : files) {
                if (file == null || !file.isFile()) {
                    continue;
                }
                // Entries are named by file name alone. Two files with the same name from
                // different folders make putNextEntry throw a ZipException for the duplicate
                // entry.
                zos.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, zos);
                } finally {
                    UtilsClose.close(in);
                }
                zos.closeEntry();
            }
            if (comment != null) {
                // The comment is written into the archive's end record when the stream finishes,
                // so setting it after the entries still takes effect.
                zos.setComment(comment);
            }
        } finally {
            UtilsClose.close(zos);
        }
    }

    /**
     * Unzips keeping the folders of the archive. dstDir is joined as is, so it ends with a
     * separator; the returned paths are dstDir + entry name, folders included.
     */
    public static List<String> unZipFiles(String zip, String dstDir) throws IOException {
        List<String> paths = new ArrayList<String>();
        ZipFile zf = new ZipFile(zip);
        try {
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                // Plain concatenation: dstDir "/data/out/" and entry "a/b.txt" give
                // "/data/out/a/b.txt". Without the trailing separator the result would be
                // "/data/outa/b.txt".
                String path = dstDir + entry.getName();
                File dst = new File(path);
                String dirPath = new File(dstDir).getCanonicalPath() + File.separator;
                // Appending the separator to both sides means "/data/out2/x" is not taken as
                // inside "/data/out", while an entry that resolves to the folder itself still
                // passes. An entry such as "../x" resolves above the folder and stops the whole
                // extraction, and the entries already written stay in place.
                if (!(dst.getCanonicalPath() + File.separator).startsWith(dirPath)) {
                    throw new IOException("Entry outside destination folder: " + entry.getName());
                }
                paths.add(path);
                if (entry.isDirectory()) {
                    dst.mkdirs();
                    continue;
                }
                // A file entry can come before any entry for its folder, so its parent folder is
                // created here as well.
                dst.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(dst);
                try {
                    copy(in, out);
                } finally {
                    UtilsClose.close(in);
                    UtilsClose.close(out);
                }
            }
        } finally {
            zf.close();
        }
        return paths;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFF_SIZE];
        int len;
        // Stops at end of stream (-1). The buffer is reused for every chunk, so memory use stays
        // at 8 KB whatever the file size.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }
}
