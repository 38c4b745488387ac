/*
 * Collects share fields into one parameter map. show then either shares straight to the named
 * platform, or lists every platform ShareSDK knows in a dialog and shares to the one picked. This
 * object is set as each platform's action listener. Every outcome, including a dialog dismissed
 * before a choice, goes through report, which posts to the main thread to show an optional toast
 * and call the result listener. show must run before any result arrives, because it stores the
 * Context the toast uses.
 */
package net.zenvotro.sharedsdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import net.zenvotro.winbase.libadapter.winsharesdk.WinShareResultListener;
import net.zenvotro.winbase.msg.MsgConstant;

/**
 * 一键分享: ShareSDK's share module, kept in the app. It collects what to share, lets the user
 * pick a platform in a dialog (or shares straight to the platform set) and reports the platform's
 * answer to the listener on the main thread.
 */
public class OnekeyShare implements PlatformActionListener {
	/**
	 * Keys are the field names Platform.ShareParams reads. The map is read at share time, so
	 * setters must be called before show or before the dialog choice.
	 */
	private final HashMap<String, Object> mParams = new HashMap<String, Object>();
	/**
	 * Bound to the main looper, so report's toast and listener run on the main thread on whichever
	 * thread a callback arrives.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private WinShareResultListener mListener;
	private Context mContext;
	private String mPlatform;
	private boolean mSilent;
	private boolean mDialogMode;
	private boolean mDisableSSO;

	public void setShareLisener(WinShareResultListener listener) {
		mListener = listener;
	}

	public void setNotification(int icon, String title) {
		mParams.put("notificationIcon", icon);
		mParams.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	public void setWechatMomentsTitle(String title) {
		mParams.put("wechatMomentsTitle", title);
	}

	public void setWechatMomentsText(String text) {
		mParams.put("wechatMomentsText", text);
	}

	public void setImagePath(String imagePath) {
		mParams.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		mParams.put("imageUrl", imageUrl);
	}

	public void setFilePath(String filePath) {
		mParams.put("filePath", filePath);
	}

	public void setComment(String comment) {
		mParams.put("comment", comment);
	}

	public void setSite(String site) {
		mParams.put("site", site);
	}

	public void setUrl(String url) {
		mParams.put("url", url);
	}

	/** 静默分享: no toast tells the result. */
	public void setSilent(boolean silent) {
		mSilent = silent;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	/** The platforms are offered in a dialog (else in a full-screen list). */
	public void setDialogMode() {
		mDialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		mDisableSSO = true;
	}

	public void show(Context context) {
		mContext = context;
		ShareSDK.initSDK(context);
		// A set platform name skips the dialog. An unknown name gives null from getPlatform, which
		// share reports as a failure under that name.
		if (mPlatform != null) {
			share(ShareSDK.getPlatform(context, mPlatform));
			return;
		}
		final Platform[] platforms = ShareSDK.getPlatformList(context);
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].getName();
		}
		// Without dialog mode, the builder uses a full-screen light theme for the platform list.
		AlertDialog.Builder builder = mDialogMode ? new AlertDialog.Builder(context)
				: new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
		// The list's title is the comment field, which is null when setComment was not called.
		builder.setTitle((String) mParams.get("comment"))
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row index, and names was filled in the same order as
						// platforms, so this picks the tapped platform.
						share(platforms[which]);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Backing out of the list reports a cancel with no platform name.
						report(null, MsgConstant.FINISH_SHARE_ACTIVITY_BY_CANCEL, "分享已取消");
					}
				})
				.show();
	}

	private void share(Platform platform) {
		if (platform == null) {
			report(mPlatform, MsgConstant.SHARE_FAILED, "分享失败");
			return;
		}
		// Passes mDisableSSO, so a call to disableSSOWhenAuthorize turns off single sign-on during
		// authorisation.
		platform.SSOSetting(mDisableSSO);
		platform.setPlatformActionListener(this);
		// A new ShareParams is built from the map on each share, so later setter calls affect
		// later shares.
		platform.share(new Platform.ShareParams(mParams));
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		report(platform.getName(), MsgConstant.SHARE_SUCCESS, "分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		report(platform.getName(), MsgConstant.SHARE_FAILED, "分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		report(platform.getName(), MsgConstant.FINISH_SHARE_ACTIVITY_BY_CANCEL, "分享已取消");
	}

	private void report(final String platform, final MsgConstant result, final String tip) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Silent mode drops only the toast; the listener still receives the result.
				if (!mSilent) {
					Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
				}
				if (mListener != null) {
					mListener.onResults(platform, result);
				}
			}
		});
	}
}
