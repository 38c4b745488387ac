/*
 * Handles download-finished broadcasts. It finds the download's record by URL, reads the record's
 * resource tag, and unpacks zip files into the image folder for the current location. After
 * unpacking, it sends the resource-download broadcast so other receivers can reload.
 */
package poly.net.zenvotro.wincrm.project.lining.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.parser.model.DownloadItemModel;

import poly.net.zenvotro.wincrm.WinResConstant;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.util.FileUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class DownloadFinishedReceiver extends BroadcastReceiver {


	private static final String TAG = DownloadFinishedReceiver.class.getSimpleName();
	private String mPath;
	private String mResTag;
	private String mDownloadURL;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "received action:" + intent.getAction());
		// Broadcasts with other actions are logged and otherwise ignored.
		if(DownloadConstants.getDownloadFinishedAction().equals(intent.getAction())) {

			mPath = intent.getExtras().getString("path");
			mDownloadURL = intent.getExtras().getString("url");
			DownloadDBOperator operator = DownloadDBOperator.getDownloadDBOperator(context);
			Cursor cursor = operator.getDownloadItem(mDownloadURL);
			// Only the first row for the URL is used. The cursor is closed at the end whether or
			// not a row was found.
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				DownloadRequest request = operator.mappingToRequest(cursor);
				if(request != null){
					DownloadItemModel model = request.getModel();
					if (model!=null) {
						mResTag = model.mTag;
					}
				}
				// Unpacking needs both a tag and a path ending in .zip; otherwise nothing is
				// extracted and no broadcast is sent.
				if(mResTag != null && mPath.endsWith(".zip")){
					// cst_398_billboard|cst_398_promotion
					String[] tags = mResTag.split("\\|");
					// 下载完成就解压
					try {
						// The pictures go where the screens read them: the current cinema's folder
						// (Result639, InstructionActivity), else "all" (PushImageLoader's fallback).
						String poi = LocationHelper.getPOI(context);
						String dstDir = WinResConstant.DEFAULT_IMAGE_DIR
								+ (Util.isEmpty(poi) ? WinResConstant.POI_ALL : poi) + File.separator;
						// split takes a regex, so the pipe is escaped. Each part has its cst_398_
						// prefix removed, and empty parts, such as the one in a||b, are skipped.
						for(String tag : tags){
							tag = tag.replaceAll("cst_398_", "");
							if(Util.isEmpty(tag)){
								continue;
							}
							// Example: cst_398_billboard|cst_398_news first deletes the billboard
							// files in dstDir and unzips fresh ones, then only creates a news
							// folder.
							if(tag.equals("billboard") || tag.equals("promotion")){
								FileUtil.deleteFiles(dstDir, tag);
								FileUtil.unZipFiles(mPath, dstDir, tag);
							} else {
								File pathFile = new File(dstDir + tag + File.separator);
								if(!pathFile.exists()){
									pathFile.mkdirs();
								}
							}
						}
						// 广播更新kv
						Intent intentRes = new Intent();
						// Sent only when every tag was handled without an IOException; an
						// IOException skips it.
						intentRes.setAction(DownloadConstants.getResourceDownloadAction());
						context.sendBroadcast(intentRes);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if(cursor != null){
				cursor.close();
			}
		}
	}
}
