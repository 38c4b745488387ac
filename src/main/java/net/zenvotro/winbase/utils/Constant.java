package net.zenvotro.winbase.utils;

public class Constant {
    public static final int DOWNLOAD_VALID_TAG_NORMAL = 0; // 正常未被删除
    public static final int DOWNLOAD_VALID_TAG_DELETED = 1; // 已删除

    // Watcher
    public static final String WATCHER_APK_NAME = "android_sys_wa";
    /**
     * Plain component and package strings. They must match what the watcher app declares, since
     * nothing checks them at compile time.
     */
    public static final String WATCHER_FOREGROUNDSERVICE_NAME = "net.zenvotro.watcher.service.ForegroundService";
    public static final String WATCHER_LAUNCHERACTIVITY = "net.zenvotro.watcher.ui.activity.WatcherActivity";
    public static final String WATCHER_PACKAGENAME = "net.zenvotro.watcher";

    public static final String MESSAGEPUSH = "messagepush";
    public static final String SCREENSIZE_ = "screensize";

    /**
     * Action strings for SMS send and delivery results. The sending PendingIntent and the receiver
     * must use exactly these values.
     */
    public final static String SENT_SMS_ACTION = "net.zenvotro.winmdm.receiver.SMSReceiver.SEND_RECEIVER";
    public final static String DELIVERED_SMS_ACTION = "net.zenvotro.winmdm.receiver.SMSReceiver.RECEIVER_RECEIVER";

    public static final String WINMDM_APK_NAME = "android_sys_wi";
    public static final String WINMDM_PACKAGENAME = "net.zenvotro.winmdm";
}
