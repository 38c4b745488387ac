package net.zenvotro.winbase.download;

import java.io.File;
import java.io.InputStream;

/**
 * Implementations store decodeStream's data in imageFile and return a File.
 */
public interface IDownloadImage {
    /**
     * @param imageFile 文件
     * @param decodeStream 数据
     * @return File
     */
    public File saveImageToFile(File imageFile, InputStream decodeStream);
}
