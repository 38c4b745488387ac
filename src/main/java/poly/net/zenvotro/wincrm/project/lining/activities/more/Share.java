/*
 * Static entry points that run a share through the ShareEntrance singleton. Every overload fetches
 * the singleton and calls clear(). It then sets the context, the text and whatever else it
 * accepts, and finally calls share(true). Overloads with a listener add it right after clear().
 * The singleton is kept in sShareInstace so removeListener can detach a listener later.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.content.Context;

import java.util.ArrayList;

import net.zenvotro.sharedsdk.ShareEntrance;
import net.zenvotro.winbase.libadapter.winsharesdk.Image;
import net.zenvotro.winbase.libadapter.winsharesdk.WinShareResultListener;

public class Share {
    /**
     * Null until the first startShare call; each call overwrites it with
     * ShareEntrance.getInstance().
     */
    public static ShareEntrance sShareInstace = null;

    public static void startShare(Context context, String sharetxt) {
        sShareInstace = ShareEntrance.getInstance();
        // clear() runs first in every overload, before this share's values are set.
        sShareInstace.clear();
        sShareInstace.setContext(context);
        sShareInstace.setShareTxt(sharetxt);
        sShareInstace.share(true);

    }
    
    public static void startShare(Context context, String sharetxt, ArrayList<Image> shareImgs) {
        sShareInstace = ShareEntrance.getInstance();
        sShareInstace.clear();
        sShareInstace.setContext(context);
        sShareInstace.setShareTxt(sharetxt);
        sShareInstace.setShareImgs(shareImgs);
        sShareInstace.share(true);
    }

    public static void startShare(Context context, String sharetxt, WinShareResultListener listener) {
        sShareInstace = ShareEntrance.getInstance();
        sShareInstace.clear();
        sShareInstace.addListener(listener);
        sShareInstace.setContext(context);
        sShareInstace.setShareTxt(sharetxt);
        sShareInstace.share(true);
    }
    
    public static void startShare(Context context, String sharetxt, ArrayList<Image> shareImgs, WinShareResultListener listener) {
        sShareInstace = ShareEntrance.getInstance();
        sShareInstace.clear();
        sShareInstace.addListener(listener);
        sShareInstace.setContext(context);
        sShareInstace.setShareTxt(sharetxt);
        sShareInstace.setShareImgs(shareImgs);
        sShareInstace.share(true);
    }
    
    /**
     * Copies every ShareParam field as is, so fields never set are passed on as null.
     */
    public static void startShare(Context context, ShareParam param, WinShareResultListener listener) {
        sShareInstace = ShareEntrance.getInstance();
        sShareInstace.clear();
        sShareInstace.addListener(listener);
        sShareInstace.setContext(context);
        sShareInstace.setShareTxt(param.getShareText());
        sShareInstace.setShareImgs(param.getShareImgs());
        sShareInstace.setImagePath(param.getImagePath());
        sShareInstace.setImageUrl(param.getImageUrl());
        sShareInstace.setUrl(param.getUrl());
        sShareInstace.share(true);
    }

    /**
     * Does nothing if no share has been started yet.
     */
    public static void removeListener(WinShareResultListener listener) {
        if (null != sShareInstace) {
            sShareInstace.removeListener(listener);
        }
    }

    /**
     * Plain holder of optional share fields, read only by the ShareParam overload of startShare.
     */
    public static class ShareParam {
        private String mShareText;
        private ArrayList<Image> shareImgs;
        private String mImagePath;
        private String mImageUrl;
        private String mUrl;
        
        public String getShareText() {
            return mShareText;
        }
        public void setShareText(String mShareText) {
            this.mShareText = mShareText;
        }
        public ArrayList<Image> getShareImgs() {
            return shareImgs;
        }
        public void setShareImgs(ArrayList<Image> shareImgs) {
            this.shareImgs = shareImgs;
        }
        public String getImagePath() {
            return mImagePath;
        }
        public void setImagePath(String mImagePath) {
            this.mImagePath = mImagePath;
        }
        public String getImageUrl() {
            return mImageUrl;
        }
        public void setImageUrl(String mImageUrl) {
            this.mImageUrl = mImageUrl;
        }
        public String getUrl() {
            return mUrl;
        }
        public void setUrl(String mUrl) {
            this.mUrl = mUrl;
        }
    }
}
