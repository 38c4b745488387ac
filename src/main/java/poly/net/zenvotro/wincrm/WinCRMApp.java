/*
 * Bootstraps the process: onCreate caches the application context in a static field and configures
 * the win-base library from config.properties, string resources and a stored "src" value. It then
 * creates the storage directories with .nomedia markers, and sets up the image loader, logging
 * with crash capture, the map manager and two services. Order matters: the context is cached first
 * because later steps and the static helpers read it through getApplication(), the directories
 * exist before initWinStat hands the log directory to the log and crash helpers, and the image
 * loader is initialised before clearImageCache checks it. onTerminate releases the map manager,
 * stops both services and destroys the BoxManager singleton.
 */
package poly.net.zenvotro.wincrm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameLastModifiedCenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.IOException;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.account.WinAccount;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.winlog.LogFileHelper;
import net.zenvotro.winbase.winlog.WinLog;

import poly.net.zenvotro.wincrm.component.location.BdLocationService;
import poly.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.util.FileUtil;
import poly.net.zenvotro.wincrm.project.lining.util.LOG;

public class WinCRMApp extends Application {

	
    private static final boolean DEBUG = true;
    private static final String TAG = "WinCRMApp";

    /**
     * Key handed to BMapManager.init when initBaiduMapManager builds the map manager.
     */
    public static final String KEY_BAIDU_MAP = "YOUR_BAIDU_MAP_KEY";

    public boolean m_bKeyRight = true;
    /**
     * Built lazily by initBaiduMapManager and set back to null in onTerminate, so a later
     * initBaiduMapManager call would build a fresh one.
     */
    public BMapManager mBMapManager = null;

	// shared preferences
    private static final String VERSION_SHARED = TAG + "_version";
    /**
     * File name appended straight onto each directory constant in createDirs; the marker lands
     * inside the directory only if that constant ends with a path separator.
     */
    private static final String NOMEDIA = ".nomedia";

    /**
     * Set as the first step of onCreate; before that, getApplication() returns null, and
     * getRootTreeCode() and isUseDrawerTab() throw NullPointerException.
     */
    private static Context sApplicationContext;

    /**
     * Filled by initImageLoader from the display metrics in pixels, for whatever orientation the
     * device has at startup; both stay 0 until onCreate reaches that step.
     */
    public static int screenWidth;
    public static int screenHeight;

    
    @Override
    public void onCreate() {
        // Each step runs synchronously before any activity is created, so slow work here, such as
        // deleting the ios directory, delays the first screen.
        super.onCreate();
       
        // Cache context.
        sApplicationContext = getApplicationContext();

        // Init win-base.
        initWinBase();

        // Create directories
        createDirs();

        // Init accounts.
        AccountHelper.getInstance(getApplicationContext());

        // Prevent some devices cannot find AsyncTask.
        try { Class.forName("android.os.AsyncTask"); } catch (Exception e) { e.printStackTrace(); } 

        // Init image loader
        initImageLoader();

        // Clear image cache if update app
        clearImageCache();

        // Init stat
        initWinStat();

        // Init naviHelper and parserManager
        NaviHelper.getInstance(getApplicationContext());
        ParserManager.getInstance(getApplicationContext());

        // Init百度地图
        initBaiduMapManager(getApplicationContext());
        
        // Clear Ipa cache
        clearipaCache();
        
        // Move assets files
        CinemaManager.moveAssetFiles();

        // Trigger creation of the singleton
        Download398PostProcessor.getInstance(getApplication());
        // start all services
        startServices(getApplicationContext());
        // Warning messages from BoxManager are turned off for the whole process; onTerminate later
        // destroys this same singleton.
        BoxManager.getInstance(getApplicationContext()).setShowWarnMsg(false);
    }

    /**
     * Deletes the "ios" folder at the root of external storage, for example
     * /storage/emulated/0/ios/, on every launch, unlike clearImageCache, which only acts when the
     * version changes.
     */
    private void clearipaCache() {
        String baseDir = Environment.getExternalStorageDirectory().toString() + File.separator + "ios" + File.separator;
        FileUtil.deleteDirectory(baseDir);
	}

	@Override
    public void onTerminate() {
		// The null check covers the case where initBaiduMapManager never assigned the field.
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onTerminate();
        // stop all services
        stopServices(getApplicationContext());
        BoxManager.getInstance(getApplication()).destory();
    }

