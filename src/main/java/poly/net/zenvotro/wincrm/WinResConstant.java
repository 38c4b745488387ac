/*
 * Resource-tag constants: image directory, zip suffix, tag separator and tag names.
 */
package poly.net.zenvotro.wincrm;

import net.zenvotro.winbase.constant.DirConstants;

public class WinResConstant {

    public static final String DEFAULT_IMAGE_DIR = DirConstants.DEFAULT_IMG_DIR;

    /**
     * 图片后缀格式
     */
    public static final String SUFFIX_IMAGE_PACKAGE = ".zip";


    /**
     * A regex, escaped so String.split breaks "billboard|promotion" into two tags, where a bare
     * "|" would split between every character.
     */
    public static final String TAG_SEPARATOR = "\\|";
    // 轮播图片
    public static final String TAG_IMAGE_BILLBOARD = "billboard";

    // 推介图片
    public static final String TAG_IMAGE_PROMOTION = "promotion";


    // 墙贴的值扩展, 用通配前缀TAG作区分
    public static final String TAG_PREFIX_398 = "cst_398_";

    // tag中存储的是tid
    public static final String POI_ALL = "all";

}
