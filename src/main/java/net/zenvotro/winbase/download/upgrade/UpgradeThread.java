/*
 * Checks a G301UpdateModel for an entry matching this app's package on a background thread. If the
 * advertised version is newer than the installed one, it either alerts about an APK already on
 * disk or starts or resumes its download through DownloadManager. run reads the installed version,
 * picks the entry, compares versions, resolves and checks the target file, and then chooses the
 * path. handleDownloaded shares the KEY_UPDATE_NTF_ID slot and the saved upgrade path with
 * AppUpNtfHandler.onDone.
 */
package net.zenvotro.winbase.download.upgrade;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.WinBaseRes;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.mobileinfo.AppInfo;
import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.parser.model.G301UpdateModel;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.winlog.WinLog;

public class UpgradeThread extends Thread{

	private static final String TAG = UpgradeThread.class.getSimpleName();

	private G301UpdateModel mModel;

	/**
	 * Static but assigned in every constructor, so all instances use the manager set by the most
	 * recent one.
	 */
	private static DownloadManager mDownloadManager;

	private boolean mForce;

	private Bitmap icon ;

	public static final String KEY_UPDATE_NTF_ID = "update_ntf_id";



	public UpgradeThread(G301UpdateModel model, boolean isForce) {
		super();
		mModel = model;
		mForce = isForce;
		mDownloadManager = DownloadManager.getDownLoadManager(WinBase.getApplication().getApplicationContext());
		
		// Decoded once per thread and used as the large icon in handleDownloaded.
		icon = BitmapFactory.decodeResource(WinBase.getApplication().getResources(), WinBaseRes.drawable.ic_laucher());

	}

	/**
	 * True only when the downloaded version converts to a strictly larger number, so equal
	 * versions never trigger an update.
	 */
	public static boolean needUpdate(String curStr, String doStr) {

		int cur = UtilsApplication.convertApplicationVersion(curStr);
		int dow = UtilsApplication.convertApplicationVersion(doStr);

		return dow > cur;
	}

	@Override
	public void run() {
		String package_name = WinBase.getApplication().getPackageName();
        // Fallback used for the comparison if the package lookup fails.
        String version_name = "1.0.0";
        PackageManager pm = WinBase.getApplication().getPackageManager();

        //get version name
        try {
            PackageInfo pinfo = pm.getPackageInfo(package_name, 0);
            version_name = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            WinLog.e(TAG, e.getMessage());
        }

        G301UpdateModel.ApkInFo apkinfo = null;


        // Only the first entry for this app's package is used; with none, the thread ends without
        // doing anything.
        for(G301UpdateModel.ApkInFo info : mModel.mApkInFos){

            if(info.mPackageName.equals(package_name)){
                apkinfo = info;
                break;
            }
        }

        if(null == apkinfo) {
            return;
        }

        boolean need = UpgradeThread.needUpdate(version_name, apkinfo.mVersion.trim());
        if(!need) {
        	return;
        }

        String url = apkinfo.mUrl;
        String force = apkinfo.mForce;
        String forcever = apkinfo.mForcever;

        String name = FileHelper.getNameFromUri(url);
        File file = new File(DirConstants.DEFAULT_APP_DIR, name);
        // The file name comes from the URL, so it is checked against the canonical app directory.
        // For example, a name such as "../x.apk" resolves outside that directory and is refused.
        if (!isInsideDir(new File(DirConstants.DEFAULT_APP_DIR, ""), file)) {
            WinLog.e(TAG, "invalid apk file name: " + name);
            return;
        }
        boolean downloadit = false;
        if (!file.exists()) {
            downloadit = true;
        } else {
            try {
                // An existing file is reused only if it parses as this app's package. Otherwise it
                // is downloaded again, and a parse exception also deletes the download record for
                // the URL first.
                AppInfo app = FileHelper.getAppInfo(WinBase.getApplication(), file, package_name);
                if (app != null && app.getPackageName().equals(package_name)) {
                    handleDownloaded(file, force, forcever);
                } else {
                    downloadit = true;
                }
            } catch (Exception e) {
                WinLog.e(TAG, e.getMessage());
                mDownloadManager.deleteDownloadItem(url);
                downloadit = true;
            }
        }

        if (downloadit) {
            DownloadRequest request = mDownloadManager.getDownloadRequestByUrl(apkinfo.mUrl);
            String dld_type = apkinfo.mDownloadType;
            // No known request for this URL, so a new task is created; otherwise the existing
            // request is restarted.
            if (request == null) {

                //new model
                DownloadItemModel model = new DownloadItemModel();
                model.mUrl = apkinfo.mUrl;
                model.mFileType = 10;

                // A forced thread or download type "1" gives mDownloadType 0, otherwise 1; the
                // same value is passed to the request.
                if (mForce || "1".equals(dld_type)) {
                    model.mDownloadType = 0;
                } else {
                    model.mDownloadType = 1;
                }

                model.mNw = 1;
                model.mDesc = package_name;

                DownloadRequest request1 = new DownloadRequest(model, null, model.mDownloadType,
                        model.mFileType);
                mDownloadManager.createTask(request1);

            } else {

                // The existing request is forced when either the constructor flag or download type
                // "1" asks for it.
                mForce |= "1".equals(dld_type);
                mDownloadManager.startDownloadRequest(request, mForce);
            }
        }

	}

    /**
     * The trailing separator stops a sibling with the same prefix from passing, e.g. base /a/apps
     * and path /a/apps2/x.apk gives false, as does the directory itself. Any IOException also
     * gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Alerts when alerts are enabled, or when the file differs from the saved alert path. This
     * method reads that path but never writes it.
     */
    private synchronized void handleDownloaded(File file, String force, String forcever) {

        // app download
        boolean appAlert = true;

        String alert = WinProperty.getInstance().getParameter("APP_DOWNLOADED_ALERT");
        if ("0".equals(alert)) {
            appAlert = false;
        }

        if (appAlert
                || !file.getAbsolutePath().equals(DownloadSharedHelper.getAlertPath(WinBase.getApplication()))
                ) {

            WinNotificationManager winNm = WinNotificationManager.getInstance(WinBase.getApplication());
            Intent intent = FileHelper.getOpenIntent(WinBase.getApplication(), file.getAbsolutePath());

            Notification ntf = winNm.createNotification(
            		icon,  
                    WinBaseRes.drawable.ic_laucher(),
                    WinBase.getApplication().getString(WinBaseRes.string.download_app_ticker()),
                    100,
                    WinBase.getAppnameString(),
                    WinBase.getApplication().getString(WinBaseRes.string.download_app_ticker()),
                    intent, Notification.FLAG_AUTO_CANCEL
                    );

            // Clears the previous upgrade notification, if any (-1 means none), before showing the
            // new one and saving its id.
            int id = WinBaseShared.getIntShared(WinBase.getApplication(), KEY_UPDATE_NTF_ID);
			if (-1 != id) {
				winNm.clearNotification(id);
			}

            id = winNm.showNotification(ntf);
            WinBaseShared.setShared(WinBase.getApplication(), KEY_UPDATE_NTF_ID, id);

            // Saves the file path and the force values, so that AppUpNtfHandler.onDone sees this
            // file as already announced.
            DownloadSharedHelper.setUpgradePath(WinBase.getApplication(), file.getAbsolutePath());
            DownloadSharedHelper.setUpgradeForce(WinBase.getApplication(), force);
            DownloadSharedHelper.setUpgradeForcever(WinBase.getApplication(), forcever);
        }
    }


}
