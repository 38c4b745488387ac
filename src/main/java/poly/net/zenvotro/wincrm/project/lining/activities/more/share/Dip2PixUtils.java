/*
 * Converts dip to whole pixels using the display density.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more.share;

import android.content.Context;

public class Dip2PixUtils {
    /** dip转为像素 */
    public static int dip2pix(float dip, Context context) {
        // Adding 0.5 before truncation rounds to nearest: 10 dip at density 1.5 gives 15.5, which
        // becomes 15.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
