/*
 * Shows a web page under the app's title bar. The title and URL come from the starting intent, the
 * back arrow finishes the activity, and JavaScript is on for the partner page.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.coupon;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;

/**
 * Opens a coupon partner's page (extra web_url_extra) in a WebView, under the title given in
 * title_extra.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CouponJumpActivity extends WinStatBaseActivity {

    public static final String TITLE_EXTRA = "title_extra";
    public static final String WEB_URL_EXTRA = "web_url_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_coupon_jump_layout);

        String title = getIntent().getStringExtra(TITLE_EXTRA);
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        // A missing title shows an empty bar rather than the text "null".
        titleBar.setTitle(title == null ? "" : title);
        titleBar.SetBackBtnVisiable(View.VISIBLE);
        titleBar.setBackRes(R.drawable.arrow_left_white);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.web_show);
        // JavaScript is enabled here, which is the reason for the SetJavaScriptEnabled suppression
        // on the class.
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(WEB_URL_EXTRA));
    }
}
