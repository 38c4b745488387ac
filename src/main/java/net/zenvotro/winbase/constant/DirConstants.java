/*
 * Builds the storage paths once, when the class is first used. A base directory comes from
 * StorageManager's external storage path and home directory name, and each kind of content gets a
 * subdirectory string under it that ends in the separator.
 */
package net.zenvotro.winbase.constant;

import java.io.File;


/**
 * Common define variables for file system do not rename
 */
public class DirConstants {

    /**
     * This field is public and not final, but DEFAULT_DIR reads it only during class
     * initialization. Assigning it later changes none of the paths below.
     */
    public static String mHomeDir = StorageManager.getHomeDir();

    public static final String DEFAULT_SD_DIR            = StorageManager.getExternalStoragePath();

    /**
     * Static fields initialize in textual order, so mHomeDir and DEFAULT_SD_DIR must stay above
     * this line. The trailing separator lets each subdirectory append its name directly.
     */
    public static final String DEFAULT_DIR               = DEFAULT_SD_DIR + File.separator + mHomeDir + File.separator;

    public static final String DEFAULT_IMG_DIR           = DEFAULT_DIR + "images" + File.separator;

    public static final String DEFAULT_VIDEO_DIR         = DEFAULT_DIR + "videos" + File.separator;

    public static final String DEFAULT_AUDIO_DIR         = DEFAULT_DIR + "audios" + File.separator;

    public static final String DEFAULT_FILES_DIR         = DEFAULT_DIR + "files" + File.separator;

    public static final String DEFAULT_APP_DIR           = DEFAULT_DIR + "apps" + File.separator;

    public static final String DEFAULT_TMB_DIR           = DEFAULT_DIR + "thumbs" + File.separator;

    public static final String DEFAULT_WEB_DIR           = DEFAULT_DIR + "webs" + File.separator;

    public static final String DEFAULT_PREBUILD_BIZRES_DIR = "assets://bizres" + File.separator + "image" + File.separator;

    /**
     * Taken from StorageManager instead of built from DEFAULT_DIR, unlike the temporary bizres
     * directory below.
     */
    public static final String DEFAULT_BUSINESS_RES_DIR = StorageManager.getBizresStorageDir();

    public static final String DEFAULT_BUSINESS_RESTMP_DIR = DEFAULT_DIR + "birestmp" + File.separator;

    public static final String DEFAULT_JMDNSLOG_DIR      = DEFAULT_DIR + "logs" + File.separator;

    public static final String DEFAULT_INFO_DIR          = DEFAULT_DIR + "info" + File.separator;

    public static final String DEFAULT_ADVERT_DIR        = DEFAULT_DIR + "ad" + File.separator;

    public static final String GROWTHLOG_PIC_DIR         = DEFAULT_IMG_DIR + "growthlog" + File.separator;

	/**
	 * A bare file name with no directory or separator; it has to be joined to a directory to form
	 * a path.
	 */
	public static final String DEFAULT_LOG_FILE          = "log.txt";



}
