/*
 * Shows the service-agreement layout under a title bar with a back button, and fills the
 * service-fee text view from a string resource. The title comes from the more-menu title extra.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;

/**
 * 服务协议
 *
 */
public class MoreServiceActivity extends WinStatBaseActivity {
    private Activity mContext;
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.more_service_layout);
        mTitle = getIntent().getStringExtra(MoreMainActivity.EXTRA_FRAGMENT_TITLE_NAME);
        initTitleBar();
        // initViews runs after setContentView because findViewById needs the inflated layout.
        initViews();
    }

    private void initViews() {
        TextView tv = (TextView)findViewById(R.id.servefee);
        // The detail text is set from code at creation, so it reflects the resource for the
        // current locale and configuration.
        String str = getResources().getString(R.string.more_service_item6_detail);
        tv.setText(str);
    }

    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        titlebarview.setTitle(mTitle);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes the activity, returning to the previous screen.
                finish();   
            }
        };
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.setBackRes(R.drawable.arrow_left_white);
        titlebarview.setBackListener(listener);
    }
}
