/*
 * Opens a feedback web page inside a WebView and passes context about the device and user as query
 * parameters: device IMEI, signed-in user id, group, platform and source strings, the current
 * point-of-interest id and a stored phone number. The base address comes from a string resource.
 * Every link followed inside the page loads in the same WebView. A title bar above it has a back
 * button that finishes the activity.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;

@SuppressLint("SetJavaScriptEnabled")
public class FeedbackActivity extends WinStatBaseActivity {
    private Activity mContext;
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.more_feedback_layout);
        initTitleBar();
        mTitle = getIntent().getStringExtra(MoreMainActivity.EXTRA_FRAGMENT_TITLE_NAME);

        // This call comes after mTitle is read from the intent, so it is the one that shows the
        // passed title.
        initTitleBar();
        initView();
    }

    private void initView() {
        WebView webview = (WebView)findViewById(R.id.webview);

        // Enable javascript
        webview.getSettings().setJavaScriptEnabled(true);
        webview.requestFocus();
        // 触摸焦点起作用
        webview.setFocusableInTouchMode(true);

        // 取出参数
        UserInfo user = UserPersist.getUser();
        // A missing user gives an empty user id, because appending a null String to the builder
        // would write the letters null into the query.
        String userId = user == null ? "" : user.getId();
        String grp = WinBase.getGroupString();
        String src = WinBase.getSrcString();
        String platform = WinBase.getPlatformString();

        HardwareInfo info = new HardwareInfo(mContext);
        String imei = info.getIMEI(mContext);
        String poi = LocationHelper.getPOI(mContext);
        // poi and tel are replaced by empty strings for the same reason, so that absent values
        // appear as empty parameters.
        if (poi == null) {
            poi = "";
        }
        String tel = OrderPersist.getPhoneNumber();
        if (tel == null) {
            tel = "";
        }
        
        // Values are appended as they are, without URL encoding. A guest with no location or phone
        // therefore gets base?imei=X&user=&grp=G&platform=P&src=S&poi=&tel= .
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.feedback_addr));
        sb.append("?imei=");
        sb.append(imei);
        sb.append("&user=");
        sb.append(userId);
        sb.append("&grp=");
        sb.append(grp);
        sb.append("&platform=");
        sb.append(platform);
        sb.append("&src=");
        sb.append(src);
        sb.append("&poi=");
        sb.append(poi);
        sb.append("&tel=");
        sb.append(tel);
        String url = sb.toString();
        // Loading the URL in the same view and returning true keeps navigation inside this WebView
        // instead of handing links to an external browser.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webview.loadUrl(url);
    }

    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        titlebarview.setTitle(mTitle);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.setBackRes(R.drawable.arrow_left_white);
        titlebarview.setBackListener(listener);
    }
}
