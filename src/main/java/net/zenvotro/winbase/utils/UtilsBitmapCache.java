/*
 * Keeps bitmaps in one process-wide in-memory cache keyed by string and bounded by total size.
 * getInstance lazily creates the single instance, whose constructor sizes an LruCache in KB; once
 * the stored bitmaps exceed that budget, the least recently used are evicted.
 */
package net.zenvotro.winbase.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public class UtilsBitmapCache {
    // 图片的缓存，强引用

    private static UtilsBitmapCache bitmapCacheUtils;
    private LruCache<String, Bitmap> mLruCache;

    private UtilsBitmapCache() {
        // 缓存大小设为当前应用可用内存的八分之一
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // For example, a 256 MB heap limit gives 262144 KB, so the cache may hold 32768 KB of
        // bitmaps.
        int cacheSize = maxMemory / 8;
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // 以KB计算每张图片的大小，与cacheSize单位一致
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Get instance
     *
     * @return bitmap cache utils
     */
    public static synchronized UtilsBitmapCache getInstance() {
        if (null == bitmapCacheUtils) {
            bitmapCacheUtils = new UtilsBitmapCache();
        }
        return bitmapCacheUtils;
    }

    /**
     * 缓存Bitmap.
     * @param key Bitmap key
     * @param value Bitmap
     */
    public void addCacheBitmap(String key, Bitmap value) {
        if (TextUtils.isEmpty(key)) {
            return ;
        }
        // Reusing a key replaces the earlier bitmap; LruCache rejects a null value with an
        // exception.
        mLruCache.put(key, value);
    }

    /**
     * 获取Bitmap.
     *
     * @param key Bitmap key
     */
    public Bitmap getBitmapFromCach(String key) {
        if (TextUtils.isEmpty(key)) {
            // Callers also get null on a cache miss or after eviction, so null must be handled.
            return null;
        }
        Bitmap bitmap = mLruCache.get(key);
        return bitmap;
    }

}
