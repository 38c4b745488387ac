/*
 * Keeps one process-wide set of share content, filled through setters and then handed by share()
 * to a OnekeyShare dialog, with a cover image first written as a PNG to the share cache directory.
 * Results from the dialog arrive at one internal listener, which folds them into four outcomes and
 * passes each one to every registered listener that is still reachable. Content, context and
 * listeners are shared state across all callers of getInstance(). clear() wipes content and
 * context but leaves listeners and the silent flag alone.
 */
package net.zenvotro.sharedsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.sharedsdk.onekeyshare.OnekeyShare;
import net.zenvotro.winbase.libadapter.winsharesdk.Image;
import net.zenvotro.winbase.libadapter.winsharesdk.WinShareResultListener;
import net.zenvotro.winbase.msg.MsgConstant;

/**
 * 执行分享的唯一入口
 */

public class ShareEntrance {
	/**
	 * Rewritten on every initImagePath call with the path of the cached PNG, or set to null if
	 * writing it threw; being static, it always holds the outcome of the latest share().
	 */
	public static String IMAGE;
	public static String IMAGE_URL;
	private static final String FILE_NAME = "share.png";

	// 分享文本
	private String mShareTxt;
	// 朋友圈文本
	private String mWechatMomentsText;
	// 朋友圈标题
	private String mWechatMomentsTitle;
	/**
	 * share() uses only the bitmap of the first element; the rest are ignored.
	 */
	private ArrayList<Image> mShareImgs;
	private String mImagePath;
	private String mImageUrl;
	private String mPlatform;
	private String mUrl;
	private String mTitle;
	private String mTitleUrl;
	private String mNotification_content;
	/**
	 * Zero means unset, and share() then uses the launcher icon for the notification.
	 */
	private int mNotification_img = 0;
	private String mFilePath;
	private WinShareResultListener mOneKeyShareListener;
	private static ShareEntrance mShareEntrance;
	private Context mContext;

	private boolean mSilent = false;
	/**
	 * When true, share() passes neither mImagePath nor mImageUrl to OnekeyShare.
	 */
	private boolean mCaptureView = false;
	/**
	 * Held weakly so registering does not keep a listener alive; entries whose listener was
	 * collected stay in the list and are skipped when notifying.
	 */
	private List<WeakReference<WinShareResultListener>> mWeakListenerList = new ArrayList<WeakReference<WinShareResultListener>>();

	private ShareEntrance() {
		// Results SHARE_SUCCESS, FINISH_SHARE_ACTIVITY_BY_CANCEL and WECHAT_UNINSTALL pass through
		// unchanged, and any other value is reported as SHARE_FAILED, so listeners only ever see
		// these four.
		mOneKeyShareListener = new WinShareResultListener() {

			@Override
			public void onResults(String shareWay, MsgConstant results) {
				switch (results) {
				case SHARE_SUCCESS:
					notifyResultListener(shareWay, MsgConstant.SHARE_SUCCESS);
					break;
				case FINISH_SHARE_ACTIVITY_BY_CANCEL:
					notifyResultListener(shareWay,
							MsgConstant.FINISH_SHARE_ACTIVITY_BY_CANCEL);
					break;
				case WECHAT_UNINSTALL:
					notifyResultListener(shareWay,
							MsgConstant.WECHAT_UNINSTALL);
					break;
				default:
					notifyResultListener(shareWay, MsgConstant.SHARE_FAILED);
					break;
				}
			}
		};
	}

	/**
	 * Synchronized so two threads calling this for the first time still share one instance.
	 */
	public static synchronized ShareEntrance getInstance() {
		// 首次新建一个对象
		if (mShareEntrance == null) {
			mShareEntrance = new ShareEntrance();
		}
		return mShareEntrance;
	}

	/**
	 * Needs setContext first, and again after every clear(), because mContext is dereferenced
	 * below. silent: share without the result tips.
	 */
	public void share(boolean silent) {
		mSilent = silent;
		// Either branch writes a bitmap to the cache file, but the resulting path goes to the
		// static IMAGE and not to mImagePath, which is what OnekeyShare receives below.
		if (null != mShareImgs && mShareImgs.size() > 0) {
			Image shareImg = mShareImgs.get(0);
			initImagePath(shareImg.getImage());
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
			initImagePath(bitmap);
		}

		OnekeyShare oks = new OnekeyShare();

		oks.setShareLisener(mOneKeyShareListener);
		// Each argument falls back on its own, e.g. an image id of 0 with content "Done" gives the
		// launcher icon with "Done".
		oks.setNotification(mNotification_img != 0 ? mNotification_img : R.drawable.ic_launcher, 
				!TextUtils.isEmpty(mNotification_content) ? mNotification_content : mContext.getString(R.string.winshare_app_name));
		// title标题，微信、QQ（新浪微博不需要标题）
		if (!TextUtils.isEmpty(mTitle)) {
			oks.setTitle(mTitle);
		}
		// titleUrl QQ（新浪微博不需要）
		if (!TextUtils.isEmpty(mTitleUrl)) {
			oks.setTitleUrl(mTitleUrl);
		}
		// 分享文本
		if (!TextUtils.isEmpty(mShareTxt)) {
			
			oks.setText(mShareTxt);
		}
		
		// 定义微信朋友圈分享title
		if (!TextUtils.isEmpty(mWechatMomentsTitle)) {
			oks.setWechatMomentsTitle(mWechatMomentsTitle);
		}
		
		// 定义微信朋友圈分享文本
		if (!TextUtils.isEmpty(mWechatMomentsText)) {
			oks.setWechatMomentsText(mWechatMomentsText);
		}
		
		if (!mCaptureView) {
			if (!TextUtils.isEmpty(mImagePath)) {
				oks.setImagePath(mImagePath);// 确保SDcard下面存在此张图片
			}

			if (!TextUtils.isEmpty(mImageUrl)) {
				oks.setImageUrl(mImageUrl);
			}
		}

		if (!TextUtils.isEmpty(mFilePath)) {
			oks.setFilePath(mFilePath);
		}

		// 评论分享界面的评论
		oks.setComment(mContext.getString(R.string.share));

		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(mContext.getString(R.string.winshare_app_name));

		// 分享链接
		if (!TextUtils.isEmpty(mUrl)) {
			oks.setUrl(mUrl);
		}
		
		oks.setSilent(mSilent);
		
		if (mPlatform != null) {
			oks.setPlatform(mPlatform);
		}

		oks.setDialogMode();

		oks.disableSSOWhenAuthorize();

		// 启动分享GUI
		oks.show(mContext);
	}

