/*
 * Puts network pictures into image views through ImageCache and UIUtil.imageDownload. loadImage
 * records the url each view last asked for in mWanted, a weak map, so views that are no longer
 * referenced drop out. The download callback runs on the main thread and sets the picture only on
 * views whose latest url matches it. setImageCache has to be called before loadImage.
 */
package poly.net.zenvotro.wincrm.project.lining.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

/**
 * Shows pictures from the net in image views, scaled near imageSize: from the memory cache,
 * else from the downloaded file, else the loading picture until the download ends. A view
 * reused for another url meanwhile does not get the old picture.
 */
public class ImageFetcher {

    private final Context mContext;
    private final int mImageSize;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private boolean mExitTasksEarly;
    private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();

    public ImageFetcher(Context context, int imageSize) {
        mContext = context;
        mImageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    public void setImageCache(ImageCache cache) {
        mImageCache = cache;
    }

    /**
     * When true, pictures whose download ends are no longer put into their views.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    public void loadImage(String url, ImageView imageView) {
        // A null url clears the view's entry, so a pending download will not fill it, and the view
        // keeps whatever it already shows.
        if (url == null) {
            mWanted.remove(imageView);
            return;
        }
        mWanted.put(imageView, url);
        Bitmap bmp = mImageCache.getBitmapFromMemCache(url);
        if (bmp == null) {
            // On a memory miss, a file already on disk is decoded now; otherwise null comes back
            // and the download callback fills the views later.
            bmp = UIUtil.imageDownload(url, new UIUtil.ImageGetter() {
                @Override
                public File getLocalFile(String u) {
                    return mImageCache.getDiskFile(u);
                }

                @Override
                public void onDownloadFinish(String u, File file) {
                    // The file is null when the download failed, and loadBitmapFromFile then
                    // returns null, so nothing is shown.
                    Bitmap loaded = Util.loadBitmapFromFile(file, mImageSize, mImageSize);
                    if (loaded == null) {
                        return;
                    }
                    // The bitmap is cached before the exit check, so a later loadImage can reuse
                    // it even when no view is updated now.
                    mImageCache.addBitmapToMemCache(u, loaded);
                    if (mExitTasksEarly) {
                        return;
                    }
                    // every view still waiting for this url, also those asked for while it loaded
                    for (Map.Entry<ImageView, String> e : mWanted.entrySet()) {
                        if (u.equals(e.getValue())) {
                            e.getKey().setImageBitmap(loaded);
                        }
                    }
                }
            }, mImageSize, mImageSize);
            if (bmp != null) {
                mImageCache.addBitmapToMemCache(url, bmp);
            }
        }
        imageView.setImageBitmap(bmp != null ? bmp : mLoadingBitmap);
    }
}
