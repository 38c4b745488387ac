package net.zenvotro.winbase.utils;

import android.app.Activity;
import android.content.Context;

public class UtilsActivity {

    /**
     * get a context that is unfinished
     */
    public static Context getUnfinishedContext(Context context) {
        // Throws ClassCastException for a non-Activity context. Walks up getParent() and returns
        // the input context if any activity in the chain is unfinished, or null if all are
        // finishing.
        Activity activity = (Activity) context;
        do {
            if (null == activity) {
                context = null;
                break;
            } else if (!activity.isFinishing()) {
                break;
            }
            activity = activity.getParent();
        } while (true);

        return context;
    }
}