	private void initImagePath(Bitmap res) {
		try {
			// The file name is fixed, so each share overwrites the same cache file rather than
			// adding a new one.
			String savePath = cn.sharesdk.framework.utils.R.getCachePath(mContext, null);
			IMAGE = savePath + FILE_NAME;
			File filePic = new File(IMAGE);
			if (!filePic.exists()) {
				filePic.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(filePic);
			// PNG is lossless, so Android ignores the quality argument of 100 here.
			res.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Throwable t) {
			// Any Throwable, including a null bitmap reaching compress, lands here; share() still
			// goes on to open the dialog.
			t.printStackTrace();
			IMAGE = null;
		}
	}  

	/**
	 * Because setShareImgs stores the caller's list itself, clearing it here also empties that
	 * list for the caller.
	 */
	public void clear() {
		mShareTxt = null;
		mWechatMomentsText = null;
		mWechatMomentsTitle = null;
		if (mShareImgs != null) {
			mShareImgs.clear();
		}
		mImagePath = null;
		mImageUrl = null;
		mUrl = null;
		mPlatform = null;
		mTitle = null;
		mTitleUrl = null;
		mContext = null;
		mFilePath = null;
		mNotification_content = null;
		mNotification_img = 0;
	}

	/**
	 * The internal listener is only built in the constructor, which runs once, so after this call
	 * share() hands null to setShareLisener.
	 */
	public void clearListener() {
		if (mOneKeyShareListener != null) {
			mOneKeyShareListener = null;
		}
	}

	/**
	 * 注册结果监听
	 * 
	 * @param listener
	 */
	public void addListener(WinShareResultListener listener) {
		// Matching is by identity, so registering the same listener twice keeps one entry.
		if (!containsResultListener(listener)) {
			mWeakListenerList.add(new WeakReference<WinShareResultListener>(
					listener));
		}
	}

	/**
	 * 移除结果监听者
	 * 
	 * @param listener
	 */
	public void removeListener(WinShareResultListener listener) {
		WeakReference<WinShareResultListener> weakListener = null;
		// The loop keeps the last matching entry, so at most one entry is removed per call.
		for (int i = 0; i < mWeakListenerList.size(); i++) {
			if (mWeakListenerList.get(i).get() == listener) {
				weakListener = mWeakListenerList.get(i);
			}
		}
		if (weakListener != null) {
			mWeakListenerList.remove(weakListener);
		}
	}

	/**
	 * 通知监听者
	 * 
	 * @param shareWay
	 */
	public void notifyResultListener(String shareWay, MsgConstant results) {
		synchronized (mWeakListenerList) {
			// Listeners are called in registration order on the thread that delivered the result.
			for (int i = 0; i < mWeakListenerList.size(); i++) {
				WinShareResultListener listener = mWeakListenerList.get(i)
						.get();
				if (listener != null) {
					listener.onResults(shareWay, results);
				}
			}
		}
	}

	/**
	 * 是否已经包含此监听者
	 * 
	 * @param listener
	 * @return
	 */
	private boolean containsResultListener(WinShareResultListener listener) {
		for (int i = 0; i < mWeakListenerList.size(); i++) {
			if (mWeakListenerList.get(i).get() == listener) {
				return true;
			}
		}
		return false;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setShareTxt(String shareTxt) {
		mShareTxt = shareTxt;
	}
	
	/**
	 * 设置朋友圈文本
	 * @param mWechatMomentsText
	 */
	public void setWechatMomentsText(String mWechatMomentsText) {
		this.mWechatMomentsText = mWechatMomentsText;
	}

	/**
	 * 设置朋友圈标题
	 * @param mWechatMomentsTitle
	 */
	public void setWechatMomentsTitle(String mWechatMomentsTitle) {
		this.mWechatMomentsTitle = mWechatMomentsTitle;
	}

	public void setShareImgs(ArrayList<Image> shareImgs) {
		mShareImgs = shareImgs;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
		mTitleUrl = titleUrl;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public void setNotification_content(String notification_content) {
		mNotification_content = notification_content;
	}

	public void setNotification_img(int notification_img) {
		mNotification_img = notification_img;
	}
}
