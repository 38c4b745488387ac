/*
 * Shows one guide image under a title bar whose text comes from the "title_name" intent extra, and
 * the back button finishes the activity. The image is loaded through the shared ImageLoader in
 * onResume rather than onCreate, so it is shown again each time the activity returns to the
 * foreground.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;

public class UsageActivity extends WinStatBaseActivity {

	private ImageView mImageView;
	private ImageLoader mImageLoader;
	private Activity mContext;
	private String mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;

		setContentView(R.layout.more_userguide_layout);
		mTitle = getIntent().getStringExtra("title_name");
		mImageLoader = ImageLoader.getInstance();
		mImageView = (ImageView) findViewById(R.id.view);
		
		initTitleBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageLoader.displayImage("drawable://"+R.drawable.guide1, mImageView);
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
}
