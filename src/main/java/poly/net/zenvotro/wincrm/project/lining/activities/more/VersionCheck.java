/*
 * Decides whether an already downloaded upgrade package should be offered. The file path and force
 * flags come from DownloadSharedHelper, and the archive's versionName is compared with the
 * installed one via Util.versionCompare. If that comparison holds, a WinCrmDialog opens whose
 * button launches the file through FileHelper's open intent. Otherwise LatestTip shows a toast,
 * but only when the caller passed true.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.file.FileHelper;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class VersionCheck {
	private Context context;


	public VersionCheck(Context c) {
		context = c;
	}


	public void upgradeCheck(boolean toast) {
		final String path = DownloadSharedHelper.getUpgradePath(context);
		String force = DownloadSharedHelper.getUpgradeForce(context);
		String forcever = DownloadSharedHelper.getUpgradeForcever(context);

	 //	路径不为空，说明有更新，去下载该版本
		if (null != path) {
			PackageManager pm = context.getPackageManager();
			// The flag 1 is PackageManager.GET_ACTIVITIES; a null result means the file is missing
			// or is not a readable package, and is treated as no update.
			PackageInfo info = pm.getPackageArchiveInfo(path, 1);
			if(info == null){
				LatestTip(toast);
				return;
			}
			String upgrade = info.versionName;

			try {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				String versionName = pi.versionName;
				if (Util.versionCompare(versionName, upgrade)) {
					// Forced type 1 requires force equal to "1" and a non-empty forcever for which
					// versionCompare(installed, forcever) also holds; any other combination gives
					// type 2.
					WinCrmDialog dlg;
					// 1: forced upgrade dialog, 2: optional upgrade dialog
					if (!Util.isEmpty(force) && force.equals("1") && !Util.isEmpty(forcever) && Util.versionCompare(versionName, forcever)) {
						dlg = new WinCrmDialog(context, 1);
					} else {
						dlg = new WinCrmDialog(context, 2);
					}
					dlg.setMessage(context.getString(R.string.download_app_ticker));
					// A final copy lets the click listener dismiss this same dialog.
					final WinCrmDialog dialog = dlg;

					dlg.setButtonOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = FileHelper.getOpenIntent(context, path);
							context.startActivity(intent);
						}
					});

					dlg.show();
				} else { //还是之前返回 当前客户端版本的情况。
					LatestTip(toast);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			LatestTip(toast);
		}

	}


	/**
	 * Callers pass false to check without showing the toast when no newer package is found.
	 */
	public void LatestTip(boolean Latest) {
		if (Latest) {
			WinToast.show(context, "已经是最新版本");
		}
	}

}
