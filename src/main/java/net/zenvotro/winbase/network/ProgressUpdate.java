package net.zenvotro.winbase.network;

/**
 * 下载进度接口
 *
 */
public interface ProgressUpdate {
    /**
     * 开始单个资源包下载
     *
     * @param total 总数
     * @param  index 当前是第几个(index从0开始)
     */
    void preDownload(int total, int index);

    /**
     * 结束单个资源包下载
     */
	void endDownload();

    /**
     * 更新当前资源包下载进度
     *
     * @param loadFileName 文件名称
     * @param index 文件总个数
     * @param  count 当前资源包总个数
     */
	void updateProgress(String loadFileName, int index, int count);
}
