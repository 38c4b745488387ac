/*
 * Gives NanoHTTPD a new FileShareHttpTempFileManager, using the system temp directory, on every
 * create call.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more.share;

import fi.iki.elonen.NanoHTTPD;

public class FileShareHttpTempFileManagerFactory implements NanoHTTPD.TempFileManagerFactory {
    @Override
    public NanoHTTPD.TempFileManager create() {
        return new FileShareHttpTempFileManager();
    }
}
