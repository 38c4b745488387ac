/*
 * Supplies action names built at run time by appending a fixed suffix to the application's package
 * name. It also holds intent extra keys and a download buffer size that can be changed while
 * running.
 */
package net.zenvotro.winbase.constant;

import net.zenvotro.winbase.WinBase;

public class WinBaseConstant {


    /**
     * 通信平台日志是否生成文件
     */
    public static final String LOG_FILE_SWITCH          = "LOG_FILE_SWITCH";

    /**
     * UI切换的Action 通过侧面导航与门户界面切换
     */
    private static final String ACTION_NAVI_CHANGED     = ".ACTION_NAVI_CHANGED";

    private static final String ACTION_LOGOUT           = ".ACTION_LOGOUT";
    
    public static final String EXTRA_KEY = "navi_key";

    public static final String EXTRA_VALUE = "navi_value";

    /**
     * Caches the package name on the first getter call. Both getters fill it from
     * WinBase.getApplication(), which must return the application before either getter is called.
     */
    private static String PACKAGE_NAME = null;

    /**
     * 下载缓存buffer大小
     */
    public static int DOWNLOADTASK_BUFFER_SIZE = 0x8000;

    /**
    *  得到验证用户成功
    */
    public static String getInitDoneAction() {
        return ActionConstant.ACTION_INIT_DONE;
    }

    /**
     * 导航栏改变
     * 第二个成员:Integer,当前选中导航位置
     * 第三个成员:Boolean,是否要求转到第一个Tab去
     * 
     * @return intent.action的值
     */
    public static final String getNaviChangeAction() {
        if (null == PACKAGE_NAME)
        {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }
        // With the package name com.example.app this returns com.example.app.ACTION_NAVI_CHANGED;
        // the leading dot in the suffix supplies the separator.
        return PACKAGE_NAME + ACTION_NAVI_CHANGED;
    }

    /**
     * 用户认证失败
     */
    public static final String getLogoutAction() {
        if (null == PACKAGE_NAME)
        {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }
        return PACKAGE_NAME + ACTION_LOGOUT;
    }
    /**
     * 设定downloadtask中使用的buffer的大小
     * 
     * @param aBufferSize
     *            buffer大小
     */
    public static void setDownloadtaskBufferSize(int aBufferSize) {
        // Stored as given, with no range check; the default is 0x8000, which is 32768.
        DOWNLOADTASK_BUFFER_SIZE = aBufferSize;
    }

}
