/*
 * Builds URIs in the loader's scheme format and picks a load size for a picture file by reading
 * only its header. The size is either a fixed width with a matching height, or the file's own size
 * shrunk to fit the screen.
 */
package com.nostra13.universalimageloader.utils;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

/**
 * The app's own helpers beside Universal Image Loader (not part of it): URIs the loader
 * understands, and the size to load a picture file at.
 */
public class WinUtils {

    /**
     * A local path as "file://path"; a text that already has a scheme (http://...) stays as it
     * is.
     */
    public static String getFileUri(String path) {
        if (path == null || Scheme.ofUri(path) != Scheme.UNKNOWN) {
            return path;
        }
        return Scheme.FILE.wrap(path);
    }

    public static String getResourcesUri(int resId) {
        return Scheme.DRAWABLE.wrap(String.valueOf(resId));
    }

    /**
     * The given width, with the height that keeps the file's proportions.
     */
    public static ImageSize getImageSize(Resources res, int width, String file) {
        BitmapFactory.Options opts = bounds(file);
        // The header could not be read (outWidth is 0 or -1), so a square of the given width is
        // returned.
        if (opts.outWidth <= 0) {
            return new ImageSize(width, width);
        }
        // A width of 300 on a 1200x800 file gives 300*800/1200 = 200. Multiplying as long keeps
        // large sizes from overflowing int.
        return new ImageSize(width, (int) ((long) width * opts.outHeight / opts.outWidth));
    }

    /**
     * The file's own size, shrunk in proportion to fit the screen.
     */
    public static ImageSize getImageSize(Resources res, String file) {
        DisplayMetrics dm = res.getDisplayMetrics();
        BitmapFactory.Options opts = bounds(file);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return new ImageSize(dm.widthPixels, dm.heightPixels);
        }
        // Capping the scale at 1 keeps smaller files at their own size. A 4000x3000 file on a
        // 1080x1920 screen scales by 0.27, to 1080x810.
        float scale = Math.min(1f, Math.min((float) dm.widthPixels / opts.outWidth,
                (float) dm.heightPixels / opts.outHeight));
        return new ImageSize((int) (opts.outWidth * scale), (int) (opts.outHeight * scale));
    }

    private static BitmapFactory.Options bounds(String file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated, and outWidth/outHeight
        // carry the size.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opts);
        return opts;
    }
}
