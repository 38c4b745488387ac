/*
 * Supplies NanoHTTPD with temporary files for request bodies such as multipart uploads, all
 * created in one directory and tracked so clear() can remove every one. Each temp file opens its
 * output stream when created and returns that same stream from open(), and delete() closes the
 * stream before removing the file.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more.share;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

public class FileShareHttpTempFileManager implements NanoHTTPD.TempFileManager {

    public static class FileShareTempFile implements NanoHTTPD.TempFile {
        private File file;
        private OutputStream fstream;
        public FileShareTempFile(String tempdir) throws IOException {
            // Creates a uniquely named file with the fileshare- prefix and no suffix inside
            // tempdir, throwing IOException when it cannot be created there.
            file = File.createTempFile("fileshare-", "", new File(tempdir));
            fstream = new FileOutputStream(file);
        }
        @Override
        public OutputStream open() throws Exception {
            return fstream;
        }
        @Override
        public void delete() throws Exception {
            // Close errors are ignored so the file removal is still attempted.
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (Exception e) {
                }
            }
            file.delete();
        }

        @Override
        public String getName() {
            return file.getAbsolutePath();
        }
    }

    private String tmpdir;
    private final List<NanoHTTPD.TempFile> tempFiles;

    public FileShareHttpTempFileManager() {
        tmpdir = System.getProperty("java.io.tmpdir");
        tempFiles = new ArrayList<NanoHTTPD.TempFile>();
    }

    public FileShareHttpTempFileManager(String tmpDir) {
        tmpdir = tmpDir;
        tempFiles = new ArrayList<NanoHTTPD.TempFile>();
    }

    @Override
    public NanoHTTPD.TempFile createTempFile(String filenameHint) throws Exception {
        FileShareTempFile tempFile = new FileShareTempFile(tmpdir);
        tempFiles.add(tempFile);
        return tempFile;
    }

    @Override
    public void clear() {
        // A failure deleting one file does not stop the rest, and the list is emptied afterwards
        // either way.
        for (NanoHTTPD.TempFile file : tempFiles) {
            try {
                file.delete();
            } catch (Exception ignored) {
            }
        }
        tempFiles.clear();
    }

    /**
     * Affects only files created afterwards; files already created stay where they are.
     */
    public void setTempDir(String dir) {
        tmpdir = dir;
    }
}
