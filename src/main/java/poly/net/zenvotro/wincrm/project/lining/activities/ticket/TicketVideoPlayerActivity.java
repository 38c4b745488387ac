/*
 * Plays a local video file whose path comes from the "videoFilePath" extra, with a close button
 * and an animated buy button that leads to TicketOrderActivity. onCreate sets up the window and
 * the buttons. onResume loads the video and starts it from the shared static offset, and onPause
 * stores the offset again. Together these let playback carry on where it stopped after the
 * activity is paused or recreated.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nostra13.universalimageloader.utils.WinUtils;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SpecialTicketItem;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;

public class TicketVideoPlayerActivity extends Activity {

	private static final String TAG = TicketVideoPlayerActivity.class.getSimpleName();

	private String videoFilePath;
	private VideoView videoView;
	/**
	 * Static, so the playback offset outlives this instance when it is recreated. A fresh launch
	 * of the player resets it to 0.
	 */
	private static int position = 0;
	private int orientation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			position = 0;
		}

		// Must run before setContentView, since window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// Wider than tall counts as landscape, so orientation becomes 0 and the window goes full
		// screen; otherwise orientation is 1 and the status bar stays.
		if (width > height) {
			orientation = 0;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {
			orientation = 1;
		}

		setContentView(R.layout.ticket_video_player_layout);
		Log.i(TAG, "onCreate");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.videoFilePath = bundle.getString("videoFilePath");
		}

		ImageView closeBtn = (ImageView) findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TicketVideoPlayerActivity.this.finish();
			}
		});

		final ImageView buyBtn = (ImageView) findViewById(R.id.ticket_buy);

		// The buy button becomes visible only when the stored "ticket.buy.item" is a
		// SpecialTicketItem whose canStart() is true; in every other case it keeps the visibility
		// set in the layout.
		Object ticketItem = LocalData.get("ticket.buy.item");
		if (ticketItem instanceof SpecialTicketItem) {
			SpecialTicketItem specialTicketItem = (SpecialTicketItem) ticketItem;
			if (specialTicketItem.canStart()) {
				buyBtn.setVisibility(View.VISIBLE);
			}
		}

		// The button's drawable must be an AnimationDrawable or this cast fails. Going through
		// post delays the start until the view is attached, because a frame animation started
		// during onCreate may not run.
		final AnimationDrawable frameAnimation = (AnimationDrawable)buyBtn.getDrawable();
		buyBtn.post(new Runnable() {
			@Override
			public void run() {
				frameAnimation.start();
			}
		});
		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TicketVideoPlayerActivity.this.startActivity(new Intent(TicketVideoPlayerActivity.this, TicketOrderActivity.class));
				TicketVideoPlayerActivity.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setVideoURI(getVideoUri());
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		// Seeking before start makes playback resume at the saved offset, which is 0 on a fresh
		// launch.
		videoView.seekTo(position);
		videoView.start();
		Log.i(TAG, "onResume");
		super.onResume();
	}

	private Uri getVideoUri() {
		String temp = WinUtils.getFileUri(videoFilePath);
		Uri result = Uri.parse(temp);
		return result;
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		// The offset is saved only while the video is playing; if it was already paused or had
		// finished, the earlier value stays.
		if (videoView.isPlaying()) {
			videoView.pause();
			position = videoView.getCurrentPosition();
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

}
