/*
 * Runs a camera preview that decodes QR codes and, optionally, one-dimensional barcodes with
 * ZXing. It then reports the first result by broadcast and by either returning it to the caller or
 * starting a forward activity named in the intent extras. onCreate reads the extras and builds the
 * reader hints. It also sets up a Trigger that expects a light, a resume and a surface message,
 * and whose callback opens the camera. The light sensor, onResume and the surface callbacks send
 * those messages; onPause resets the trigger and closes the camera. Once the camera is open, each
 * preview frame is decoded in the background, and a failed frame requests the next one.
 */
package net.zenvotro.winscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.core.DecodeFormatManager;
import net.zenvotro.winscanner.core.FinishListener;
import net.zenvotro.winscanner.core.Trigger;
import net.zenvotro.winscanner.core.ViewfinderResultPointCallback;
import net.zenvotro.winscanner.core.ViewfinderView;
import net.zenvotro.winscanner.core.camera.CameraManager;

public final class WinScannerActivityForward extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = WinScannerActivityForward.class.getSimpleName();

	/** 是否显示闪光灯的KEY */
	public static final String SCAN_SHOW_LIGHT_BUTTON = "scan.lightbutton.show";
	/** 是否扫描二维码（qrcode）的KEY */
	public static final String SCAN_QR_CODE = "scan.qrcode";
	/** 是否扫描一维码（1dim）的KEY */
	public static final String SCAN_1DIM = "scan.1dim";
	/**扫描提示的KEY*/
	public static final String SCAN_TIP="scan.tip";
	/**要触发的类*/
	public static final  String FORWARD_CLASS="scan.forwardclass";
	/**该意图的String extra：存储解码后的内容*/
	public static final String EXTRA_CONTENT = "content";
	/**该意图的byte array extra：存储解码图片的字节数组*/
	public static final String EXTRA_BITMAP = "bitmap";
	/** 当前扫描结果的自定义广播 */
	public static final String BROADCAST_ACTION = "net.zenvotro.scan.result";
	protected static final String FROM_CRM="fromcrm";
	/**
	 * 标记结果来自扫描器的extra键
	 */
	private static final String FROM_SCANNER = "fromscanner";
	/**闪光灯按钮*/
	private TextView lightButton;
	private LinearLayout mNestleInfo;
	/**扫码成功后是否关闭窗口*/
	private boolean finishOnSuccess = true;
	/**是否为黑暗模式*/
	private boolean dark = false;
	/**是否匹配成功*/
	private volatile boolean success = false;
	/**是否扫描二维码*/
	private boolean scanQR = true;
	/**是否扫描一维码*/
	private boolean scan1Dim = false;
	/**提示内容*/
	private String scanTip = "";
	/**扫码成功后跳转到的类*/
	private String backClass="";
	/**是否为正在扫描*/
	private boolean scanning = false;

	/**
	 * Message names sent to the trigger: light comes from the sensor listener or its 400 ms
	 * fallback, resume from onResume, and surface from onResume or surfaceChanged.
	 */
	private static final String TRIG_MSG_LIGHT = "light";
	private static final String TRIG_MSG_RESUME = "resume";
	private static final String TRIG_MSG_SURFACE = "surface";

	private CameraManager cameraManager;
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	private Trigger trigger;
	/**
	 * Hints are set once in onCreate; decode resets the reader after every frame so that state
	 * from one frame does not carry into the next.
	 */
	private MultiFormatReader multiFormatReader;


	/**
	 * 切换控制闪光灯的按钮
	 */
	private View.OnClickListener lightBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The button is re-enabled only in the branch that toggles the torch, so it stays
			// disabled after the not-supported toast.
			lightButton.setEnabled(false);
			//判断是否支持闪光灯
			if (cameraManager != null && !cameraManager.isSupportFlashMode()) {
				WinToast.show(WinScannerActivityForward.this,R.string.winscanner_flash_mode_not_support);
			} else {
				// Toggling the torch closes and reopens the whole camera with the opposite flash
				// state; openCamera then refreshes the button label.
				resetCamera(!isTorchOn());
				lightButton.setEnabled(true);
			}
		}
	};
	
	/**
	 * creat View.
	 */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.winscanner_capture_for_nestlebaby);
		// Must run after setContentView because it looks up the light button. It must also run
		// before the hints are built and before initTitleBar, which read the scan flags and
		// scanTip.
		processArgs();
		if (!scanQR && !scan1Dim) {
			//至少需要扫描一种码，默认扫描二维码
			WinLog.e(TAG, "You must scan some code, QRCode or 1dim code.");
			// When both code types are switched off, QR scanning is forced on so the hint list is
			// never empty.
			scanQR = true;
		}
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		lightButton = (TextView) findViewById(R.id.lightBtn);
		mNestleInfo = (LinearLayout) findViewById(R.id.nestle_baby_info);

	
		lightButton.setOnClickListener(lightBtnListener);
		trigger = new Trigger();
		// The callback below is the only place that opens the camera on first start; later
		// reopenings go through resetCamera.
		trigger.expect(TRIG_MSG_LIGHT, TRIG_MSG_RESUME, TRIG_MSG_SURFACE);
		trigger.setTriggerCallback(new Trigger.OnTrigger() {

			@Override
			public void onTrigger(final Trigger trigger) {
				initCamera();
			}
		});
		multiFormatReader = new MultiFormatReader();
		// getDecodeHints wraps viewfinderView in a result-point callback, so it must run after the
		// view lookups above.
		multiFormatReader.setHints(getDecodeHints());
		cameraManager = new CameraManager(this);
		viewfinderView.setCameraManager(cameraManager);
		// cameraManager must exist before this call, because isTorchOn queries it.
		updateLightButtonText();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		initTitleBar();
	}
	/**
	 * 初始化按钮事件
	 */
	private void initTitleBar() {
		ViewGroup root = (ViewGroup) findViewById(R.id.titleBar);
		TextView backbtn = (TextView) root.findViewById(R.id.back);
		TextView righbtn = (TextView) root.findViewById(R.id.rightbtn);
		TextView title=(TextView)root.findViewById(R.id.title);
		backbtn.setVisibility(View.VISIBLE);
		righbtn.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.nestlebaby_scan));
		righbtn.setText(getResources().getString(R.string.later_concern));
		// The "mineinfo" tip hides the forward button; onSuccess also uses it to choose setResult
		// instead of starting backClass.
		if("mineinfo".equals(scanTip)){
			righbtn.setVisibility(View.GONE);
		}
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		righbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!TextUtils.isEmpty(backClass)) {
					try {
						// The forward activity is loaded by class name. A missing class is only
						// logged, and this activity stays open.
						Class<?> mClass = Class.forName(backClass);
						Intent intent = new Intent(WinScannerActivityForward.this, mClass);
						startActivity(intent);
						finish();
						
					} catch (ClassNotFoundException e) {
						WinLog.e(TAG, e.getMessage());
					}
				}
			}
		});
		ImageView bottomLine = (ImageView) root.findViewById(R.id.bottom_line);
		bottomLine.setVisibility(View.GONE);
	}
	/**
	 * 赋值扫描参数
	 */
	private void processArgs() {
		Bundle args = getIntent().getExtras();
		if (args != null) {
			// Without extras the defaults hold: QR only, 1D off, light button visible, empty tip
			// and backClass.
			scanQR = args.getBoolean(SCAN_QR_CODE, true);
			scan1Dim = args.getBoolean(SCAN_1DIM, false);
			scanTip = args.getString(SCAN_TIP);
			backClass=args.getString(FORWARD_CLASS);
			// scanTip is made non-null here, while backClass may stay null; TextUtils.isEmpty
			// covers that case later.
			if (scanTip == null) {
				scanTip = "";
			}
			boolean needLightButton = args.getBoolean(SCAN_SHOW_LIGHT_BUTTON, true);
			View lightBtnView = findViewById(R.id.lightBtn);
			lightBtnView.setVisibility(needLightButton ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * start scan qr code.
	 */
	public void resumeScanning() {
		WinLog.d("","resumeScanning");
		// scanning keeps the line animation looping, and clearing success lets the next decoded
		// result through.
		scanning = true;
		success = false;
		startScanAnimation();
		// Only one preview frame is asked for here; frameDataCallback requests each following
		// frame after a failed decode.
		requestFrameData();
	}

	/**
	 * stop scan qr code.
	 */
	private void stopScanning() {
		WinLog.d("", "stopScanning");
		scanning = false;
		stopScanAnimation();
	}

	/**
	 * 扫码结束后是否关闭窗口，默认是True
	 *
	 * @return 扫码结束后是否关闭窗口。True为关闭。
	 */
	public boolean isFinishOnSuccess() {
		return finishOnSuccess;
	}

	/**
	 * 扫码结束后是否关闭窗口，默认是True
	 *
	 * @param finishOnSucc 扫码结束后是否关闭窗口
	 */
	public void setFinishOnSuccess(final boolean finishOnSucc) {
		this.finishOnSuccess = finishOnSucc;
	}

	/**
	 * 扫码成功之后的回调函数
	 *
	 * @param resultText 扫码结果
	 */
	void onSuccess(final String resultText, final byte[] resultBitmap) {
		WinLog.d(TAG,"Scan Result: " + resultText);
		// A decode can finish after the first success because frames are handled off the main
		// thread; the volatile flag makes sure only the first result is acted on.
		if (!success) {// 防止盲码多次返回
			success = true;
			this.stopScanning();
			//发广播
			Intent intent = new Intent(BROADCAST_ACTION);
			intent.putExtra(EXTRA_CONTENT, resultText);
			intent.putExtra(EXTRA_BITMAP, resultBitmap);
		
			try {
				// The broadcast goes out even when finishOnSuccess is false, and any exception
				// from sending it is swallowed.
				sendBroadcast(intent);
			} catch (Exception e) {
				//ignore
			}
			//返回到相应的界面
			if (isFinishOnSuccess()) {
				try {
					// If the tip is not "mineinfo" and backClass is empty, nothing else happens:
					// scanning is stopped and the activity stays open.
					if ("mineinfo".equals(scanTip)) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra(EXTRA_CONTENT, resultText);
						resultIntent.putExtra(EXTRA_BITMAP, resultBitmap);
						setResult(RESULT_OK, resultIntent);
						finish();
					} else {
						if (!TextUtils.isEmpty(backClass)) {
							Class<?> mClass = Class.forName(backClass);
							Intent resultIntent = new Intent(WinScannerActivityForward.this, mClass);
							resultIntent.putExtra(EXTRA_CONTENT, resultText);
							resultIntent.putExtra(EXTRA_BITMAP, resultBitmap);
							// Flags the started activity so it can tell the content came from this
							// scanner.
							resultIntent.putExtra(FROM_SCANNER, true);
							// The same intent is both set as this activity's result and used to
							// start backClass.
							setResult(RESULT_OK, resultIntent);
							startActivity(resultIntent);
							finish();
						}
					}
				} catch (ClassNotFoundException e) {
					WinLog.e(TAG, e.getMessage());
				}
			}
		}
	}
	/**
	 * whether light button is turn on.
	 */
	public boolean isTorchOn() {
		return cameraManager != null && cameraManager.isTorchOn();
	}

	/**
	 * update light button`s word.
	 */
	private void updateLightButtonText() {
		// When the torch is on, the button offers "turn light off" with the off icon; otherwise it
		// offers "turn light on". setBounds is needed because setCompoundDrawables uses the
		// drawable's bounds.
		if (isTorchOn()) {
			lightButton.setText("关闭灯光");
			Drawable topDraw = getResources().getDrawable(R.drawable.winscanner_flash_icon_off);
			topDraw.setBounds(0, 0, topDraw.getIntrinsicWidth(), topDraw.getIntrinsicHeight());
			lightButton.setCompoundDrawables(null, topDraw, null, null);
		} else {
			lightButton.setText("打开灯光");
			Drawable topDraw = getResources().getDrawable(R.drawable.winscanner_flash_icon_on);
			topDraw.setBounds(0, 0, topDraw.getIntrinsicWidth(), topDraw.getIntrinsicHeight());
			lightButton.setCompoundDrawables(null, topDraw, null, null);
		}
	}

	/**
	 * whether camera is opened.
	 */
	public boolean isCameraOpen() {
		return cameraManager != null && cameraManager.isOpen();
	}

	/**
	 * whether the environment is dark.
	 */
	public boolean isDark() {
		return dark;
	}

	/**
	 * 光线传感器监听器
	 */
	private MySensorListener sensorListener = new MySensorListener();

	/**
	 * Takes a single light reading per registration; reset() re-arms it each time
	 * registerSensorListener runs.
	 */
	private class MySensorListener implements SensorEventListener {
		private boolean fired = false;

		public void reset() {
			fired = false;
		}

		@Override
		public void onSensorChanged(final SensorEvent event) {
			// Events that arrive after the first one just unregister the listener again.
			if (fired) {
				removeSensorListener();
				return;
			}
			fired = true;
			removeSensorListener();
			// dark is recomputed only while the torch is off; a value strictly between 1 and 20
			// counts as dark. For example, 10 gives true, while 0.5 and 25 give false.
			if (!isTorchOn()) {
				float f = event.values[0];
				dark = f < 20f && f > 1.0f;
				trigger.fire(TRIG_MSG_LIGHT);
			}
		}

		@Override
		public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
			// ignore
		}

	}

	private void registerSensorListener() {
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (sensor != null) {
			sensorListener.reset();
			sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			Handler mainHandler = UtilsTask.getMainHandler();
			// This fallback sends the light message after 400 ms even without a sensor event, so
			// the trigger can receive light twice.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					trigger.fire(TRIG_MSG_LIGHT);
				}
			}, 400);

		} else {
			System.out.println("没有光传感器");
			// With no light sensor, dark keeps its current value (false on first start) and the
			// light message is sent at once.
			trigger.fire(TRIG_MSG_LIGHT);
		}
	}

	private void stopScanAnimation() {
		View scanLine = findViewById(R.id.winscan_line);
		scanLine.clearAnimation();
	}

	private void startScanAnimation() {
		final View scanLine = findViewById(R.id.winscan_line);
		Animation scanAnim = AnimationUtils.loadAnimation(this, R.animator.winscanner_line_move);
		scanAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(final Animation animation) {
				// ignore
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
				// ignore
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// Restarts the same animation only while the activity is visible and scanning, so
				// stopScanning or onPause ends the loop.
				if (showing && scanning) {
					scanLine.startAnimation(animation); // 开始下一次动画
				}
			}
		});
		scanLine.startAnimation(scanAnim);
	}

	@Override
	protected void onResume() {
		// Set before the sensor and trigger start, because the animation loop checks it.
		showing = true;
		super.onResume();
		registerSensorListener();
		trigger.fire(TRIG_MSG_RESUME);
		// After a resume, a surface that still exists does not call back again, so its message is
		// sent here.
		if (surfaceOK) {
			trigger.fire(TRIG_MSG_SURFACE);
		}
	}

	public void reInit() {
	}

	private void removeSensorListener() {
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(sensorListener);
	}

	private boolean showing = false;

	@Override
	protected void onPause() {
		showing = false;
		// Clears the received messages so the camera is not reopened until all three arrive again
		// after the next resume.
		trigger.reset();
		closeCamera();
		removeSensorListener();
		super.onPause();
	}

	private volatile boolean surfaceOK = false;

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		surfaceOK = true;
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		surfaceOK = false;
		closeCamera();
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder,
			final int format,
			final int width,
			final int height) {
		surfaceOK = true;
		// If the camera is already running, it is reopened using the sensor-based dark flag rather
		// than the current torch state; otherwise the surface message lets the trigger open it.
		if (cameraManager.isAlive()) {
			resetCamera(dark);
		} else {
			trigger.fire(TRIG_MSG_SURFACE);
		}
	}

	private void openCamera(final boolean light) throws IOException {
		success = false;
		if (!cameraManager.isOpen()) {
			// The frame callback is attached before opening so the first requested frame reaches
			// the decoder; closeCamera detaches it.
			cameraManager.setFrameDataCallback(frameDataCallback);
			drawViewfinder();
			cameraManager.open(light, surfaceView);
			updateLightButtonText();
			// Frames are requested only after the camera is open, since requestFrameData does
			// nothing while it is closed.
			resumeScanning();
			WinLog.d("", "open camera");
		}
	}

	public void closeCamera() {
		cameraManager.setFrameDataCallback(null);
		cameraManager.close();
	}

	/**
	 * Any exception while reopening shows the error dialog, which finishes the activity.
	 */
	public void resetCamera(final boolean light) {
		closeCamera();
		try {
			openCamera(light);
		} catch (Exception ioe) {
			WinLog.e(TAG, ioe.getMessage());
			displayFrameworkBugMessageAndExit();
		}
	}

	public void initCamera() {
		// The trigger can fire more than once, for example with duplicate light messages, so an
		// already open camera is left as it is.
		if (!cameraManager.isOpen()) {
			try {
				openCamera(dark);
			} catch (Exception ioe) {
				Log.w(TAG, ioe);
				displayFrameworkBugMessageAndExit();

			}
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.winscanner_app_name));
		builder.setMessage(getString(R.string.winscanner_msg_camera_framework_bug));
		// Both the OK button and cancelling the dialog finish the activity.
		builder.setPositiveButton(R.string.winscanner_camera_result_ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private CameraManager.FrameDataCallback frameDataCallback = new CameraManager.FrameDataCallback() {

		@Override
		public void onFrameData(final int width, final int height, final byte[] data) {
			// onBack decodes the frame; onFore then either reports the result or asks for one more
			// frame, so each finished frame leads to at most one new request.
			UtilsTask.backFore(new UtilsTask.BackFore() {

				SimpleDecodeResult simpleDecodeResult;

				@Override
				public void onFore() {
					if (simpleDecodeResult != null) {
						onSuccess(simpleDecodeResult.text, simpleDecodeResult.bitmap);
					} else {
						requestFrameData();
					}
				}

				@Override
				public void onBack() {
					simpleDecodeResult = decode(data, width, height);
				}
			});
		}
	};

	private void requestFrameData() {
		// Frames that arrive after the camera is closed, or results that come back after it, do
		// not restart the request loop.
		if (cameraManager != null && cameraManager.isOpen()) {
			cameraManager.requestPreviewFrame();
		}
	}

	private Map<DecodeHintType, Object> getDecodeHints() {
		ResultPointCallback resultPointCallback = new ViewfinderResultPointCallback(viewfinderView);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> possibleFormats = new ArrayList<BarcodeFormat>();
		// 1D formats are added before QR; with both flags set, the reader is limited to the union
		// of the two lists.
		if (scan1Dim) {
			possibleFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
		}
		if (scanQR) {
			possibleFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
		// Lets ZXing pass candidate points to the viewfinder while it searches a frame.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		return hints;
	}

	private static byte[] bundleThumbnail(
			final PlanarYUVLuminanceSource source) {
		// Renders a small preview of the decoded frame, compresses it as a JPEG at quality 50 and
		// returns the bytes sent in EXTRA_BITMAP.
		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width,
				height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
		return out.toByteArray();
	}

	private SimpleDecodeResult decode(final byte[] data,
			final int width,
			final int height) {
		Result rawResult = null;
		// A null source skips decoding, returns null, and causes the next frame to be requested.
		PlanarYUVLuminanceSource source = cameraManager
				.buildLuminanceSource(data, width, height);
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(
					new HybridBinarizer(source));
			try {
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// continue;
			} finally {
				multiFormatReader.reset();
			}
		}
		if (rawResult != null) {
			SimpleDecodeResult result = new SimpleDecodeResult();
			result.text = rawResult.getText();
			// The thumbnail is built only for a successful decode, so failed frames cost no JPEG
			// encoding.
			result.bitmap = bundleThumbnail(source);
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Carries the decoded text and thumbnail from the background step to the foreground step of
	 * one frame.
	 */
	public static class SimpleDecodeResult {
		public String text;
		public byte[] bitmap;
	}
}
