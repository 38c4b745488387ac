package net.zenvotro.winbase.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * To manage the SD CARD storage. Include: <br>
 * 1. The storage address of home dir <br>
 * 2. The storage address of native image resource (Business) <br>
 * 3. The external storage path <br>
 * 4. The determination whether the SD card have enough space.
 * 
 */
public class StorageManager {

    private static final String TAG = StorageManager.class.getSimpleName();

    private static final String SHARED_EXTERNAL_STORAGE = "external_storage";

    private static final String KEY_EXTERNAL_PATH = "path";

    /**
     * Set home directory.
     * 
     * @param rootdir
     *            The new home directory
     */
    public static void setHomeDir(String rootdir) {
        // A null directory is ignored and the stored value kept.
        if (rootdir != null) {
            WinBaseShared
                    .setShared(WinBase.getApplication(), "home_dir", rootdir);
        }
    }

    /**
     * Get home directory.
     * 
     * @return Home directory
     */
    public static String getHomeDir() {
        String rootdir = WinBaseShared.getShared(WinBase.getApplication(),
                "home_dir");
        // Fallback when nothing is stored: "net.zenvotro.wincrm" gives "wincrm", a longer name
        // containing it such as "net.zenvotro.wincrm.demo" gives "net", "com.example.app" gives
        // "app", and a name without a dot gives "zenvotro".
        if (TextUtils.isEmpty(rootdir)) {
            rootdir = "zenvotro";
            String pkName = WinBase.getApplication().getPackageName();
            if (pkName.equalsIgnoreCase("net.zenvotro.wincrm")) {
                rootdir = "wincrm";
            } else if (pkName.contains("net.zenvotro.wincrm")) {
                rootdir = pkName.substring(0, pkName.indexOf("."));
            } else if (pkName.contains(".") && !pkName.endsWith(".")) {
                rootdir = pkName.substring(pkName.lastIndexOf(".") + 1);
            }
        }
        return rootdir;
    }

    private static String getApkFilePath() {
        String sourceDir = null;
        ApplicationInfo appInfo = WinBase.getApplication()
                .getApplicationInfo();
        if (appInfo != null) {
            sourceDir = appInfo.sourceDir;
        }
        return sourceDir;
    }

    /**
     * If ROM's remaining size is two times more than APK size, use the ROM's
     * remaining space to store the business resources.
     * 
     * @return Storage address of business resources
     */
    @SuppressWarnings("deprecation")
    public static String getBizresStorageDir() {
        // Internal storage is used unless twice the APK size exceeds its free space. Example: a 30
        // MB APK needs at least 60 MB free.
        boolean rom = true;
        String apkPath = getApkFilePath();
        File apkFile = new File(apkPath);
        if (null != apkFile) {
            /*
             * 如果rom剩余空间是APK大小两倍以上则使用rom空间储存业务资源 否则使用 sdcard
             */
            long apkFileSize = apkFile.length();
            HardwareInfo hdInfo = new HardwareInfo(WinBase.getApplication());
            long romFreeSize = hdInfo.getFreeRomSize();
            if (2 * apkFileSize > romFreeSize) {
                rom = false;
            }
        }

        String ret = null;
        // Both branches return a path ending with a separator.
        if (rom) {
            File romDir = WinBase.getApplication().getDir("bires",
                    Context.MODE_PRIVATE);
            ret = romDir.getAbsolutePath();
            if (!ret.endsWith(File.separator)) {
                ret += File.separator;
            }
        } else {
            ret = DirConstants.DEFAULT_DIR + "bires" + File.separator;
        }
        return ret;
    }

