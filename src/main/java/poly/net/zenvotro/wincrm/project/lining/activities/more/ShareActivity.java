/*
 * Turns the device into an open Wi‑Fi hotspot and serves this app's installed package, an iOS
 * package with its icon and generated manifest, and a directory of pages over an HTTP server, so
 * nearby phones can install it from a URL or QR code. onResume shows a progress dialog and starts
 * run() on a new thread, which prepares a Looper, asks WifiApAdmin to start the hotspot and posts
 * MSG_4_CREATE_SUC to dismiss the dialog. When WifiApAdmin reports success, onWifiAPCreated builds
 * the URLs, registers file and directory mappings, starts the server and renders the QR bitmap.
 * The share button shows that bitmap only once it exists, and onDestroy closes the hotspot, stops
 * the server and turns Wi‑Fi back on.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winscanner.utils.QRCodeHelper;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.more.share.Dip2PixUtils;
import poly.net.zenvotro.wincrm.project.lining.activities.more.share.FileShareHttpServer;
import poly.net.zenvotro.wincrm.project.lining.activities.more.share.WifiApAdmin;

/**
 * Acts as its own Runnable for the hotspot thread and as the click listener for both buttons.
 */
public class ShareActivity extends WinStatBaseActivity implements Runnable, View.OnClickListener {

