/*
 * Samples ten random pixels and returns false on the first one that isn't exactly Color.BLACK. A
 * mostly black image can therefore pass if every sample misses its other pixels.
 */
package poly.net.zenvotro.wincrm.component.file.media;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtils {
    /**
     * judge bitmap is black
     *
     * @param bitmap source
     * @return true if source is black or null
     */
    public static boolean isBlackOrNull(Bitmap bitmap) {
        boolean isBack = true;
        if (null != bitmap) {
            for (int i = 0; i < 10; i++) {
                // Math.round can reach the full height or width, e.g. 0.9999 × 100 rounds to 100,
                // so the checks below clamp to the last row or column.
                int j = (int) Math.round(Math.random() * bitmap.getHeight());
                int k = (int) Math.round(Math.random() * bitmap.getWidth());
                if (j >= bitmap.getHeight()) {
                    j = bitmap.getHeight() - 1;
                }
                if (k >= bitmap.getWidth()) {
                    k = bitmap.getWidth() - 1;
                }
                if (bitmap.getPixel(k, j) != Color.BLACK) {
                    return false;
                }
            }
        } else {
            return isBack;
        }
        return isBack;
    }

}
