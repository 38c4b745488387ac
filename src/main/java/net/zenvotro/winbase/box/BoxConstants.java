/*
 * Holds the box broadcast action names and the one-shot refresh flag.
 * Box11398Protocol.getRequestInfo reads and clears the flag, so one setting affects one 11398
 * request.
 */
package net.zenvotro.winbase.box;

import net.zenvotro.winbase.WinBase;

/**
 * Broadcasts about the in-cinema box. The box-status broadcast carries EXTRA_STATUS, 0 when the
 * box answered and is ready.
 */
public class BoxConstants {

    public static final String EXTRA_STATUS = "extra_status";

    /**
     * Set when DownloadBoxService is started for a fresh list: the next 11398 asks the box for all
     * its lists, not only what is newer than the downloads already done.
     */
    public static boolean sRefresh11398 = false;

    /**
     * Prefixed with the application's package name, so each app using the library gets its own
     * action. WinBase.setApplication must have run first.
     */
    public static String getActionBoxStatus() {
        return WinBase.getApplication().getPackageName() + ".ACTION_BOX_STATUS";
    }

    public static String getActionBoxNwTimeout() {
        return WinBase.getApplication().getPackageName() + ".ACTION_BOX_NW_TIMEOUT";
    }
}
