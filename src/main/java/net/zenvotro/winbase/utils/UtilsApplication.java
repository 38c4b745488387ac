package net.zenvotro.winbase.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.config.WinBaseAppConfig;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadBoxService;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.winlog.WinLog;

public class UtilsApplication {

    private static final String TAG = UtilsApplication.class.getSimpleName();

    /**
     * Builds the full installed-package list for one lookup. checkAppExist asks the package
     * manager for the single name directly.
     */
    public static boolean existApp(Context context, String packageName) {
        @SuppressWarnings("deprecation")
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * 判断我们的app是否在运行
     *
     * @return 如果app在运行返回true,否则返回false
     */
    public static boolean appIsRunning(Context context) {
        // 获得了运行在前台的activity
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // True only when the top activity of the top task belongs to this package, not merely when
        // the process is alive.
        @SuppressWarnings("deprecation")
        ActivityManager.RunningTaskInfo task = am.getRunningTasks(1).get(0);
        String packageName = task.topActivity.getPackageName();
        if (TextUtils.equals(context.getPackageName(), packageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 该方法用于提供本地测试时数据库及其他应用文件的拷贝。<br>
     * 其中包括数据库文件,业务资源文件夹,files文件夹,shared_prefs文件夹。
     */
    public static void copyFiles(Activity mActivity) {
        // ////////////////////////////////////////////////从data/data/对应包名/databases/目录下拷贝数据库文件
        String[] dbs = mActivity.databaseList();
        // Everything is copied into DEFAULT_JMDNSLOG_DIR. The "copy dbs done!" toast appears only
        // when databases exist, while the final toast always appears.
        if (dbs != null && dbs.length > 0) {
            for (String db : dbs) {
                File path = mActivity.getDatabasePath(db);
                FileHelper
                        .copyFile(mActivity, path.getAbsolutePath(), DirConstants.DEFAULT_JMDNSLOG_DIR + db);
            }
            WinToast.show(mActivity, "copy dbs done!");
        }

        // ////////////////////////////////////////////////从SD卡中拷贝业务资源文件

        File dirs = new File(DirConstants.DEFAULT_BUSINESS_RES_DIR);
        if (dirs.exists() && dirs.isDirectory()) {
            File[] files = dirs.listFiles();
            if (files != null && files.length > 0) {
                FileHelper.copyFolder(mActivity, dirs.getAbsolutePath(),
                        DirConstants.DEFAULT_JMDNSLOG_DIR);
            }
        }

        // ////////////////////////////////////////////////在data/data/包名 目录下
        // 执行files文件夹数据的复制
        File innerFile = mActivity.getFilesDir();
        if (innerFile.exists()) {
            FileHelper.copyFolder(mActivity, innerFile.getAbsolutePath(),
                    DirConstants.DEFAULT_JMDNSLOG_DIR);
        }

        // ////////////////////////////////////////////////在data/data/包名 目录下
        // 执行shared_prefs文件夹数据的复制
        String path = "/data/data/" + mActivity.getPackageName() + "/shared_prefs/";
        File sharedFolder = new File(path);
        if (sharedFolder.exists()) {
            FileHelper.copyFolder(mActivity, sharedFolder.getAbsolutePath(),
                    DirConstants.DEFAULT_JMDNSLOG_DIR);
        }

        WinToast.show(mActivity, "copy files done!");
    }

    /**
     * 得到当前前台Activity
     */
    public static Class<?> getRunningActivity(Context context) {
        // Loads the class through this class's loader and returns null when the top activity's
        // class is not visible to it.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> topTaskinfo = manager.getRunningTasks(1);
        @SuppressWarnings("deprecation")
        ActivityManager.RunningTaskInfo topTask = topTaskinfo.get(0);
        String className = topTask.topActivity.getClassName();
        Class<?> cls = null;
        try {
            cls = UtilsApplication.class.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            WinLog.e(TAG, e.getMessage());
        }
        return cls;
    }

    /**
     * 获得当前应用的版本号
     */
    public static String getApplicationVersion(Context context) {
        // "1.0.0" is returned only when the lookup for this package throws.
        String versionName = "1.0.0";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            WinLog.e(TAG, e.getMessage());
        }
        return versionName;
    }

    /**
     * 获得Apk的版本号
     */
    public static String getApkVersion(Context context, String apkPath) {
        // Null when the archive cannot be parsed.
        String versionName = null;
        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (pi != null) {
            versionName = pi.versionName;
        }
        return versionName;
    }

    /**
     * 根据上下文、资源名称、资源类型、 包名返回该资源的ID
     */
    public static int getIdByName(Context context, String name, String type, String packName) {
        // getIdentifier returns 0 when no such resource exists.
        return context.getResources().getIdentifier(name, type, packName);
    }

    /**
     * Get RAM space
     */
    public static int getTotalMemMB() {
        int totalMem = 0;
        String path = "/proc/meminfo";
        String firstLine;
        int totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader);
            firstLine = br.readLine();
            br.close();
            fileReader.close();
            if (firstLine != null) {
                String[] mArray = firstLine.split("\\s+");
                // The first line looks like "MemTotal: 2048000 kB". Splitting on whitespace gives
                // the kB figure at index 1, and 2048000 / 1024 = 2000 MB. Any failure returns 0.
                totalRam = Integer.valueOf(mArray[1]) / 1024;
            }
            totalMem = totalRam;
        } catch (Exception e) {
            WinLog.e(TAG, e.getMessage());
        }
        return totalMem;
    }

    /**
     * 转换app版本号，程序用<br>
     */
    public static int convertApplicationVersion(String version) {
        // Each dot-separated segment keeps only its leading digits ("3beta" gives 3, "rc" gives
        // 0). A non-last segment at index i is weighted by 10^(size-i), and the last segment by 1.
        // For example, "1.2.3" gives 1000 + 200 + 3 = 1203. Null or empty input gives 0.
        int versionCode = 0;
        if (!TextUtils.isEmpty(version)) {
            String[] strs = version.split("\\.");
            if (strs != null) {
                int size = strs.length;
                String str = null;
                for (int i = 0; i < size; i++) {
                    str = strs[i];
                    if (!TextUtils.isDigitsOnly(str)) {
                        int j = 0;
                        for (; j < str.length(); j++) {
                            if (!Character.isDigit(str.charAt(j))) {
                                break;
                            }
                        }
                        if (j == 0) {
                            str = "0";
                        } else {
                            str = str.substring(0, j);
                        }
                    }

                    // 非末位乘以10^(size-i), 末位乘以10^(size-i-1)
                    if (i != size - 1) {
                        // Math.pow yields a double. The compound += narrows the sum back to int.
                        versionCode += Integer.valueOf(str) * Math.pow(10, size - i);
                    } else {
                        versionCode += Integer.valueOf(str) * Math.pow(10, size - i - 1);
                    }
                }
            }
        }
        return versionCode;
    }

    /**
     * 取得带有当前应用的包名的intent,用在启动对应的Activity上<br>
     */
    public static Intent getAppIntent() {
        String packageName = WinBase.getApplication().getPackageName();
        Intent intent = WinBase.getApplication().getPackageManager()
                .getLaunchIntentForPackage(packageName);
        return intent;
    }

    /**
     * check if app is exist
     */
    public static boolean checkAppExist(Context context, String packageName) {
        boolean isExist = true;
        // Null or empty names return false without asking the package manager.
        if (null == packageName || "".equals(packageName)) {
            isExist = false;
        } else {
            // GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled but kept their
            // data.
            try {
                // get application info
                context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                WinLog.e(TAG, e.getMessage());
                isExist = false;
            }
        }

        return isExist;
    }

    /**
     * 判断当前的topActivy
     */
    public static boolean isTopActivy(String cmdName, Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(Integer.MAX_VALUE);
        String cmpNameTemp = null;
        if (runningTaskInfos != null) {
            @SuppressWarnings("deprecation")
            ComponentName cpn = runningTaskInfos.get(0).topActivity;
            // ComponentName.toString() has the form "ComponentInfo{package/class}", so cmdName
            // must be given in that form.
            cmpNameTemp = cpn.toString();
        }

        return null == cmpNameTemp ? false : cmpNameTemp.equals(cmdName);
    }

    /**
     * 判断app是否在前台，需要用户添加android.permission.GET_TASKS权限
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        // True only when a process named after this package is in the foreground.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得属于桌面的应用的应用包名称
     *
     * @return 返回包含所有包名的字符串列表
     */
    private static List<String> getAllTheLauncher(Context context) {
        List<String> names = null;

        PackageManager pkgMgt = context.getPackageManager();
        Intent it = new Intent(Intent.ACTION_MAIN);
        it.addCategory(Intent.CATEGORY_HOME);
        @SuppressWarnings("deprecation")
        List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);
        // Returns null rather than an empty list when no home activity resolves.
        if (ra.size() != 0) {
            names = new ArrayList<String>();
        }
        for (int i = 0; i < ra.size(); i++) {
            String packageName = ra.get(i).activityInfo.packageName;
            names.add(packageName);
        }
        return names;
    }

