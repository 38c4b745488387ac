/*
 * Copies an input stream into a file and returns that file; IOExceptions are logged rather than
 * thrown, and savePath is returned whether or not the copy finished.
 */
package net.zenvotro.winbase.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 拷贝图片保存到指定路径
 * @ClassName DownLoadImageImpl
 *
 */
public class DownLoadImageImpl implements IDownloadImage {

    /**TAG*/
    private static final String TAG = DownLoadImageImpl.class.getSimpleName();

    @Override
    public File saveImageToFile(File savePath, InputStream is) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);
            byte[] buffer = new byte[512];
            int count = 0;
            // read gives -1 at end of stream, which ends the loop; each pass writes only the count
            // bytes just read into the 512-byte buffer.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
        } catch (IOException e) {
            WinLog.e(TAG , e.getMessage());
        } finally {
            // Closing in finally releases the output file even after a failure; the input stream
            // is not closed here and remains the caller's to close.
            try {
                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {
                WinLog.e(TAG , e.getMessage());
            }
        }

        return savePath;
    }

}
