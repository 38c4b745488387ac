/*
 * Immutable wrapper holding one bitmap to be shared.
 */
package net.zenvotro.winbase.libadapter.winsharesdk;

import android.graphics.Bitmap;

/**
 * One picture to share (ShareEntrance shares the first one of its list).
 */
public class Image {
    private Bitmap mImage;

    public Image(Bitmap image) {
        mImage = image;
    }

    public Bitmap getImage() {
        return mImage;
    }
}
