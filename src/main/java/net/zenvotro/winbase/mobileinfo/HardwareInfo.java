/*
 * Reports the free space of the internal data partition and the telephony device id.
 */
package net.zenvotro.winbase.mobileinfo;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * The device's storage and identity.
 */
public class HardwareInfo {

    private static final String TAG = HardwareInfo.class.getSimpleName();

    private final Context mContext;

    public HardwareInfo(Context context) {
        mContext = context;
    }

    /**
     * Free bytes of the internal storage (the data partition).
     */
    public long getFreeRomSize() {
        // Counts only the blocks available to apps, which can be less than the partition's total
        // free space.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * The device id, or null where the platform withholds it.
     */
    public String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The platform throws SecurityException when the caller may not read the id. That case is
        // logged and turned into null.
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            WinLog.W(TAG, "no device id: " + e.getMessage());
            return null;
        }
    }
}
