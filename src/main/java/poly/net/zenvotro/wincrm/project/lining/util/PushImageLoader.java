/*
 * Builds banner content from image files on disk, choosing a folder by the current POI and a
 * caller-given tag and falling back to an "all" folder. Each init call first rescans that folder
 * into two shared lists: files named with "hdpi." and files named with "xhdpi.". It then uses only
 * the list that matches the screen width measured at construction, with the hdpi list below 720
 * pixels and the xhdpi list otherwise. The images become ImageView children of a ViewFlipper or
 * frames of a looping AnimationDrawable.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.WinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.WinResConstant;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;

public class PushImageLoader {

    /**
     * These static lists are shared by all calls. initImages clears both and extractImages refills
     * them, so they hold only the files for the most recent tag.
     */
    private static List<File> hImages;

    private static List<File> xhImages;

    private static PushImageLoader pushImageLoader = null;

    private static Context mContext = null;

    /**
     * This is measured once, when the single instance is created, so a later context passed to
     * getInstance does not change it.
     */
    private static int screenWidth;

    private static final int duration = 3000;

    /**
     * The stored context is replaced on every call, but the instance is built only once. The first
     * call must pass an Activity, because the constructor casts the context to measure the screen.
     */
    public static PushImageLoader getInstance(Context context) {
        mContext = context;
        if (pushImageLoader == null) {
            pushImageLoader = new PushImageLoader();
        }
        return pushImageLoader;
    }

    private PushImageLoader() {

        hImages = new ArrayList<File>();
        xhImages = new ArrayList<File>();

        screenWidth = getScreenWidth();
    }

    public boolean initImagesForFlipper(ViewFlipper flipper, String imageTag) {
        boolean initSuccessFlag = false;
        if (flipper != null) {
            flipper.removeAllViews();
            initImages(imageTag);
            // At most one of the two branches runs, since both test the same 720-pixel threshold.
            // For example, a 1080-wide screen with only hdpi files adds no views, and the method
            // returns false.
            if (hImages.size() > 0 && screenWidth < 720) {
                for (File file : hImages) {
                    ImageView imageView = createImageView(file.getPath());
                    flipper.addView(imageView);
                }
            }

            if (xhImages.size() > 0 && screenWidth >= 720) {
                for (File file : xhImages) {
                    ImageView imageView = createImageView(file.getPath());
                    flipper.addView(imageView);
                }
            }

            if (flipper.getChildCount() != 0) {
                initSuccessFlag = true;
            }
        }
        return initSuccessFlag;
    }

    public boolean initImagesForImageView(ImageView imageView, String imageTag) {
        boolean initSuccessFlag = false;
        // Frames are collected here first so that files createFromPath could not decode are
        // dropped before the animation is built.
        List<Drawable> drawables = new ArrayList<Drawable>();
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(false);
        if (imageView != null) {
            initImages(imageTag);
            if (hImages.size() > 0 && screenWidth < 720) {
                drawables.clear();
                for (File file : hImages) {
                    Drawable drawable = createDrawable(file.getPath());
                    if (drawable != null) {
                        drawables.add(drawable);
                    }
                }
            }

            if (xhImages.size() > 0 && screenWidth >= 720) {
                drawables.clear();
                for (File file : xhImages) {
                    Drawable drawable = createDrawable(file.getPath());
                    if (drawable != null) {
                        drawables.add(drawable);
                    }
                }
            }

            if (drawables.size() != 0) {
                for (Drawable drawable : drawables) {
                    // Each frame shows for 3000 ms, and the animation loops because oneShot is
                    // false.
                    animationDrawable.addFrame(drawable, duration);
                }
                imageView.setBackgroundDrawable(animationDrawable);
                initSuccessFlag = true;
            }

        }
        return initSuccessFlag;
    }

    private ImageView createImageView(String path) {

        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Universal Image Loader fills the view asynchronously from a file URI, so the view can be
        // added before its bitmap appears.
        ImageLoader.getInstance().displayImage(WinUtils.getFileUri(path),
                imageView);
        return imageView;
    }

    private Drawable createDrawable(String path) {

        Drawable drawable = BitmapDrawable.createFromPath(path);

        return drawable;
    }

    private static int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;
    }

    private void initImages(String imageTag) {
        hImages.clear();
        xhImages.clear();

        // The trailing-separator check avoids a doubled separator, so the path is base/poi/tag in
        // either case.
        String desDir = WinResConstant.DEFAULT_IMAGE_DIR;
        if (WinResConstant.DEFAULT_IMAGE_DIR.endsWith(File.separator)) {
            desDir +=
                    LocationHelper.getPOI(WinCRMApp.getApplication())
                            + File.separator + imageTag;
        } else {
            desDir +=
                    File.separator + LocationHelper.getPOI(WinCRMApp.getApplication())
                            + File.separator + imageTag;
        }

        File fileDir = new File(desDir);

        // The fallback "all" folder is not checked for existence. If it is missing, the scan
        // simply yields no images.
        if (!fileDir.exists()) {
            desDir = WinResConstant.DEFAULT_IMAGE_DIR;
            if (WinResConstant.DEFAULT_IMAGE_DIR.endsWith(File.separator)) {
                desDir += "all" + File.separator + imageTag;
            } else {
                desDir += File.separator + "all" + File.separator + imageTag;
            }

            fileDir = new File(desDir);
        }

        extractImages(fileDir);
    }

    private void extractImages(File fileDir) {

        // listFiles returns null for a missing path or a non-directory, which leaves both lists
        // empty. Sorting makes the flipper and frame order follow file path order, and subfolders
        // are scanned recursively in that order.
        File[] files = fileDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    extractImages(file);
                } else {
                    String fileName = file.getName();
                    // "xhdpi." names also contain "hdpi.", so they are tested first
                    if (fileName.contains("xhdpi.")) {
                        xhImages.add(file);

                    } else if (fileName.contains("hdpi.")) {
                        hImages.add(file);
                    }
                }
            }
        }

    }

}