    /**
     * Get the external storage path.
     * 
     * @return External storage path
     */
    private static String getPath() {

        String iPath = null;

        String ePath = null;

        Runtime runtime = Runtime.getRuntime();

        Process proc = null;

        try {
            // Each mount line reads "device mountpoint type options", so column 1 is the mount
            // point.
            proc = runtime.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // Secure and app-container mounts are never taken as storage.
                if (line.contains("secure")
                        || line.contains("asec"))
                    continue;
                // If several lines match, the last one wins.
                if ((line.contains("fat") || line.contains("sdcardfs")) && !line.contains("dmask")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        ePath = columns[1];
                        System.out.println("this " + columns[1]
                                + " is external storage.");
                    }
                } else if (line.contains("fuse")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        iPath = columns[1];
                        System.out.println("this " + columns[1]
                                + " is internal storage.");

                    }
                }
            }
        } catch (IOException e) {
            // On failure, whatever was parsed so far is used.
            WinLog.e(TAG, e.getMessage());
        }

        // With an external mount found, the one with more free space wins; that result is null if
        // neither path exists.
        if (ePath != null) {
            if (iPath == null) {
                iPath = Environment.getExternalStorageDirectory().getPath();
            }
            return getProperPath(ePath, iPath);
        } else {
            return Environment.getExternalStorageDirectory().getPath();
        }
    }

    public static String getExternalStoragePath() {
        SharedPreferences shared = WinBase.getApplication()
                .getSharedPreferences(SHARED_EXTERNAL_STORAGE,
                        Context.MODE_PRIVATE);

        // The path is worked out once and then cached in preferences, so later calls never
        // re-detect it.
        String path = shared.getString(KEY_EXTERNAL_PATH, null);

        if (path == null) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File f = Environment.getExternalStorageDirectory();
                path = f.getPath();
            } else {
                path = getPath();
            }
            WinLog.D(StorageManager.class.getSimpleName(),
                    "the store directory is: " + path);
            // commit writes synchronously, so the cached value is in place when this returns.
            shared.edit().putString(KEY_EXTERNAL_PATH, path).commit();
        }
        return path;
    }

    /**
     * Returns false if the directory does not exist or can't be queried.
     */
    public static boolean isSpaceAvailable(String dir, long fileSize) {
        boolean ret = false;
        try {
            File f = new File(dir);
            if (f.exists()) {
                StatFs stat = new StatFs(dir);
                // 此方法已经过时，推荐使用getAvailableBlocksLong，但是该方法要求的系统版本API至少要API 18以上
                long blockSize = stat.getBlockSize();

                long availableBlocks = stat.getAvailableBlocks();

                // Example: 1000 free blocks of 4096 bytes give 4,096,000 bytes.
                long availableSize = (availableBlocks * blockSize);

                // Strictly less, so a file exactly filling the free space is refused.
                if (fileSize < availableSize) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            WinLog.e(TAG, e.getMessage());
        }

        return ret;
    }

    /**
     * Compare the size between two paths,while return the path whose
     * available-size is larger than another.
     * 
     * @param path1
     * @param path2
     * @return The path whose available-size is larger.Would be one of the
     *         pats or null if both pathes are unavailable.
     */
    public static String getProperPath(String path1, String path2) {
        // Returns null only when neither path exists. If only one exists, that one is returned.
        File file1 = new File(path1);
        File file2 = new File(path2);
        if (!file1.exists()) {

            if (!file2.exists()) {

                return null;
            }
            return path2;
        } else {
            if (file2.exists()) {
                StatFs statFs1 = new StatFs(path1);
                StatFs statFs2 = null;
                try {
                    statFs2 = new StatFs(path2);
                } catch (Exception e) {
                    // If path2 can't be queried, path1 is preferred.
                    return path1;
                }
                // The cast to long comes before multiplying, because the two int values can
                // overflow. Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes,
                // which is above Integer.MAX_VALUE.
                long availableSize1 = (long) statFs1.getAvailableBlocks()
                        * statFs1.getBlockSize();

                long availableSize2 = (long) statFs2.getAvailableBlocks()
                        * statFs2.getBlockSize();

                // Ties keep path1.
                if (availableSize1 < availableSize2) {
                    return path2;
                }
            }
        }
        return path1;
    }
    
}
