package net.zenvotro.winbase.download;

/**
 * Title: IDownloadTaskCallback
 */
public interface IDownloadTaskCallback {
    /**
     * 此接口不需要等待返回值
     */

    /**
     * 下载初始化状态
     */
    public static final int DOWNLOADTASK_ACTION_INITIALIZED = 0x01;
    /**
     * 下载开始状态
     */
    public static final int DOWNLOADTASK_ACTION_START = 0x02;
    /**
     * 下载暂停状态
     */
    public static final int DOWNLOADTASK_ACTION_PAUSE = 0x03;
    /**
     * 下载运行状态
     */
    public static final int DOWNLOADTASK_ACTION_RUN = 0x04;
    /**
     * 下载恢复状态
     */
    public static final int DOWNLOADTASK_ACTION_RESUME = 0x05;
    /**
     * 下载终止状态
     */
    public static final int DOWNLOADTASK_ACTION_STOP = 0x06;
    /**
     * 下载完成状态
     */
    public static final int DOWNLOADTASK_ACTION_FINISH = 0x07;
    /**
     * 暂停其他下载任务
     */
    public static final int DOWNLOADTASK_ACTION_STOP_OTHER = 0x08;
    /**
     * 恢复其他下载任务
     */
    public static final int DOWNLOADTASK_ACTION_START_OTHER = 0x09;


    // 此接口的返回值
    // 网络相关错误
    public static final int DOWNLOADTASK_RESULT_FAIL_NETWORK = 1;
    // 文件存储相关错误
    public static final int DOWNLOADTASK_RESULT_FAIL_FILEIO = 2;
    // 状态错误
    public static final int DOWNLOADTASK_RESULT_FAIL_STATE = 3;
    // 其他原因
    public static final int DOWNLOADTASK_RESULT_FAIL_OTHERS = 4;

    // 下载的结果
    public static final int DOWNLOADTASK_RESULT_OK = 0;

    /**
     * 此接口返回下载的实时数据
     *
     * @param total     总下载字节数
     * @param completed 已下载字节数
     * @param speed     近期下载速度
     * @param remain    下载完成所剩时间
     * @param active    true 前台处理 false后台处理
     */
    void notifyProgress(long id, long total, long completed, int speed, int remain, boolean active);

    /**
     * 通知状态改变
     *
     * @param action  状态
     * @param result  结果
     * @param extData 扩展
     */
    void notifyEvent(long id, int action, int result, String extData);
}