    /**
     * Log switches follow the EnableAllLog, EnableLogToSystem and EnableLogToFile properties.
     * WinLog's files and the crash captures share the log directory, so a crash zip holds the
     * last log lines.
     */
    private void initWinStat() {
        File logDir = new File(DirConstants.DEFAULT_JMDNSLOG_DIR);
        // A switch is on only for the exact string "1", so null, "true" or " 1" all leave it off.
        boolean all = "1".equals(UtilsConfigProperties.getEnableAllLog());
        boolean system = "1".equals(UtilsConfigProperties.getEnableLogToSystem());
        boolean file = "1".equals(UtilsConfigProperties.getEnableLogToFile());
        WinLog.enableAllLog(all);
        WinLog.logToSystem(system);
        WinLog.logToFile(file);
        // The directory already exists because createDirs made DEFAULT_JMDNSLOG_DIR earlier in
        // onCreate.
        LogFileHelper.getInstance().initLogfileHelper(logDir);
        // LOG gets the all-log and system-log switches but no file switch.
        LOG.enableAllLog(all);
        LOG.logToSystem(system);
        WinStatUtils.enableCrashCapture(this, logDir);
    }

    private void initWinBase() {
        // Load workflow properties
        WinProperty.getInstance().load("/assets/config.properties");
        // getApplication() is already set here because onCreate cached the context before calling
        // initWinBase.
        WinBase.setApplication(getApplication());

        String platform = getString(R.string.platform_name);
        // 获取源id
        String src = WinBaseShared.getShared(this, "src");
        // A stored "src" value wins; only a missing value falls back to the src_name string
        // resource.
        if (src == null) {
            src = getString(R.string.src_name);
        }
        String group = getString(R.string.group_name);

        // Argument order is app name, platform, source, group.
        WinBase.setResourcesStrings(getString(R.string.app_name), platform, src, group);

        // The account type comes from the account_type string resource.
        String groupId = getString(R.string.account_type);
        WinAccount.setAccountType(groupId);

        WinBase.setUsingDefault301(false);

        // The download thread count is capped at one only when Project.isAms() is true; otherwise
        // WinBase keeps its own setting.
        if (Project.isAms()) {
            WinBase.setMaxDownloadThread(1);
        }
    }

	// 百度地图通用事件监听
	public static class MyGeneralListener implements MKGeneralListener {

		/**
		 * Both callbacks drop their error codes, so network and permission errors reported by the
		 * map SDK are not acted on here.
		 */
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

