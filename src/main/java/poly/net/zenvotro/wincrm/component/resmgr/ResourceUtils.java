/*
 * Picks one image URL from a ResourceObject by a type code, maps the URL's last path segment to a
 * file path under DirConstants.DEFAULT_BUSINESS_RES_DIR, and checks whether a file exists there.
 * isImageCachedOnDisc calls getImagePath, which calls getImageUrl; the String overloads start from
 * a URL instead.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import net.zenvotro.winbase.constant.DirConstants;

public class ResourceUtils {
	public static final int RES_IMAGE_TYPE_NOTYPE = 99;
	public static final int RES_IMAGE_TYPE_BASE = 100;
	/**
	 * RES_IMAGE_TYPE_BASE and RES_IMAGE_TYPE_RES share the value 100, so either one selects the
	 * resource URL in getImageUrl.
	 */
	public static final int RES_IMAGE_TYPE_RES =100;
	public static final int RES_IMAGE_TYPE_RESSUB = 101;
	public static final int RES_IMAGE_TYPE_SHOW = 102;
	public static final int RES_IMAGE_TYPE_SHOW2 = 103;
	public static final int RES_IMAGE_TYPE_ALL = 104;
	
	public static final int RES_IMAGE_TYPE_ACTION_NORMAL= 105;
	public static final int RES_IMAGE_TYPE_ACTION_PRESSED= 106;
	
	/**
	 * Types with no case here, such as 99 (NOTYPE) or 104 (ALL), fall through the switch and
	 * return null.
	 */
	public String getImageUrl(ResourceObject resobj, int type) {
		String url = null;
		switch(type) {
		case RES_IMAGE_TYPE_SHOW:
			url = resobj.getResData().getShowUrl();
			break;
		case RES_IMAGE_TYPE_RES:
			url = resobj.getResData().getResUrl();
			break;
		case RES_IMAGE_TYPE_RESSUB:
			url = resobj.getResData().getResSubUrl();
			break;
		case RES_IMAGE_TYPE_SHOW2:
			url = resobj.getResData().getGuideUrl();
			break;
		case RES_IMAGE_TYPE_ACTION_NORMAL:
			url = resobj.getAction().getNormalUrl();
			break;
		case RES_IMAGE_TYPE_ACTION_PRESSED:
			url = resobj.getAction().getPressedUrl();
			break;
		}
		return url;
	}
	
	public String getImagePath(ResourceObject resobj, int type) {
		
		String url = getImageUrl(resobj, type);
		if (url == null)
			return null;
		
		Uri uri = Uri.parse(url);
		String name = uri.getLastPathSegment();
		if (name == null)
			return null;
		
		return DirConstants.DEFAULT_BUSINESS_RES_DIR  + name;
	}
	
	public String getImagePath(String url) {
		
		Uri uri = Uri.parse(url);
		String name = uri.getLastPathSegment();
		if (name == null)
			return null;
		
		return DirConstants.DEFAULT_BUSINESS_RES_DIR + name;
	}
	
    /**
     * Returns the text after the last slash. "a/b.png" gives "b.png". With no slash, lastIndexOf
     * is -1, so start + 1 is 0 and the whole string comes back.
     */
    public String getFileName(String uri) {
        if (uri == null) {
            return "";
        }
        int start = uri.lastIndexOf("/");
        return uri.substring(start + 1, uri.length());
    }
    
    /**
     * Only checks that the file exists, not its size or content.
     */
    public boolean isImageCachedOnDisc(ResourceObject resobj, int type) {
    	boolean isCached = false;
    	
    	String path = getImagePath(resobj, type);
		if(!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if(file.exists()) {
				isCached = true;
			}
		}
    	
    	return isCached;
    }
    
    public boolean isImageCachedOnDisc(String url) {
    	boolean isCached = false;
    	
    	String path = getImagePath(url);
		if(!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if(file.exists()) {
				isCached = true;
			}
		}
    	
    	return isCached;
    }
}