    /**
     * 判断桌面进程是否在运行
     */
    public static boolean isLauncherRunnig(Context context) {
        boolean result = false;

        // 获得桌面的信息
        List<String> names = getAllTheLauncher(context);
        // 进程管理器
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 得到运行中的 APP 信息
        List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo running : appList) {
            // 对比正在运行的进城名字是否在已有的应用列表中
            // 并且将正在运行的 APP 中是一个前台的应用
            if (running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                int i = 0;
                for (; names != null && i < names.size(); i++) {
                    // Compares process names with package names, so a launcher matches only if its
                    // process is named after its package.
                    if (names.get(i).equals(running.processName)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 探测Watcher应用是否已安装<br>
     */
    public static void detectWatcherApp(Context context) {
        // 是否已安装
        if (!checkAppExist(context, Constant.WATCHER_PACKAGENAME)) {
        }
    }

    public static String md5(String val) {
        String sign = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so the digest of non-ASCII input depends
            // on it. Returns null if hashing throws.
            md5.update(val.getBytes());

            byte[] hash = md5.digest();

            sign = UtilsStringHex.bytesToHex(hash);

        } catch (Exception e) {
            WinLog.e(TAG, e.getMessage());
        }

        return sign;
    }

    /**
     * 删除应用内部cache下的文件<br>
     */
    public static void cleanInternalCache(Context context) {

        UtilsDir.deleteDir(context.getCacheDir());
    }

    /**
     * 删除SharedPreference目录下的文件<br>
     */
    public static void cleanSharedPreference(Context context) {
        UtilsDir.deleteDir(new File("/data/data/" + context.getPackageName()
                + "/shared_prefs"));
    }

    /**
     * 删除files目录下的文件<br>
     */
    public static void cleanFiles(Context context) {
        UtilsDir.deleteDir(context.getFilesDir());
    }

    /**
     * 删除当前存储卡的应用缓存目录下的文件<br>
     */
    public static void cleanExternalCache(Context context) {
        // External cache is cleared only while storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            UtilsDir.deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 删除内部及外部Cache、SharePreference和files下的文件<br>
     */
    public static void cleanApplicationData(Context context) {
        // Each step is independent. A missing directory in one does not stop the others.
        cleanInternalCache(context);
        cleanExternalCache(context);
        cleanSharedPreference(context);
        cleanFiles(context);
    }

    /**
     * 比较两个字符串大小<br>
     *
     * @return 如果前一个字符串小于后一个字符串，返回true,否则返回false
     */
    public static boolean versionCompare(String prev, String after) {
        // Compares as text, not numerically: "1.10" against "1.9" returns true because '1' < '9'.
        // A null prev throws.
        return prev.compareToIgnoreCase(after) < 0;
    }

    /**
     * Active memory class
     */
    public static int getMemoryClass(Context context) {
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        // The per-app heap limit in megabytes.
        return am.getMemoryClass();
    }

    /**
     * dir available size
     */
    @SuppressLint("NewApi")
    public static long getUsableSpace(File dir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return dir.getUsableSpace();
        }

        StatFs stats = new StatFs(dir.getPath());
        // The cast to long comes before the multiply, so 4096-byte blocks times 1,000,000 blocks
        // (4,096,000,000) does not overflow int.
        return (long) stats.getBlockSize() * stats.getAvailableBlocks();
    }

    /**
     * 启动：Box_11398定时器<br>
     */
    public static void startCycleReq11398() {
        if (WinBaseAppConfig.isStart11398Alarm()) {
            AlarmManager aManager = (AlarmManager) WinBase.getApplication().getSystemService(
                    Context.ALARM_SERVICE);
            // The property is in seconds and must parse as an int, or NumberFormatException
            // escapes this method. The value times 1000 is int arithmetic, so it must stay below
            // 2,147,484.
            int cycleTime = Integer.parseInt(getProperty(WinBaseAppConfig.CYCLEPATH,
                    "cycleTime_box11398",
                    String.valueOf(WinBaseAppConfig.BOX_11398_TIMER_CYCLE)));
            // Request code 0, the same component and the same flags must match closeCycleReq11398,
            // or cancel there will not find this alarm.
            PendingIntent pi = PendingIntent
                    .getService(WinBase.getApplication(), 0,
                            new Intent(WinBase.getApplication(), DownloadBoxService.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // The first run fires one full cycle from now and then repeats every cycle. It wakes
            // the device.
            aManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + cycleTime * 1000, cycleTime * 1000, pi);

            String logStr = UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis())
                    + ":Box_11398_alarm----start---->>>,cycleTime@===" + cycleTime + "\r\n";
            UtilsFile.writeToSDCardAsc(logStr, DirConstants.DEFAULT_DIR, "log.txt", true);

        }

    }

    /**
     * 关闭: Box_11398定时器<br>
     */
    public static void closeCycleReq11398() {
        if (WinBaseAppConfig.isStart11398Alarm()) {
            try {
                AlarmManager aManager = (AlarmManager) WinBase.getApplication().getSystemService(
                        Context.ALARM_SERVICE);
                // This intent must equal the one built in startCycleReq11398, so cancel targets
                // that alarm. Every failure here is swallowed.
                PendingIntent pi = PendingIntent.getService(WinBase.getApplication(),
                        0,
                        new Intent(WinBase.getApplication(), DownloadBoxService.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                aManager.cancel(pi);
                String logStr = UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis())
                        + ":Box_11398_alarm----end----<<<\r\n";
                UtilsFile
                        .writeToSDCardAsc(logStr, DirConstants.DEFAULT_DIR, "log.txt", true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 取得指定文件中对应键的属性值<br>
     * 如果在指定properties文件中未找到key值对应的value值，则会创建一个指定key值和value组合<br>
     *
     * @param path     指定的文件路径
     * @param key      指定的key值
     * @param defvalue 如果文件中找不到指定key对应的value时，即使用此值
     */
    public static String getProperty(String path, String key, String defvalue) {
        // Any exception returns defvalue without writing it. A key that is present but empty
        // counts as missing.
        String result;
        InputStream is = null;
        OutputStream os = null;
        Properties properties = new Properties();
        try {
            // 文件不存在
            if (!UtilsFile.isExist(path)) {
                FileHelper.createFile(path);
            }
            is = new FileInputStream(path);
            // Loading must finish before the FileOutputStream opens, because opening it truncates
            // the file. The other loaded keys are written back with the new one.
            properties.load(is);
            // 从properties文件中取得对应的key值属性，如果取得值为空或无效
            result = properties.getProperty(key, null);
            // 如果取得数据为空,写入当前设置
            if (TextUtils.isEmpty(result)) {
                os = new FileOutputStream(path);
                properties.setProperty(key, defvalue);
                properties.store(os, "Update '" + key + "' value");
                result = defvalue;
            }
        } catch (Exception e) {
            result = defvalue;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Caculate Mozilla and download parents dir has file relate download file from box
     *
     * @return true: Has Connection on box, Otherwise no connection
     */
    public static boolean is11398AbleGainBoxConn() {

        // Returns true when a non-type-2 job is still unfinished, when no finished one exists, or
        // when a finished job's res_dst file is gone. Returns false if every finished file exists
        // or on any exception.
        boolean isAbleConn = true;
        String selection = "res_type!=? AND res_progress!=100";
        String selection_100 = "res_type!=? AND res_progress==100";
        String[] args = {String.valueOf(2)};
        Cursor c = null;
        Cursor c_100 = null;
        try {
            // 查找是否有除业务流程（mozilla）外的job在下载
            c = DownloadDBOperator.getDownloadDBOperator(WinBase.getApplication())
                    .getDownloadBySelection(selection, args);
            // This reduces to: the cursor exists and has rows. A null cursor falls to the else
            // branch.
            if (c != null && (c == null || c.getCount() != 0)) {
                isAbleConn = false;
                if (c != null && c.getCount() > 0) {
                    isAbleConn = true;
                }
            } else {
                // 查找除业务流程（mozilla）外已下载完成的job
                c_100 = DownloadDBOperator.getDownloadDBOperator(WinBase.getApplication())
                        .getDownloadBySelection(selection_100, args);
                if (c_100 != null && (c_100 == null || c_100.getCount() != 0)) {
                    isAbleConn = false;
                    if (c_100 != null && c_100.getCount() > 0) {
                        c_100.moveToFirst();
                        // Stops at the first finished record whose file is missing. Rows without a
                        // res_dst column are skipped.
                        while (!c_100.isAfterLast()) {
                            int index = c_100
                                    .getColumnIndex("res_dst");
                            if (-1 != index) {
                                String res_path = c_100.getString(index);
                                // 文件不存在
                                if (!UtilsFile.isExist(res_path)) {
                                    isAbleConn = true;
                                    break;
                                }
                            }
                            c_100.moveToNext();
                        }
                    }
                } else {
                    isAbleConn = true;
                }
            }
        } catch (Exception ex) {
            isAbleConn = false;
        } finally {
            if (c != null) {
                c.close();
            }
            if (c_100 != null) {
                c_100.close();
            }
        }

        return isAbleConn;
    }
}