    /**
     * Repeat calls do nothing once the field is set. Any exception is printed and swallowed; if
     * init throws, the field still holds the constructed manager, so later calls will not retry
     * init.
     */
    public void initBaiduMapManager(Context context) {

        try {
            if(mBMapManager == null) {
                mBMapManager = new BMapManager(context);
                mBMapManager.init(KEY_BAIDU_MAP,new MyGeneralListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Starts both services with explicit intents; calling it again while they run delivers another
     * start command to each rather than creating new instances.
     */
    public static void startServices(Context context) {
        Intent serviceInt = new Intent(context, DownloadService.class);
        context.startService(serviceInt);

        Intent locationInt = new Intent(context, BdLocationService.class);
        context.startService(locationInt);
    }

    /**
     * Stops the same two services that startServices started, using matching explicit intents.
     */
    public static void stopServices(Context context) {
        Intent serviceInt = new Intent(context, DownloadService.class);
        context.stopService(serviceInt);
        
        Intent locationInt = new Intent(context, BdLocationService.class);
        context.stopService(locationInt);
    }

    /**
     * Ensures ten directories exist; nine of them also get an empty .nomedia file so the media
     * scanner does not index their images, video and audio. mkdirs results are ignored, and a
     * createNewFile IOException, such as when the directory could not be made, is only printed, so
     * startup carries on.
     */
    private void createDirs() {
        File rootDir = new File(DirConstants.DEFAULT_DIR);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        File noMediaInRoot = new File(DirConstants.DEFAULT_DIR + NOMEDIA);
        if (!noMediaInRoot.exists()) {
            try {
                noMediaInRoot.createNewFile();
            } catch (IOException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        File imgsDir = new File(DirConstants.DEFAULT_IMG_DIR);
        if (!imgsDir.exists()) {
            imgsDir.mkdirs();
        }
        File noMediaInImgs = new File(DirConstants.DEFAULT_IMG_DIR + NOMEDIA);
        if (!noMediaInImgs.exists()) {
            try {
                noMediaInImgs.createNewFile();
            } catch (IOException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        File videoDir = new File(DirConstants.DEFAULT_VIDEO_DIR);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File noMediaInVideos = new File(DirConstants.DEFAULT_VIDEO_DIR + NOMEDIA);
        if (!noMediaInVideos.exists()) {
            try {
                noMediaInVideos.createNewFile();
            } catch (IOException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        File docDir = new File(DirConstants.DEFAULT_FILES_DIR);
        if (!docDir.exists()) {
            docDir.mkdirs();
        }
        File noMediaInDocs = new File(DirConstants.DEFAULT_FILES_DIR + NOMEDIA);
        if (!noMediaInDocs.exists()) {
            try {
                noMediaInDocs.createNewFile();
            } catch (IOException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        File audioDir = new File(DirConstants.DEFAULT_AUDIO_DIR);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        File noMediaInAudios = new File(DirConstants.DEFAULT_AUDIO_DIR + NOMEDIA);
        if (!noMediaInAudios.exists()) {
            try {
                noMediaInAudios.createNewFile();
            } catch (IOException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        File appDir = new File(DirConstants.DEFAULT_APP_DIR);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File noMediaInApps = new File(DirConstants.DEFAULT_APP_DIR + NOMEDIA);
        if (!noMediaInApps.exists()) {
            try {
                noMediaInApps.createNewFile();
            } catch (IOException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        File tmbDir = new File(DirConstants.DEFAULT_TMB_DIR);
        if (!tmbDir.exists()) {
            tmbDir.mkdirs();
        }
        File noMediaInTmbs = new File(DirConstants.DEFAULT_TMB_DIR + NOMEDIA);
        if (!noMediaInTmbs.exists()) {
            try {
                noMediaInTmbs.createNewFile();
            } catch (IOException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        File businessResDir = new File(DirConstants.DEFAULT_BUSINESS_RES_DIR);
        if (!businessResDir.exists()) {
            businessResDir.mkdirs();
        }
        File noMediaInMedia = new File(DirConstants.DEFAULT_BUSINESS_RES_DIR + NOMEDIA);
        if (!noMediaInMedia.exists()) {
            try {
                noMediaInMedia.createNewFile();
            } catch (IOException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        File webDir = new File(DirConstants.DEFAULT_WEB_DIR);
        if (!webDir.exists()) {
            webDir.mkdirs();
        }
        File noMediaInWeb = new File(DirConstants.DEFAULT_WEB_DIR + NOMEDIA);
        if (!noMediaInWeb.exists()) {
            try {
                noMediaInWeb.createNewFile();
            } catch (IOException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        // The log directory gets no .nomedia marker; it must exist before initWinStat passes it to
        // the log and crash helpers.
        File jmdnsLogDir = new File(DirConstants.DEFAULT_JMDNSLOG_DIR);
        if (!jmdnsLogDir.exists()) {
            jmdnsLogDir.mkdirs();
        }
    }

    /**
     * Compares the version name stored in the WinCRMApp_version preferences with the installed
     * one, ignoring case. Example: stored "1.2.0" and installed "1.3.0" clears the disk cache and
     * stores "1.3.0"; on first launch nothing is stored, so the cache is cleared once. If the
     * package lookup fails, "1.0.0" is used.
     */
    private void clearImageCache() {

        // Get the stored version name
        SharedPreferences shared = getSharedPreferences(VERSION_SHARED,
                Context.MODE_PRIVATE);
        String oldVersion = shared.getString(VERSION_SHARED, null);

        // Get the new version
        PackageManager pManager = getPackageManager();
        String newVersion = "1.0.0";
        try {
            PackageInfo mPackage = pManager.getPackageInfo(
                    getPackageName(), 0);
            newVersion = mPackage.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "failed to get the version name", e);
        }

        if (!newVersion.equalsIgnoreCase(oldVersion)) {
            // Guard for an uninitialised loader; initImageLoader runs just before this in
            // onCreate, so it normally passes.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearDiscCache();
            }

            // The new version is saved only after the clear, so a crash in between makes the next
            // launch clear again.
            shared.edit().putString(VERSION_SHARED, newVersion).commit();
        }
    }

    // 初始化图片加载配置
    private void initImageLoader() {
        // The startup pixel size fills the static screen fields and also caps the size at which
        // the memory and disk caches store images.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        screenHeight = height;
        screenWidth = width;

        // Defaults for every display call: RGB_565 uses two bytes per pixel instead of four and
        // has no alpha, and resetViewBeforeLoading clears a view's old image before the new one
        // arrives.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .resetViewBeforeLoading(true)
                .build();

        // denyCacheImageMultipleSizesInMemory keeps only one decoded size per image in memory, and
        // threadPoolSize(2) limits loading to two concurrent tasks.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(width, height)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheExtraOptions(width, height, null)
                .memoryCache(new LruMemoryCache(5))
                .defaultDisplayImageOptions(options)
                .diskCacheFileNameGenerator(new FileNameLastModifiedCenerator())
                .threadPoolSize(2)
                .build();

        // Must run before any ImageLoader display call and before clearImageCache, which skips the
        // disk clear when the loader is not initialised.
        ImageLoader.getInstance().init(config);
    }

    public static Context getApplication() {
        return sApplicationContext;
    }

    /**
     * Prefixes the group_name string resource with "root_", for example "abc" becomes "root_abc";
     * isUseDrawerTab uses this as its tree code.
     */
    public static String  getRootTreeCode() {
        return "root_" +
                sApplicationContext.getString(R.string.group_name);
    }

    /**
     * True only when the root tree's ResourceObject is cached and its FV code is exactly
     * "FV_1000"; when it is not cached, && skips getFVCode and the result is false.
     */
    public static boolean isUseDrawerTab() {
        ResourceObject resObj = new ResourceObject(getRootTreeCode(),getApplication());
        return resObj.isCached()&& "FV_1000".equals(resObj.getFVCode());
    }
}
