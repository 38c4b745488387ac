/*
 * Static entry points that store push settings in WinPushInfoCenter and start or stop the
 * connection through WinPushManager.
 */
package net.zenvotro.winpush.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Winpush Interface class
 */
public class WinPushIF {

    /********************* push **********************/

    public static void enablePush(Context ctx, String contact_id, boolean isEnable) {
        // A null or empty id keeps the stored contact id unchanged, but the enable flag is still
        // written.
        if (!TextUtils.isEmpty(contact_id)) {
            WinPushInfoCenter.getInstance(ctx).setContactId(contact_id);
        }
        WinPushInfoCenter.getInstance(ctx).setPushEnabled(isEnable);
    }
    
    public static void clearContactId(Context ctx) {
        WinPushInfoCenter.getInstance(ctx).clearContactId();
    }
    
    public static void connect(Context context, boolean connect) {
        if(connect) {
            // This has no effect unless WinPushManager has a bound service, and its boolean result
            // is dropped here.
            WinPushManager.getInstance(context).connect();
        } else {
            WinPushManager.getInstance(context).disconnect();
        }
    }
}
