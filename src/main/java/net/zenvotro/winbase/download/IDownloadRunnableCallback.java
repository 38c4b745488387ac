package net.zenvotro.winbase.download;

/**
 * Title: IDownloadRunnableCallback
 */
public interface IDownloadRunnableCallback {
    /**
     * <p>Title: NotifyResult</p>
     * @param r 下载结果
     * @return
     */
    public boolean NotifyResult(DownloadJobResult r);
}
