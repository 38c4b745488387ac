/*
 * Shows rotating promotion images in a ViewFlipper with a PageIndicatorView that tracks the
 * current image. Images come from PushImageLoader under the "promotion" tag, or from three bundled
 * drawables when the loader reports false. updateViews runs again when a resource-download
 * broadcast or the local broadcast with action "31000" arrives. onAttach must set mParent before
 * onCreate registers a receiver on it, and onViewCreated must build the detector and flipper
 * before onResume starts flipping. Touches go to a GestureDetector: a down stops automatic
 * flipping and a fling flips by hand.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.acvts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.download.DownloadConstants;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.component.view.widget.PageIndicatorView;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.FragmentContainerActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.util.PushImageLoader;
import poly.net.zenvotro.wincrm.project.lining.views.RecyclingImageView;

public class AcvtsMainPageSplashFragment extends Fragment implements OnTouchListener {
	
	public static final String EXTRA_FRAGMENT_TITLE_NAME = "title_name";
	public static final String EXTRA_DIR = "extra_dir";
	private static final String TAG = AcvtsMainPageSplashFragment.class.getSimpleName();
	private static final String IMAGE_TAG = "promotion";
	
	private FragmentContainerActivity mParent;
	private String mTitle;
	private ViewFlipper mFlipper;
	private PageIndicatorView pageIndicatorView;
	private final List<String> mAcvtImages = new ArrayList<String>();
	
	private TitleBarView titlebarview;
	private View view;
	private GestureDetector mDetector;
	
	/**
	 * Local receiver registered in onViewCreated and removed in onDestroy; it reacts only to the
	 * action equal to String.valueOf(31000).
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent && TextUtils.equals(intent.getAction(), String.valueOf(31000))) {
				updateViews();
			}
		}
	};
	
	/**
	 * init different image resource
	 */
	private final int[] imgResId = {
			R.drawable.promotion1,
			R.drawable.promotion2,
			R.drawable.promotion3,
	};
	
	/**
	 * The title is captured as soon as arguments are supplied, which is before initTitleBar reads
	 * it in onResume; the bundle must be non-null because getString is called on it directly.
	 */
	@Override
	public void setArguments(Bundle arguments) {
		super.setArguments(arguments);
		mTitle = arguments.getString(EXTRA_FRAGMENT_TITLE_NAME);
	}
	
	
	/**
	 * Returning true keeps the rest of the gesture (moves and up) coming to this view, which the
	 * GestureDetector needs to recognise a fling; mDetector exists only after onViewCreated.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//用于下载资源后刷新当前页面
		final IntentFilter filter = new IntentFilter();
		// Registered on the parent activity rather than locally, and removed in onDestroy.
		filter.addAction(DownloadConstants.getResourceDownloadAction());
		mParent.registerReceiver(mResourceDownloadReceiver, filter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.lining_product_demo_layout, container, false);
		view.setOnTouchListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAcvtImages.clear();
		this.mParent = (FragmentContainerActivity) activity;
	}
	
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The detector is created before any touch can reach the view.
		mDetector = new GestureDetector(mParent, mGestureListener);
		mFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		pageIndicatorView = (PageIndicatorView)view.findViewById(R.id.view_page_indicator);
		// Images are loaded before the interval and animations are set, so the indicator count
		// matches the flipper's children from the start.
		updateViews();
		// Auto-flip every 5000 ms using the left-push animations, the same ones a left fling
		// installs.
		mFlipper.setFlipInterval(5000);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(mParent, R.anim.push_left_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mParent, R.anim.push_left_out));
		final IntentFilter ifr = new IntentFilter(String.valueOf(31000));
		LocalBroadcastManager.getInstance(mParent).registerReceiver(mReceiver, ifr);
	}



	
	/**
	 * Tries the pushed images first and falls back to the bundled drawables, then sizes the
	 * indicator from the flipper's child count. For example, a fallback on an empty flipper adds 3
	 * FIT_XY images, so the indicator gets 3 dots, starting at the first.
	 */
	private void updateViews(){
		if (!PushImageLoader.getInstance(mParent).initImagesForFlipper(mFlipper, IMAGE_TAG)) {
			for (int i=0; i<imgResId.length; i++) {
				RecyclingImageView imageView = new RecyclingImageView(mParent);
				imageView.setImageResource(imgResId[i]);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mFlipper.addView(imageView);
			}
		}
		pageIndicatorView.setIndicators(mFlipper.getChildCount());
		pageIndicatorView.moveToFirst();
	}
	
	/**
	 * Called from onResume, so the cinema name shown as the vice title is re-read from
	 * CinemaManager each time the fragment resumes. The back button is made invisible although its
	 * listener is set; that listener finishes mParent's parent activity with a fade.
	 */
	private void initTitleBar(View view) {
		titlebarview = (TitleBarView)view.findViewById(R.id.title_bar);
		titlebarview.setViceTitleVisible();
		titlebarview.setViceTitle(CinemaManager.getInstance().getCinemaName(mParent));
		titlebarview.setTitle(mTitle);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				mParent.getParent().finish();
				mParent.getParent().overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
			
			}
		};
		titlebarview.SetBackBtnVisiable(View.INVISIBLE);
		titlebarview.setBackListener(listener);
	}
	
	
	/**
	 * Moves the indicator after each automatic flip. The listener is attached to the in-animation
	 * object current at this moment; onFling installs new animation objects that carry no listener
	 * until onResume runs this again.
	 */
	private void setFlipperAnimationListener() {
		mFlipper.getInAnimation().setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				pageIndicatorView.moveTo(mFlipper.getDisplayedChild());
			}
		});
	}
	
	@Override
	public void onResume() {
		// Title bar and listener are set up before flipping starts.
		initTitleBar(view);
		setFlipperAnimationListener();
		mFlipper.startFlipping();
		super.onResume();
	}

	@Override
	public void onStart() {
		// WinTabHost.mLayout is a static shared layout; it is shown while this fragment is started
		// and hidden again in onStop.
		WinTabHost.mLayout.setVisibility(View.VISIBLE);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		WinTabHost.mLayout.setVisibility(View.GONE);  //隐藏底部导航栏
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers registered in onCreate and onViewCreated are removed here.
		mParent.unregisterReceiver(mResourceDownloadReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}



	/**
	 * Only onDown and onFling act. Other callbacks return false or do nothing.
	 */
	private final OnGestureListener mGestureListener = new OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Any touch stops automatic flipping, and only onResume calls startFlipping again.
			mFlipper.stopFlipping();
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		// 滑动动作
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			Log.d(TAG, "fling happened");
			// 当前图片数大于0
			if (mFlipper.getChildCount() > 0) {
				// 向左滑动
				if (e1.getX() - e2.getX() > 5) {
					mFlipper.setInAnimation(AnimationUtils.loadAnimation(mParent, R.anim.push_left_in));
					mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mParent, R.anim.push_left_out));
					mFlipper.showNext();
					pageIndicatorView.moveTo(mFlipper.getDisplayedChild());
				} 		
				// 向右滑动
				else if (e1.getX() - e2.getX() < -5) {
					// Right-push animations are swapped in so a backwards flip slides the other
					// way.
					mFlipper.setInAnimation(AnimationUtils.loadAnimation(mParent, R.anim.push_right_in));
					mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mParent, R.anim.push_right_out));
					mFlipper.showPrevious();
					pageIndicatorView.moveTo(mFlipper.getDisplayedChild());
				}
			}
			// The fling is reported consumed even when no flip happened.
			return true;
		}
	};
	
	/**
	 * Registered on the parent activity in onCreate; it reloads the images only when the action
	 * matches the resource-download action.
	 */
	private final BroadcastReceiver mResourceDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "received resource download finished action");
			if (DownloadConstants.getResourceDownloadAction().equals(action)) {
				 updateViews();
			}
		}
	};
	 
}
