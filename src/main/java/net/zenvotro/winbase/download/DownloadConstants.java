/*
 * Holds the intent actions and extra keys that the download code shares. Each action getter puts
 * the application's package name in front of a fixed suffix, and the name is cached in
 * PACKAGE_NAME on first use. isResourceDownloadable parses one download item and checks its
 * category.
 */
package net.zenvotro.winbase.download;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.model.G398DownloadModel;

/**
 * 下载参数
 *
 */
public class DownloadConstants {

    /** 资源下载服务 */
    private static final String ACTION_DOWNLOAD_SERVICE = ".ACTION_DOWNLOAD_SERVICE";

    /** 解压资源包 */
    private static final String ACTION_UNZIP_PKG = ".ACTION_UNZIP_PKG";

    /** 新消息过滤事件 */
    private static final String ACTION_NEWS_FILTER = ".ACTION_NEWS_FILTER";

    /** 资源下载状态变更事件 */
    private static final String ACTION_RESOURCE_DOWNLOAD = ".ACTION_RES_DOWNLOADED";

    /** 新下载事件 */
    private static final String ACTION_NEW_DOWNLOAD = ".ACTION_NEW_DOWNLOAD";

    /** 下载完毕事件 */
    private static final String ACTION_DOWNLOAD_FINISHED = ".ACTION_DOWNLOAD_DONE";

    /** 定时下载事件 */
    private static final String ACTION_TIME_DOWNLOAD = ".TIME_DOWNLOAD";

    /** 下载的url */
    public static final String EXTRA_URL = "extra_url";

    /**
     * Key for the JSON string of one download item, which DownloadBoxService puts on each
     * download-service broadcast.
     */
    public static final String EXTRA_DOWNLOAD_MODEL = "model";

    /**
     * Key for the url extra placed on timed-download alarm intents.
     */
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";

    /**
     * Key for the enable flag on the same alarm intents.
     */
    public static final String EXTRA_ENABLE = "extra_enable";

    public static final String EXTRA_RESOURCE_PATH = "path";

    public static final String EXTRA_RESOURCE_VERSION = "ver";

    public static final String EXTRA_SRC_URL = "url";

    public static final String EXTRA_TYPE = "type";

    public static final String EXTRA_TAGS = "tags";

    public static final int DOWNLOAD_PAGE_SIZE = 60;

    /**包名*/
    private static String PACKAGE_NAME = null;

    /**
     * The first call of any getter reads the package name from WinBase.getApplication(), so the
     * application must exist by then; for a package p this returns p.ACTION_RES_DOWNLOADED.
     */
    public static String getResourceDownloadAction() {
        if (null == PACKAGE_NAME)
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        return PACKAGE_NAME + ACTION_RESOURCE_DOWNLOAD;
    }

    public static String getNewsFilterAction() {
        if (null == PACKAGE_NAME)
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        return PACKAGE_NAME + ACTION_NEWS_FILTER;
    }

    public static String getNewDownloadAction() {
        if (null == PACKAGE_NAME)
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        return PACKAGE_NAME + ACTION_NEW_DOWNLOAD;
    }

    public static String getDownloadFinishedAction() {
        if (null == PACKAGE_NAME)
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        return PACKAGE_NAME + ACTION_DOWNLOAD_FINISHED;
    }

    public static String getUnzipPkgAction() {
        if (null == PACKAGE_NAME)
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        return PACKAGE_NAME + ACTION_UNZIP_PKG;
    }

    public static String getDownloadServiceAction() {
        if (null == PACKAGE_NAME)
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        return PACKAGE_NAME + ACTION_DOWNLOAD_SERVICE;
    }

    /**
     * DownloadAlarmManager compares the action against this exact string, so alarm actions must be
     * built with this getter.
     */
    public static String getTimeDownloadAction() {
        if (null == PACKAGE_NAME)
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        return PACKAGE_NAME + ACTION_TIME_DOWNLOAD;
    }

    /**
     * Returns true only when the parsed item's category equals "resource", so a null category
     * gives false; the content is parsed again on every call.
     */
    public static boolean isResourceDownloadable(String content) {
        G398DownloadModel model = new G398DownloadModel();
        model.instance(content);
        return "resource".equals(model.mCategory);
    }
}
