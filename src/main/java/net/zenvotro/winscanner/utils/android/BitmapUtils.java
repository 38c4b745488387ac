/*
 * Loads an image file into an RGB_565 bitmap and downsamples files larger than 250,000 bytes; a
 * null, empty or missing path yields null.
 */
package net.zenvotro.winscanner.utils.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * do bimap
 */
public class BitmapUtils {

    private static final long DEFAULT_MAX_BM_SIZE = 250000L;

    public static Bitmap loadBitmap(String bmPath)
    {
        Bitmap bitmap = null;
        if(bmPath!=null && !bmPath.equals("")) {
            File fileImage = new File(bmPath);
            if (fileImage.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                long size = fileImage.length();
                if (size > DEFAULT_MAX_BM_SIZE) {
                    // Integer division runs before the square root. A file of 1,000,000 bytes
                    // gives 4 and a sample size of 2, and 600,000 gives 2 and also a sample size
                    // of 2. A file of 400,000 bytes gives 1, so no downsampling takes place.
                    int sampleSize = (int) Math.ceil(Math.sqrt(size / DEFAULT_MAX_BM_SIZE));
                    options.inSampleSize = sampleSize;
                    try {
                        bitmap = BitmapFactory.decodeFile(bmPath, options);
                    } catch (Exception e) {
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(bmPath, options);
                }
            }
        }
        return bitmap;
    }

}
