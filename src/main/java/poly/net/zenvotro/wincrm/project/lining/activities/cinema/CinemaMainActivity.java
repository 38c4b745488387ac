/*
 * A full-screen start screen that shows the cinema the user will enter, with buttons to enter it
 * or choose another. updateCinema picks the cinema from the stored POI, falling back to
 * CinemaManager's getCommandCinema. While the screen is resumed, a Timer polls the Baidu location
 * every 3 s and posts to MyHandler on the main thread, which either updates the name or asks in a
 * dialog whether to switch to a nearer cinema. Entering calls switchCinema and then goes to the
 * instruction screen or the main activity.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.InstructionActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.MainActivity;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class CinemaMainActivity extends WinStatBaseActivity implements OnClickListener {
	public static final String JUMP_DIRECT = "jump_direct";
	private static final String TAG = CinemaMainActivity.class.getSimpleName();
	private Cinema cinema;
	private Cinema locaioncinema;
	private TextView tv_cinemaName;
	private Button bt_enter;
	private Button bt_select;
	private View enterlayout, localing, localed;
	public static final int UPDATA_LOCAION_CINEMA = 1;
	public static final int SELECT_CINEMA_REQCODE = 333;
	public static final String LOCATION_CHANGED_ACTION = "location_change";
	protected static final int REFRESH_LOCAION_CINEMA = 2;
	public static String KEY = "selectedCinemaID";
	private Timer timer;
	private TimerTask task;
	private Handler mHandler;
	/**
	 * Local receiver for the action String.valueOf(27000); it re-runs updateCinema. It is
	 * registered in onCreate and removed in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent && TextUtils.equals(intent.getAction(), String.valueOf(27000))) {
				updateCinema();
			}
		}
	};
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cinema_main_layout);
		// The handler is created on the main thread, so messages sent from the timer thread are
		// handled on the UI thread where views may be touched.
		mHandler = new MyHandler(this);
		initView();
		IntentFilter ifr = new IntentFilter(String.valueOf(27000));
		LocalBroadcastManager.getInstance(getApplication()).registerReceiver(mReceiver, ifr);
		//提前初始化CinemaManager
		CinemaManager.getInstance();
	}

	
	/**
	 * Holds the activity weakly so pending messages do not keep it alive. If the activity is gone,
	 * mRef.get() returns null, and the resulting exception is caught and printed.
	 */
	static private class MyHandler extends Handler{
		WeakReference<CinemaMainActivity> mRef;
	
		public MyHandler(CinemaMainActivity ref){
			mRef=new WeakReference<CinemaMainActivity>(ref);
		}
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case UPDATA_LOCAION_CINEMA:
					mRef.get().proxyReplaceCinemaOrNot();
					break;
				case REFRESH_LOCAION_CINEMA:
					mRef.get().proxyUpdateLocation();
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}		
	};
	
	/**
	 * Reads locaioncinema when the message is handled, not when it was sent.
	 */
	private void proxyReplaceCinemaOrNot(){
		ReplaceCinemaOrNot(locaioncinema);
	}
	
	private void proxyUpdateLocation(){
		tv_cinemaName.setText(cinema.name);
	}
	
	
	

	/**
	 * A positive answer replaces cinema with c and updates the label; a negative answer only
	 * dismisses. Location polling stops while the dialog is up. Either button dismisses it, and
	 * the dismiss listener then restarts polling.
	 */
	private void ReplaceCinemaOrNot(final Cinema c) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		TextView titleView = new TextView(this);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		titleView.setPadding(0, 20, 0, 10);
		titleView.setTextSize(20);
		titleView.setText("温馨提示");
		dlg.setCustomTitle(titleView);
		dlg.setMessage("发现 \""
				+ c.name
				+ "\"距离您更近。建议您现在切换，以便观影。");
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cinema = c;
						tv_cinemaName.setText(cinema.name);
					}
				});
		
		dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dlg.show();
		stopTimer();
		dlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Stopping first cancels any timer still alive before a new one is created.
				stopTimer();
				startTimer();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		updateCinema();
		startTimer();
		updatrUi();
	}

	/**
	 * Each tick reads the location and proceeds only if isSpan accepts its timestamp. If there is
	 * no current cinema, or the nearest one has the same poi, it is adopted and the label is
	 * refreshed. Otherwise a prompt is posted only when the nearest cinema differs from the last
	 * one prompted for. For example, with current A and position near B, the first tick prompts
	 * for B. Later ticks near B stay silent until the nearest cinema becomes C.
	 */
	private void startTimer() {
		task = new TimerTask() {
			public void run() {
				BDLocation location = LocationHelper
						.getBDLocation(CinemaMainActivity.this);
				if (location != null && isSpan(location)) {	
					final Cinema poicinema=CinemaManager.getInstance().getPOICinema(location.getLatitude(), location.getLongitude());
					if(poicinema==null) return;
					if(cinema==null||poicinema.poi.equals(cinema.poi)){
						cinema =poicinema;
						mHandler.sendMessage(mHandler.obtainMessage(REFRESH_LOCAION_CINEMA));
						return;
					}
					if(locaioncinema!=null){
						if(!poicinema.poi.equals(locaioncinema.poi)){
							mHandler.sendMessage(mHandler.obtainMessage(UPDATA_LOCAION_CINEMA));
						}
					}else{
						locaioncinema=poicinema;
						mHandler.sendMessage(mHandler.obtainMessage(UPDATA_LOCAION_CINEMA));
					}
					// Set after the message is posted but before the main thread handles it, so
					// the dialog shows this cinema.
					locaioncinema=poicinema;
				}
			}
		};
		timer = new Timer();
		// First run after 1000 ms, then every 3000 ms. A new Timer is made on each call because a
		// cancelled Timer cannot be scheduled again.
		timer.schedule(task, 1000, 3000);
	}

	/**
	 * 检测是否接近当前时间
	 */
	private boolean isSpan(BDLocation location) {
		// An empty timestamp counts as recent. Otherwise the age must be over 0 and under one
		// hour. For example, 10:00:00 read at 10:30:00 gives 1,800,000 ms, so the result is true.
		// A future time, an older time or an unparsable one gives false.
		String lastDate =location.getTime();
		// The timestamp is parsed in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		Date lastdate;
		try {
			if(TextUtils.isEmpty(lastDate)) return true;
			
			lastdate = sdf.parse(lastDate);
			Calendar cal=Calendar.getInstance();
			Date nowdate=cal.getTime();
			long cha=nowdate.getTime()-lastdate.getTime(); 
			//相差60分钟
			if(cha>0&&cha<60*60*1000) return true;
		} catch (ParseException e) {
			e.printStackTrace();
		} 
			return false;
	}


	/**
	 * Safe to call repeatedly; cancelling an already cancelled task or timer has no effect.
	 */
	private void stopTimer() {
		System.out.println("stopCount:task:" + task + ";timer:" + timer);
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			System.out.println("timer is canceling");
			timer.cancel();
		}
	}

	/**
	 * A cinema found for the stored POI wins. getCommandCinema is used only when no cinema has
	 * been set yet. A failed POI lookup keeps the cinema already chosen.
	 */
	private void updateCinema() {
		String poicode = LocationHelper.getPOI(this);
		if (poicode != null) {
			Cinema lastcinema = CinemaManager.getInstance().getCinema(poicode);
			if (lastcinema != null) {
				this.cinema = lastcinema;
				tv_cinemaName.setText(cinema.name);
			}
		}
		if (cinema == null) {
			cinema = CinemaManager.getInstance().getCommandCinema();
		}
		if (cinema != null)
			tv_cinemaName.setText(cinema.name);
	}

	/**
	 * Switches the layout from the locating view to the located view with the enter controls.
	 */
	private void updatrUi() {
		enterlayout.setVisibility(View.VISIBLE);
		localed.setVisibility(View.VISIBLE);
		localing.setVisibility(View.GONE);
	}

	private void initView() {
		enterlayout = findViewById(R.id.enterlayout);
		localing = findViewById(R.id.localing);
		localed = findViewById(R.id.localed);
		tv_cinemaName = (TextView) findViewById(R.id.tv_cinemaname);
		bt_enter = (Button) findViewById(R.id.ib_enter);
		bt_enter.setOnClickListener(this);
		bt_select = (Button) findViewById(R.id.ib_select);
		bt_select.setOnClickListener(this);
	}


	private void toInstructionActivity() {
		Log.i(TAG, "toInstructionActivity");
		Intent intent = new Intent(getApplicationContext(),
				InstructionActivity.class);
		startActivity(intent);
		finish();
	}

	private void toMainActivity() {
		Log.i(TAG, "toMainActivity");
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("switch_cinema", true);
		startActivity(intent);
		finish();
	}

	private void toNext() {
		// A non-empty billboard_drawable_ids resource sends the user to the instruction screen
		// first.
		String billboardIds = getResources().getString(R.string.billboard_drawable_ids);
		if (Util.notEmpty(billboardIds)) {
			toInstructionActivity();
		}else {
			toMainActivity();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the selection screen moves on; any other result leaves this
		// screen open.
		if (SELECT_CINEMA_REQCODE == requestCode) {
			if (RESULT_OK == resultCode) {
				toNext();
			}
		}
	};
	
	public void onPause() {
		// Polling stops whenever the activity leaves the foreground and resumes in onResume.
		stopTimer();
		super.onPause();
	};

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mReceiver);
		super.onDestroy();
	};
	
	@Override
	public void onClick(View v) {
		if (v == bt_enter) {
			// The switch happens only when a cinema is known, but toNext runs either way.
			if (cinema != null) {
				CinemaManager.getInstance().switchCinema(this, cinema.poi);
			}
			toNext();
		} else if (v == bt_select) {
			 toSelectActivity();
		}

	}

	private void toSelectActivity() {
		Log.i(TAG, "toMainActivity");
		Intent intent = new Intent(getApplicationContext(),
				SelectCinemaActivity.class);
		// The result comes back to onActivityResult under SELECT_CINEMA_REQCODE (333).
		intent.putExtra(JUMP_DIRECT, true);
		startActivityForResult(intent,SELECT_CINEMA_REQCODE);
	}

}
