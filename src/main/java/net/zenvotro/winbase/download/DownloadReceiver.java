/*
 * Reacts to connectivity changes, timed pause and resume requests, the init-done broadcast and box
 * status broadcasts by driving the shared DownloadManager and starting the box and prebuilt
 * download services. Init-done stores the current app version under "init_done". Wifi and
 * box-status events start the box service only while that stored version matches the running
 * version, so box downloads wait until initialisation has finished for this version. Any exception
 * in handling is caught and logged.
 */
package net.zenvotro.winbase.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 
 * External broadcast receiver, make sure you modify this file meticulously.
 * 
 */
public class DownloadReceiver extends BroadcastReceiver {

	private static final String TAG = DownloadReceiver.class.getSimpleName();

	private void fireBoxDownloadService(Context context) {

		// The static refresh flag is set before the service starts, so the service sees it when it
		// runs.
		BoxConstants.sRefresh11398 = true;

		Intent dbintent = new Intent(context, DownloadBoxService.class);

		context.startService(dbintent);
	}

	private void firePreBuildService(Context context) {

		Intent pbIntent = new Intent(context, DownloadPrebuildService.class);
		context.startService(pbIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		WinLog.D(TAG, "received action:" + action);

		try {

			DownloadManager dm = DownloadManager
					.getDownLoadManager(context.getApplicationContext());

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

				WinLog.D(TAG, "received connection action: " + action);

				// just for test, to dump the current maintained tasks
				List<DownloadRequest> lists = dm.getAllDownloadRequest();

				if (lists.size() > 0) {
					for (DownloadRequest r : lists) {
						WinLog.D(TAG, "current maintained request: " + r.toString());
					}
				}

				// The network that has changed.
				NetworkInfo extraInfo = (NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				if (extraInfo != null) {

					WinLog.D(TAG, "changed network:" + extraInfo.toString());
				}

				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo info = cm.getActiveNetworkInfo();

				if (info == null) {
					WinLog.D(TAG, "no active network...");

				} else {

					WinLog.D(TAG, "active network:" + info.toString());

					// Thumbnail downloads restart whenever any network becomes active, before the
					// type-specific handling.
					dm.restartAllThumbnailsDownload();

					int networkType = info.getType();

					switch (networkType) {

						case ConnectivityManager.TYPE_WIFI:
							// On wifi both task groups (1 and 0) start. Mobile stops group 1 and
							// starts group 0. Ethernet starts every task.
							dm.startWifiDownloadTasks(1);

							dm.startWifiDownloadTasks(0);

							String initDoneVersion = WinBaseShared.getShared(
									context, "init_done");
							if (UtilsApplication.getApplicationVersion(
									context).equals(initDoneVersion)) {
							fireBoxDownloadService(context);
						}

							break;
						case ConnectivityManager.TYPE_MOBILE:
							TelephonyManager tm =
									(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							if (true == UtilsNetwork.is3GNetwork(tm.getNetworkType()))
									{
							}

							dm.stopWifiDownloadTasks(1);

							dm.startWifiDownloadTasks(0);
							break;

						case ConnectivityManager.TYPE_ETHERNET:
							dm.startAllDownloadTasks(false);
							break;
						default:
							break;
					}
				}

			} else if ("android.net.wifi.PICK_WIFI_NETWORK".equals(action)) {

				WinLog.D(TAG, "The user has pick a wifi pot to connect.");

			} else if (DownloadConstants.getTimeDownloadAction().equals(action)) {
				// "extra_enable" defaults to false, so a timed broadcast without it pauses the
				// request found for "extra_download_url". Broadcasts without a URL do nothing.
				boolean enable = intent.getBooleanExtra("extra_enable", false);
				String url =
						intent.getStringExtra("extra_download_url");

				if (url != null) {
					DownloadRequest request =
							dm.getDownloadRequestByUrl(url);

					if (true == enable) {
						// resume it
						dm.startDownloadRequest(request, false);

					} else {
						// just pause it...
						dm.stopDownloadRequest(request);
					}
				}

			} else if (WinBaseConstant.getInitDoneAction().equals(action)) {

				WinLog.t();

				// Records the version whose initialisation has completed. This is the value the
				// wifi and box-status branches compare against.
				WinBaseShared.setShared(context, "init_done",
						UtilsApplication.getApplicationVersion(context));

				fireBoxDownloadService(context);

				firePreBuildService(context);

				WinLog.t();

			} else if (action.equals(BoxConstants.getActionBoxStatus())) {

				// The status extra defaults to 1, so the box service starts only for an explicit
				// status 0, and only after init is done for this version.
				int status = intent.getIntExtra(BoxConstants.EXTRA_STATUS,
						1);
				if (status == 0) {
					String initDoneVersion = WinBaseShared.getShared(context,
							"init_done");
					if (UtilsApplication.getApplicationVersion(context).equals(
							initDoneVersion)) {
						fireBoxDownloadService(context);
					}
				}
			}

		} catch (Exception e) {

			WinLog.e(TAG, e.getMessage());

		}
	}
}
