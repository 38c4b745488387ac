/*
 * Runs a member-card OAuth2 sign-in inside a WebView and turns the access token it yields into
 * card details. onCreate builds the authorize URL and sets up a WebView client that keeps
 * authorize-server and callback pages in the view, sends other links to outside apps, and fills
 * the card and password fields after each authorize page loads. onResume starts the first load,
 * adding the POI as state and the matching cinema id. The page then calls onAuthorized through the
 * oauthObj bridge. The token goes to request634, and callback634 stores it with the card number,
 * then either opens MemberInfoActivity or returns RESULT_OK.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result634;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

/**
 * Loads the OAuth2 authorize page in a WebView, pre-fills the card number and
 * password, and receives the access token through the onAuthorized JavaScript
 * callback.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MemberOAuth2Activity extends WinStatBaseActivity {
	private static final String TAG = MemberOAuth2Activity.class.getSimpleName();
	
	private WebView contentWebView = null;
	private String oatUrl = "";
	/**
	 * Static, so it is shared by every instance and holds the value read by the latest onCreate.
	 */
	private static boolean showMemberInfo = false;
	private static boolean showQykInfo = false;
	
	public static final String SHOW_MEMBERINFO = "show_memberinfo";
	public static final String SHOW_QYKINFO = "show_qykinfo";

	private Intent memberIntent;
	private String mCardNum;
	private String mCardPwd;
	private ProgressDialog dlgMemberInfo;
	private String mToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that any finish without a later setResult, such as the back button or a
		// failed lookup, reports cancellation to the caller.
		setResult(RESULT_CANCELED);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_bind_oauth_layout);
		// Only the base part of the URL is built here; startAuthorization appends state and
		// cinema_id later.
		oatUrl = getResources().getString(R.string.oauth2_addr)
				+ "/oauth2/authorize?format=json&client_id="
				+ "10085" + "&redirect_uri="
				+ getResources().getString(R.string.oauth2_callback_addr)
				+ "&response_type=code";

		memberIntent = getIntent();
		if (memberIntent != null) {
			showMemberInfo = memberIntent.getBooleanExtra(SHOW_MEMBERINFO, false);
			mCardNum = memberIntent.getStringExtra("member_num");
			mCardPwd = memberIntent.getStringExtra("member_pwd");
		}

		// Empty defaults keep jsEscape from being called on null, since String.replace on null
		// would throw.
		if (TextUtils.isEmpty(mCardNum)) {
			mCardNum = "";
		}
		if (TextUtils.isEmpty(mCardPwd)) {
			mCardPwd = "";
		}
		
		initTitleBar();
		
		contentWebView = (WebView) findViewById(R.id.web_show);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.addJavascriptInterface(this, "oauthObj");
		contentWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// only the authorize server's pages and its callback load here, beside the bridge
				if (isAuthorizeHost(url) || url.startsWith(getResources().getString(R.string.oauth2_callback_addr))) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true for every URL stops the WebView's own navigation, so allowed
				// pages load only through the explicit loadUrl above.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				if (isAuthorizeHost(url)) {
					// The values are escaped so a quote in the number or password cannot end the
					// JavaScript string literal early.
					view.loadUrl("javascript:document.getElementById('card').value='" + jsEscape(mCardNum) + "';");
					view.loadUrl("javascript:document.getElementById('password').value='" + jsEscape(mCardPwd) + "';");
				}
				contentWebView.requestFocus();
				super.onPageFinished(view, url);
			}
		});
		
		this.setPageId("1007");
	}

	// 判断页面是否来自授权服务器
	private boolean isAuthorizeHost(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(getResources().getString(R.string.oauth2_addr));
		Uri page = Uri.parse(url);
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getPort() == page.getPort();
	}

	// 转义单引号字符串中的反斜杠和单引号
	private static String jsEscape(String value) {
		// Backslashes are doubled before quotes are escaped; in the reverse order, the backslash
		// added for a quote would be doubled again. Example: a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	protected void onResume(){
		super.onResume();
		// once only: a reload would drop what the user typed, and the url would grow each time
		if (contentWebView.getUrl() == null) {
			startAuthorization();
		}
	}

	private void initTitleBar(){
		TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
		titlebarview.setTitle("会员/影迷卡授权");	
		titlebarview.setViceTitleVisible();
		titlebarview.setViceTitle(CinemaManager.getInstance().getCinemaName(this));
		titlebarview.SetBackBtnVisiable(View.VISIBLE);
		titlebarview.setBackRes(R.drawable.arrow_left_white);

		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		};
		// Back closes the screen without setting a result, so the caller sees RESULT_CANCELED.
		titlebarview.setBackListener(listener);
	}
	
	private void startAuthorization() {
		String poi = LocationHelper.getPOI(this);
		Cinema cinema = CinemaManager.getInstance().getCinema(poi);
		String cinemaId = "";
		// If no cinema matches the POI, cinema_id is sent empty, e.g.
		// "...&state=<poi>&cinema_id=".
		if (cinema != null) {
			cinemaId = cinema.cinemaId;
		}
		oatUrl = oatUrl + "&state=" + LocationHelper.getPOI(this) + "&cinema_id=" + cinemaId;
		
		Log.i(TAG, oatUrl);
		contentWebView.loadUrl(oatUrl);
		Log.i(TAG, "Start authorization: " + oatUrl);
	}
	
	@JavascriptInterface
	public void onAuthorized (boolean result, String cred) {
		Log.i(TAG, "onAuthorized: " + result);
		// result is only logged; the token alone decides whether to continue. A missing
		// access_token key throws JSONException, which is printed, and the page stays open.
		if (!TextUtils.isEmpty(cred)) {
			try {
				JSONObject credJson = new JSONObject(cred);
				mToken = credJson.getString("access_token");
				if (!Util.isEmpty(mToken)) {
					// the bridge calls in on its own thread; the dialog needs the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProgressDlg();
							RequestHelper.request634(callback634, mToken);
						}
					});
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
    RequestHelper.OnResult callback634 = new RequestHelper.OnResult() {
		
		@Override
		public void onResult(int result, Object obj) {
			Result634 resultObj = (Result634) obj;
			cancelProgressDlg();
			// On success the token is saved against the returned card number before the screen
			// closes, and is_card carries canbuywithonlinepay.
			if (resultObj.success) {
				MemberPersist.saveAccessTokenWithCardNO(mToken, resultObj.cardNo);
				
				Intent intent = new Intent();
				intent.putExtra("member_num", resultObj.cardNo);
				intent.putExtra("is_card", resultObj.canbuywithonlinepay);
				if (showMemberInfo) {
					intent.setClass(MemberOAuth2Activity.this, MemberInfoActivity.class);
					startActivity(intent);
				} else {
					setResult(RESULT_OK, intent);
				}
				finish();
			} else {
				// Failure finishes without setResult, so the RESULT_CANCELED set in onCreate is
				// returned.
				Toast.makeText(MemberOAuth2Activity.this, "获取会员卡信息失败！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	
	private void showProgressDlg() {
		dlgMemberInfo = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it while request634 is pending; only
		// cancelProgressDlg closes it.
		dlgMemberInfo.setCancelable(false);
		dlgMemberInfo.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		dlgMemberInfo.setMessage("正在获取会员卡信息...，请稍候");
		dlgMemberInfo.show();
	}

	private void cancelProgressDlg() {
		if (dlgMemberInfo != null) {
			dlgMemberInfo.cancel();
			// Clearing the field makes a second call a no-op.
			dlgMemberInfo = null;
		}
	}
	
}
