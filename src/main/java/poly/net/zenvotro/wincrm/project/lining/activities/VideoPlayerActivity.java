/*
 * Plays one local video whose path, title and display name arrive as intent extras, showing them
 * in a title bar and a text view. onCreate reads the extras and builds the views. Each onResume
 * loads the file again, attaches a MediaController, seeks to the static saved position and starts
 * playback. onPause stores that position, and the back key or the title-bar back button closes the
 * screen.
 */
package poly.net.zenvotro.wincrm.project.lining.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.utils.WinUtils;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;

public class VideoPlayerActivity extends Activity {
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    private VideoView videoView;
    private String mTitle;
    private String videoFilePath;
    private String videoName;
    /**
     * This is static, so the saved position outlives this instance. A newly started player resets
     * it in onCreate; a recreated one keeps it.
     */
    private static int position;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            position = 0;
        }

        //去title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display display = getWindowManager().getDefaultDisplay();

        int width = display.getWidth();

        int height = display.getHeight();

        // Full screen only when the display is wider than tall. For example, 1920x1080 hides the
        // status bar and 1080x1920 keeps it.
        if (width > height) {
            //去除信号栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.brand_video_player_layout);

        Log.i(TAG, "onCreate");

        // Without extras, the title, name and path all stay null.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mTitle = bundle.getString("title");
            videoName = bundle.getString("videoName");
            videoFilePath = bundle.getString("videoFilePath");
        }

        initViews();
        initTitleBar();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // The URI and controller are set on every resume, so returning to the screen reloads the
        // file before seeking.
        videoView.setVideoURI(getVideoUri());

        // 使用 MediaController 可以让用户控制播放
        MediaController mc = new MediaController(this);

        // 设置videoView可以使用mediaController进行控制
        videoView.setMediaController(mc);

        videoView.requestFocus();

        // The seek comes before start, so playback resumes where onPause left off, or at 0 on a
        // fresh launch.
        videoView.seekTo(position);

        //开始播放
        videoView.start();
        super.onResume();
    }

    private void initTitleBar(){
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        if (titlebarview != null) {
            titlebarview.setTitle(mTitle);

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    VideoPlayerActivity.this.finish();
                }
            };
            titlebarview.SetBackBtnVisiable(View.VISIBLE);
            titlebarview.setBackRes(R.drawable.arrow_left_white);

            titlebarview.setBackListener(listener);
        }
    }

    private void initViews(){
        TextView title = (TextView) findViewById(R.id.videoTitle);
        if(title != null){
            title.setText(videoName);
        }

        videoView = (VideoView)findViewById(R.id.videoView);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

    }

    private Uri getVideoUri(){
        // WinUtils turns the stored file path into a URI string, and parse then makes it a Uri for
        // the VideoView.
        String uriString = WinUtils.getFileUri(videoFilePath);
        Uri uri = Uri.parse(uriString);

        return uri;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        // The position is saved only while playing. A video the user had already paused keeps the
        // older saved position.
        if(videoView.isPlaying()){
            videoView.pause();
            position = videoView.getCurrentPosition();
        }
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;

        // Back is consumed here by stopping playback before finish, and returning true keeps the
        // default back handling from running too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.clearFocus();
            }
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
