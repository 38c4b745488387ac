/*
 * Static helpers that work with the Android package manager and shared preferences for
 * PluginManager. They read an archive's package name, check whether a package is installed, launch
 * the system installer and detect an app version change. The version check compares the running
 * versionName with the value kept in the plug_in_shared_pref preferences and stores the new one,
 * so each change is reported once.
 */
package poly.net.zenvotro.wincrm.component.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class PluginUtils {

    /**
     * Request code with which the installer result comes back to the calling Activity's
     * onActivityResult.
     */
    public static final int INSTALL_PLUGIN_REQ_CODE = 100;
    
    public final static String PLUG_IN_SHARED = "plug_in_shared_pref";
    
    public final static String APP_VERSION = "app_version";
    
    
    public static String getPluginPkgName(Context context, String pluginfullpath) {

        String pkgname = null;
        
        Log.d("", "the full path is " + pluginfullpath);
        PackageManager manager = context.getPackageManager();
        // Parses the archive on disk without installing it; the result is null when the file is
        // missing or is not a readable package.
        final PackageInfo packageinfo = manager.getPackageArchiveInfo(pluginfullpath, PackageManager.GET_ACTIVITIES);

        if (packageinfo != null) {
                pkgname = packageinfo.packageName;
        }
        
        return pkgname;
        
    }
    
    public static boolean isFileExist(String fullpath) {
          
        File file=new File(fullpath);
          
        return file.exists();
    }
    
    /**
     * The context must be an Activity, since it is cast for startActivityForResult; the file URI
     * and package-archive MIME type route the intent to the system installer.
     */
    public static void installPlugin(Context context, String fullpath) {
        
        File file = new File(fullpath);
        
        Intent intent = new Intent();
        
        intent.setAction(Intent.ACTION_VIEW);

        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

        ((Activity)context).startActivityForResult(intent,INSTALL_PLUGIN_REQ_CODE);
        
    }
    
    public static boolean isPluginInstalled(Context context, String pkgname){
        
        boolean result = false;
        
        PackageInfo pkg = null;
        try {
            // Flags 0 asks only for basic info; a missing package throws NameNotFoundException,
            // which is caught, so the method returns false.
            pkg = context.getPackageManager().getPackageInfo(pkgname, 0);
            
        } catch (PackageManager.NameNotFoundException e) {

        }
        
        if(pkg != null){
            result = true;
        }
        
        return result;
    }
    
    private static String getAppVersion(Context context) {
        
        String version = "1.0.0";
        
        SharedPreferences shared = context.getSharedPreferences(PLUG_IN_SHARED, Activity.MODE_PRIVATE);
        
        // "1.0.0" is the fallback when no version has been stored yet.
        version = shared.getString(APP_VERSION, "1.0.0");
        
        return version;
        
    }
    
    private static void setAppVersion(String appver, Context context) {
        
        SharedPreferences shared = context.getSharedPreferences(PLUG_IN_SHARED, Activity.MODE_PRIVATE);
        
        // commit writes synchronously, so the new version is stored before
        // needUpdatePluginDescriptionList returns.
        shared.edit().putString(APP_VERSION, appver).commit();
    }
    
    /**
     * Example: with "1.0.0" stored and "2.1" running, it returns true and saves "2.1", so the next
     * call returns false. On a first run whose versionName is "1.0.0", it returns false.
     */
    public static boolean needUpdatePluginDescriptionList(Context context){
        
        boolean result = false;
        
        final String curver = getCurAppVersion(context);
        
        final String localver = getAppVersion(context);
        
        if(curver.equals(localver)) {
            
            result = false;
            
        }else{
            
            result = true;
            setAppVersion(curver, context);
        }
        
        return result;

    }
    
    /**
     * Returns this app's versionName, or null if the lookup throws.
     */
    private static String getCurAppVersion(Context context) {
        
        String version = null;

        PackageManager packageManager = context.getPackageManager();
        
        try {
            
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            
            version = packInfo.versionName;
            
        } catch (Exception e) {

        }
        
        return version;
    }
}
