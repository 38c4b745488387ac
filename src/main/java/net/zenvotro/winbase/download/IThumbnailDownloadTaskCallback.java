package net.zenvotro.winbase.download;

/**
 * Told by a DownloadImageTask how many of the thumbnails of the resource at url are done.
 */
public interface IThumbnailDownloadTaskCallback {
    void notify(String url, int total, int completed);
}