	private String mTitle;
	private Button ibt_share;
	private Button ibt_send;
	private LinearLayout share_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		
		setContentView(R.layout.share_layout);
		// The caller supplies the title bar text through the "title_name" extra.
		mTitle = getIntent().getStringExtra("title_name");
		initTitleBar();
		initViews();
	}

	@Override
	public void onResume() {
		// A new dialog is made on every resume because a new hotspot thread is started each time;
		// onPause quits the previous thread's Looper.
		mPgd = new ProgressDialog(mContext);
		mPgd.setMessage("正在创建热点，请稍等");
		mPgd.show();
		
		// run() executes on this new thread, so hotspot creation never happens on the UI thread.
		new Thread(this).start();
		super.onResume();
		
	}

	/**
	 * 创建WIFI热点
	 */
	private void createInviteWifiAp(){
		String ssid = INVITE_WINSHARE_WIFI_AP_NAME;

		WifiApAdmin mWifiApAdmin = new WifiApAdmin(mContext) {
			@Override
			public void notifyApCreateSuccess() {
				// Server setup and QR generation happen only here, so Url, mAUrl and the bitmap
				// stay unset until the hotspot reports success.
				onWifiAPCreated();
			}

			@Override
			public void notifyApCreateFailed() {
				
			}
		};
		// An empty password with WifiType.NONE requests a hotspot without a key, named
		// INVITE_WINSHARE_WIFI_AP_NAME.
		mWifiApAdmin.startWifiAp(ssid, "", WifiApAdmin.WifiType.NONE);
	}

	/**
	 * Static, so it is shared by every instance; onClick checks it for null before showing it.
	 */
	private static Bitmap mcodeBitmap;
	private void initViews() {
		ibt_share = (Button) findViewById(R.id.ibt_commit);
		ibt_send = (Button) findViewById(R.id.ibt_send);
		share_layout = (LinearLayout) findViewById(R.id.layout_share);
		ibt_share.setOnClickListener(this);
		ibt_send.setOnClickListener(this);
		mQrCodeView = (ImageView) findViewById(R.id.invite_by_wifi_qrcode);
		mQrCodeAddress = (TextView) findViewById(R.id.share_address);
	}

	private void initTitleBar() {
		TitleBarView titlebarview = (TitleBarView) this.findViewById(R.id.title_bar);
		titlebarview.setTitle(mTitle);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		titlebarview.SetBackBtnVisiable(View.VISIBLE);
		titlebarview.setBackRes(R.drawable.arrow_left_white);
		titlebarview.setBackListener(listener);
	}

	private static String mAUrl;
	private static String Url;
	private FileShareHttpServer mServer;
	private static TextView mQrCodeAddress;
	private static ImageView mQrCodeView;
	private static ProgressDialog mPgd;
	/**
	 * Written by the worker thread in run() and read on the main thread in onPause, hence
	 * volatile; null until run() has prepared its Looper.
	 */
	private volatile Looper mWorkLooper;
	
	/**
	 * Only MSG_4_CREATE_SUC has an effect, dismissing the dialog shown in onResume;
	 * MSG_4_CREATE_FAIL and other codes are ignored.
	 */
	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_4_CREATE_SUC:
				mPgd.dismiss();
				break;
			case MSG_4_CREATE_FAIL:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Paths registered on the server in onWifiAPCreated; host and port are prefixed to each one to
	 * form the full download URLs.
	 */
	private static final String APP_WINSHARE_ANDROID_HTTP_URI = "/a/poly2.apk";
	private static final String APP_WINSHARE_IOS_PLIST_URI = "/ios/winshare2.plist";
	private static final String APP_WINSHARE_IOS_ICON_HTTP_URI = "/ios/winshare57x57icon.png";
	private static final String APP_WINSHARE_IOS_IPA_HTTP_URI = "/ios/winshare2.ipa";
	private static final String APP_WINSHARE_APP_URI = "/app";

	private static final String INVITE_WINSHARE_WIFI_AP_NAME = "POLY_SHARE";

	/**
	 * Used both to bind the server and to build every URL, so the links always point at the
	 * listening port.
	 */
	private static final int APP_WINSHARE_HTTP_PORT = 17780;
	private static final int MSG_4_CREATE_SUC = 101;
	private static final int MSG_4_CREATE_FAIL = 102;

	public static final String WEIXIN = "poly/weixin";
	public static final String IOS = "ios";
	private Activity mContext;

	private void onWifiAPCreated() {
		// The same fixed address binds the server and starts every URL below, so the two always
		// agree.
		String hotIp = "192.168.43.1";
		Url = "http://" + hotIp + ":" + APP_WINSHARE_HTTP_PORT + APP_WINSHARE_APP_URI;
		mServer = new FileShareHttpServer(hotIp, APP_WINSHARE_HTTP_PORT);
		
		// The file served at /a/poly2.apk is the installed package's own file from
		// getPackageCodePath().
		mServer.addFileUriMapping(APP_WINSHARE_ANDROID_HTTP_URI, mContext.getPackageCodePath());
		
		mAUrl = "http://" + hotIp + ":" + APP_WINSHARE_HTTP_PORT + APP_WINSHARE_ANDROID_HTTP_URI;
		// The QR code encodes Url, not the APK link, and is 150 dp square converted to pixels for
		// this screen.
		mcodeBitmap = QRCodeHelper.createQRBitmap(Url,
				Dip2PixUtils.dip2pix(150.0f, mContext),
				Dip2PixUtils.dip2pix(150.0f, mContext), 0, 0);

		String iconPath = getIOSIconPath();
		String appPath = getIOSIpaPath();
		String iplistUrl = "";
		// iOS mappings are added only when the .ipa asset was copied; getIOSIpaPath returns null
		// when the asset cannot be opened or written.
		if(appPath!=null && !appPath.equals("")){
			String iconUrl = "http://" + hotIp + ":" + APP_WINSHARE_HTTP_PORT
					+ APP_WINSHARE_IOS_ICON_HTTP_URI;
			String appUrl = "http://" + hotIp + ":" + APP_WINSHARE_HTTP_PORT
					+ APP_WINSHARE_IOS_IPA_HTTP_URI;
			mServer.addFileUriMapping(APP_WINSHARE_IOS_ICON_HTTP_URI, iconPath);
			mServer.addFileUriMapping(APP_WINSHARE_IOS_IPA_HTTP_URI, appPath);
			
			String version = "2.0.5";
			// The manifest embeds the icon and ipa URLs, so it can only be generated after both
			// are built.
			String iosPlistPath = getIOSPlistPath(iconUrl, appUrl, version);
			iplistUrl = "http://" + hotIp + ":" + APP_WINSHARE_HTTP_PORT
					+ APP_WINSHARE_IOS_PLIST_URI;
			mServer.addFileUriMapping(APP_WINSHARE_IOS_PLIST_URI, iosPlistPath);
		}
		
		// iplistUrl stays empty when no iOS package is available, so the server gets an empty iOS
		// link in that case.
		mServer.setAppDownloadUrl(APP_WINSHARE_APP_URI, mAUrl, iplistUrl);
		
		String path3 = null;
		try {
			// If start() throws, the /app directory mapping and the redirect content are skipped,
			// since they follow it in the same try block.
			mServer.start();

			path3 = copyweixinFile();
			mServer.addDirUriMapping(APP_WINSHARE_APP_URI, path3);

			mServer.setMicroMessageRedirectContent(readAssetFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the bundled icon asset to <external storage>/ios/icon.png and returns that path, or
	 * null if the asset cannot be opened or copied.
	 */
	private String getIOSIconPath() {
		String file = "icon.png";
		String path = null;
		try {
			InputStream in = mContext.getAssets().open(file);
			path = copyFile(in, "ios", file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return path;
	}

	/**
	 * Same as getIOSIconPath but for the .ipa asset, giving <external storage>/ios/polysd.ipa or
	 * null.
	 */
	private String getIOSIpaPath() {
		String file = "polysd.ipa";
		String path = null;
		try {
			InputStream in = mContext.getAssets().open(file);
			path = copyFile(in, "ios", file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return path;
	}

	/**
	 * Fills the raw manifest template and writes it as UTF-8 to <external
	 * storage>/ios/winshare2.plist, returning that path, or an empty string on any IOException.
	 */
	private String getIOSPlistPath(String iconUrl, String ipaUrl, String version) {
		InputStream instream = null;
		InputStreamReader reader = null;
		String tofile = "";
		try {
			instream = mContext.getResources().openRawResource(
					R.raw.winshare2);
			reader = new InputStreamReader(instream);
			char[] target = new char[2048];
			// Only one read of at most 2048 chars is made, so the whole template must fit in this
			// buffer.
			int readed = reader.read(target);
			// Icon URL, ipa URL and version are passed in that order, so the template's format
			// specifiers must consume them in the same order.
			String iplist = String.format(new String(target, 0, readed),
					iconUrl, ipaUrl, version);

			String iosBasePath = Environment.getExternalStorageDirectory()
					.toString()
					+ File.separator
					+ IOS
					+ File.separator;
			File iosPath = new File(iosBasePath);
			if (!iosPath.exists()) {
				iosPath.mkdirs();
			}

			tofile = iosBasePath + "winshare2.plist";
			FileOutputStream ostream = new FileOutputStream(tofile);
			OutputStreamWriter writer = new OutputStreamWriter(ostream, "UTF-8");
			writer.write(iplist);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				instream.close();
			} catch (Exception e1) {
				e.printStackTrace();
			}
			try {
				reader.close();
			} catch (Exception e1) {
				e.printStackTrace();
			}
			tofile = "";
		}

		return tofile;
	}

	/**
	 * Copies the stream to <external storage>/<pkgname>/<filename>, creating nested directories
	 * such as "poly/weixin/images" as needed, and returns the full path, or null on IOException.
	 */
	public String copyFile(InputStream in, String pkgname, String filename) {
		String iosBasePath = Environment.getExternalStorageDirectory()
				.toString();
		iosBasePath = iosBasePath + File.separator + pkgname + File.separator;
		try {
			File iosPath = new File(iosBasePath);
			if (!iosPath.exists()) {
				iosPath.mkdirs();
			}

			String ret = iosBasePath + filename;
			File file = new File(ret);
			// An existing file is kept and the stream is left unread, so a changed asset is not
			// copied again once the file is present.
			if (!file.exists()) {
				FileOutputStream ostream = new FileOutputStream(ret);
				int len;
				byte[] buffer = new byte[1024];
				while ((len = in.read(buffer)) != -1) {
					ostream.write(buffer, 0, len);
				}
				in.close();
				ostream.close();

				return ret;
			} else {
				return ret;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Quitting the worker's Looper lets run() return from Looper.loop() so the thread ends;
		// the next onResume starts a fresh one.
		Looper looper = mWorkLooper;
		if (looper != null) {
			looper.quit();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Order here: force‑close the hotspot, stop the server if one was made, then re‑enable
		// Wi‑Fi.
		WifiApAdmin.closeWifiApForce(mContext);
		WifiManager mWifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// mServer is null when the hotspot never reported success, since only onWifiAPCreated
		// creates it.
		if (mServer != null) {
			mServer.stop();
		}
		mWifi.setWifiEnabled(true);
	}

	@Override
	public void run() {
		// The Looper must be prepared before createInviteWifiAp, and Looper.loop() keeps this
		// thread processing messages until onPause quits it.
		Looper.prepare();
		mWorkLooper = Looper.myLooper();
		createInviteWifiAp();
		// Sent as soon as createInviteWifiAp returns, without waiting for notifyApCreateSuccess.
		mHandler.sendEmptyMessage(MSG_4_CREATE_SUC);
		Looper.loop();
		
	}

	@Override
	public void onClick(View v) {
		if (v == ibt_share) {
			// Before onWifiAPCreated has set both Url and the bitmap, a tap on this button does
			// nothing.
			if(!TextUtils.isEmpty(Url)&&mcodeBitmap!=null){
				share_layout.setVisibility(View.VISIBLE);
				mQrCodeAddress.setText(Url);
				mQrCodeView.setImageBitmap(mcodeBitmap);
			}
		} else if (v == ibt_send) {
			Intent intent = new Intent();
			// "smsto:" with no number opens an SMS composer with an empty recipient and the body
			// from R.string.more_share.
			String info = "smsto:";

			Uri uri = Uri.parse(info);
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(uri);
			intent.putExtra("sms_body", getResources().getString(R.string.more_share));
			
			mContext.startActivity(intent);
		}

	}
	
	/**
	 * Reads weixin/install.html from the application's assets in 1024‑byte chunks decoded as UTF-8
	 * and returns it, or null on IOException.
	 */
	public String readAssetFile() {
		InputStream in = null;
		String s = null;
		try {
			in = WinCRMApp.getApplication().getAssets().open("weixin/install.html");
			s = "";
			int len = 0;
			byte[] buffer = new byte[1024];

			while ((len = in.read(buffer)) != -1) {
				s += new String(buffer, 0, len, "UTF-8");
			}

			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			s = null;
		}

		return s;
	}

	/**
	 * Copies two images into poly/weixin/images and the install page into poly/weixin on external
	 * storage, then returns the poly/weixin directory that onWifiAPCreated maps to /app; returns
	 * null if any asset cannot be opened.
	 */
	public String copyweixinFile() {
		InputStream in = null;
		try {
			in = mContext.getAssets().open("weixin/images/weixin_qrcode.jpg");
			copyFile(in, "poly/weixin/images", "weixin_qrcode.jpg");

			in = mContext.getAssets().open("weixin/images/weixin_tip.gif");
			copyFile(in, "poly/weixin/images", "weixin_tip.gif");

			in = mContext.getAssets().open("weixin/install.html");
			copyFile(in, "poly/weixin", "install.html");

			String path = Environment.getExternalStorageDirectory().toString()
					+ File.separator + WEIXIN;

			return path;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
