package net.zenvotro.winbase.download;

/**
 * Receives a file path together with a position and a type value.
 */
public interface IThumbnailDownloadTaskCallback {
    void notify(String filePath, int position, int type);
}
