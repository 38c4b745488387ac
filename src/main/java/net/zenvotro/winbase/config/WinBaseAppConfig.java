/*
 * Reads on/off switches for the box from config.properties through WinProperty, and names the file
 * that holds the 11398 period.
 */
package net.zenvotro.winbase.config;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.property.WinProperty;

/**
 * Box settings of the application, read from config.properties ("1" switches on):
 * ONLY_BOX_AUTO_DOWNLOAD, CONNECT_BOX_BY_MAC, START_11398_ALARM.
 */
public class WinBaseAppConfig {

    /**
     * File holding cycleTime_box11398, the period of the 11398 alarm in seconds.
     */
    public static final String CYCLEPATH = DirConstants.DEFAULT_DIR + "cycle.properties";

    /**
     * 30 * 60 = 1800 seconds, which is half an hour.
     */
    public static final int BOX_11398_TIMER_CYCLE = 30 * 60;

    private static boolean isOn(String key) {
        // A missing key defaults to "0". Only the exact text "1" is on, so "true" or " 1" count as
        // off.
        return "1".equals(WinProperty.getInstance().getParameter(key, "0"));
    }

    public static boolean isOnlyBoxAutoDownload() {
        return isOn("ONLY_BOX_AUTO_DOWNLOAD");
    }

    public static boolean isConnectBoxByMac() {
        return isOn("CONNECT_BOX_BY_MAC");
    }

    public static boolean isStart11398Alarm() {
        return isOn("START_11398_ALARM");
    }
}
