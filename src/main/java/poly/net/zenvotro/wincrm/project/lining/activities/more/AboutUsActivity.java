/*
 * Shows a static about-us layout under a title bar. The bar's text comes from the title extra that
 * the more-menu screen puts on the launching intent, and its back button closes the screen.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;

public class AboutUsActivity extends WinStatBaseActivity {
    private Activity mContext;
    private String mTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature is requested before setContentView, because Android only
        // accepts window features before the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.more_aboutus_layout);
        // mTitle stays null when the launching intent carries no such extra.
        mTitle = getIntent().getStringExtra(MoreMainActivity.EXTRA_FRAGMENT_TITLE_NAME);
        initTitleBar();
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
        titlebarview.setBackRes(R.drawable.arrow_left_white);
        titlebarview.setBackListener(listener);
    }
}
