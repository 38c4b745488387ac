/*
 * Pairs an LRU memory cache of bitmaps, measured in kilobytes, with a folder for downloaded files;
 * ImageFetcher reads and fills both.
 */
package poly.net.zenvotro.wincrm.project.lining.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Pictures kept by url: decoded in memory (an eighth of the heap at most) and as downloaded
 * files in the cache folder named uniqueName.
 */
public class ImageCache {

    private final File mDir;
    private final LruCache<String, Bitmap> mMemory;

    public ImageCache(Context context, String uniqueName) {
        mDir = new File(context.getCacheDir(), uniqueName);
        // The budget is in KB: a 64 MB heap limit gives 65536 / 8 = 8192 KB, and sizeOf has to use
        // the same unit.
        int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemory = new LruCache<String, Bitmap>(kb) {
            @Override
            protected int sizeOf(String key, Bitmap bmp) {
                // Each entry counts at least 1 KB, so even a tiny bitmap uses up part of the
                // budget.
                return Math.max(1, bmp.getRowBytes() * bmp.getHeight() / 1024);
            }
        };
    }

    File getDiskFile(String url) {
        // The file is named by the url's hash in hex; the folder is only created when a download
        // is saved there.
        return new File(mDir, Integer.toHexString(url.hashCode()));
    }

    Bitmap getBitmapFromMemCache(String url) {
        return mMemory.get(url);
    }

    void addBitmapToMemCache(String url, Bitmap bmp) {
        mMemory.put(url, bmp);
    }
}
