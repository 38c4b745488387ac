package net.zenvotro.winbase.download;

/**
 * Each call carries the request it reports on, so one listener can follow several downloads.
 */
public interface DownloadProgressListener
{

    /**
     * Receives notification when the progress levels have been updated
     */
    void updateProgress(DownloadRequest request, long bytesRead,
            long contentLength, long rate, long percent);
}
