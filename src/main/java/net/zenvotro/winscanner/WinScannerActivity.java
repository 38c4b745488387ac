/*
 * Opens the camera only after three signals have all reached a Trigger: a light-level signal,
 * activity resume, and a ready preview surface. The light sensor's first reading sets the dark
 * flag, and dark then decides whether the torch is on when initCamera opens the camera. Preview
 * frames are decoded one at a time: each frame is decoded in onBack; in onFore, a result goes to
 * onSuccess, and no result requests the next frame. onSuccess reports only once per scan round,
 * through a package-scoped broadcast and, if finishOnSuccess is set, through the activity result.
 * onPause resets the trigger and closes the camera, so the next resume has to collect all three
 * signals again.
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
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.GlobalHistogramBinarizer;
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

/**
 * This activity opens the camera and decodes the preview frames on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * and broadcasts the result when a scan is successful.
 */
@SuppressWarnings("deprecation")
public final class WinScannerActivity extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = WinScannerActivity.class.getSimpleName();

	/**
	 * Extra keys used both in the result broadcast and in the activity result; ScanView reads the
	 * broadcast through these keys.
	 */
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_BITMAP = "bitmap";

	/**
	 * Keys of the launch-intent extras that processArgs reads to configure which codes are
	 * scanned, the tip text and the light button.
	 */
	public static final String SCAN_QR_CODE = "scan.qrcode";
	public static final String SCAN_1DIM = "scan.1dim";
	public static final String SCAN_TIP = "scan.tip";
	public static final String SCAN_SHOW_LIGHT_BUTTON = "scan.lightbutton.show";

	/**
	 * Action of the result broadcast; ScanView registers its receiver for it.
	 */
	public static final String BROADCAST_ACTION = "net.zenvotro.scan.result";

	/**
	 * Names of the three signals the trigger waits for before it calls initCamera.
	 */
	private static final String TRIG_MSG_RESUME = "resume";
	private static final String TRIG_MSG_LIGHT = "light";
	private static final String TRIG_MSG_SURFACE = "surface";

	/**
	 * Carries one decode result from the background decode to onSuccess; bitmap holds JPEG bytes
	 * from bundleThumbnail.
	 */
	public static class SimpleDecodeResult {
		public String text;
		public byte[] bitmap;
	}

	private CameraManager cameraManager;
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	private MultiFormatReader multiFormatReader;
	/**
	 * When true, onSuccess also sets RESULT_OK and finishes the activity; ScanView sets it to
	 * false so the embedded scanner stays alive.
	 */
	private boolean finishOnSuccess = true;
	/**
	 * Set from the first light-sensor reading, and used as the torch state when initCamera and
	 * surfaceChanged open the camera.
	 */
	private boolean dark = false;
	/**
	 * Makes onSuccess act only once per scan round; resumeScanning and openCamera clear it.
	 */
	private volatile boolean success = false;

	private boolean scanQR = true;
	private boolean scan1Dim = false;
	private String scanTip = "";
	/**
	 * Format names that 1-dim results must match in checkFormat; it may become null when the extra
	 * is absent, and checkFormat treats null as no limit.
	 */
	private ArrayList<String> mScanFormat = new ArrayList<String>();
	/**
	 * While true, together with showing, the scan-line animation restarts each time it ends.
	 */
	private boolean scanning = false;
	private Trigger trigger;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.winscanner_capture);

		// Needs the content view, because it looks up the light button and changes its visibility.
		processArgs();

		TextView tip = (TextView) findViewById(R.id.scanTip);
		tip.setText("" + scanTip);

		// With neither code type enabled, QR scanning is turned back on so that the decoder has
		// some formats.
		if (!scanQR && !scan1Dim) {
			WinLog.e(TAG, "You must scan some code, QRCode or 1dim code.");
			scanQR = true;
		}

		// viewfinderView must be assigned before getDecodeHints, because the result-point callback
		// wraps it.
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);

		lightButton = (TextView) findViewById(R.id.lightBtn);
		lightButton.setOnClickListener(lightBtnListener);

		trigger = new Trigger();
		trigger.expect(TRIG_MSG_LIGHT, TRIG_MSG_RESUME, TRIG_MSG_SURFACE);
		trigger.setTriggerCallback(new Trigger.OnTrigger() {
			@Override
			public void onTrigger(Trigger trigger) {
				initCamera();
			}
		});

		// The hints are built after processArgs, so the scan flags from the intent decide the
		// formats.
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(getDecodeHints());

		cameraManager = new CameraManager(this);
		viewfinderView.setCameraManager(cameraManager);

		// Depends on lightButton and cameraManager, both assigned above.
		updateLightButtonText();

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		initTitleBar();
	}

	private void initTitleBar()
	{
		ViewGroup vg = (ViewGroup) this.findViewById(R.id.titleBar);
		TextView backBtn = (TextView)vg.findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WinScannerActivity.this.finish();
			}
		});
		TextView titleView = (TextView)vg.findViewById(R.id.title);
		titleView.setText(getString(R.string.winscanner_scan));
		ImageView bottomLine = (ImageView)vg.findViewById(R.id.bottom_line);
		bottomLine.setVisibility(View.GONE);
	}

	/**
	 * Missing keys fall back to QR on, 1-dim off, light button shown; without any extras the field
	 * defaults stay in place.
	 */
	private void processArgs() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			scanQR = bundle.getBoolean(SCAN_QR_CODE, true);
			scan1Dim = bundle.getBoolean(SCAN_1DIM, false);
			scanTip = bundle.getString(SCAN_TIP);
			mScanFormat = (ArrayList<String>) bundle.getSerializable("scan.format");

			if (scanTip == null)
				scanTip = "";

			boolean showLightButton = bundle.getBoolean(SCAN_SHOW_LIGHT_BUTTON, true);
			View lightBtnView = findViewById(R.id.lightBtn);
			lightBtnView.setVisibility(showLightButton ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Starts a scan round: clearing success allows the next result to be reported, and one frame
	 * is requested because every later frame is requested only after a failed decode.
	 */
	public void resumeScanning() {
		WinLog.d("", "resumeScanning");
		scanning = true;
		success = false;
		startScanAnimation();
		requestFrameData();
	}

	/**
	 * Frame requests stop on their own after a success, because onFore then calls onSuccess
	 * instead of requestFrameData; this method only changes the flag and the animation.
	 */
	private void stopScanning() {
		WinLog.d("", "stopScanning");
		scanning = false;
		stopScanAnimation();
	}

	public boolean isFinishOnSuccess() {
		return finishOnSuccess;
	}

	public void setFinishOnSuccess(boolean finishOnSucc) {
		finishOnSuccess = finishOnSucc;
	}

	/**
	 * The success flag lets only the first result of a round through; any exception from
	 * sendBroadcast is dropped, so the finish step below still runs.
	 */
	void onSuccess(String resultText, byte[] resultBitmap) {
		WinLog.d(TAG, "Scan Result: " + resultText);
		if (!success) {
			success = true;
			stopScanning();

			Intent it = new Intent(BROADCAST_ACTION);
			it.setPackage(getPackageName());
			it.putExtra(EXTRA_CONTENT, resultText);
			it.putExtra(EXTRA_BITMAP, resultBitmap);
			try {
				sendBroadcast(it);
			} catch (Exception e) {
			}

			if (isFinishOnSuccess()) {
				Intent data = new Intent();
				data.putExtra(EXTRA_CONTENT, resultText);
				data.putExtra(EXTRA_BITMAP, resultBitmap);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	/**
	 * The limit applies only when QR is off, 1-dim is on and the format list is non-empty; then
	 * only all-digit text is accepted, with length 13 and EAN_13 listed, or length 8 and EAN_8
	 * listed, and a valid check digit.
	 */
	private boolean checkFormat(String text) {
		// only check when scanning 1-dim codes with a given format list
		boolean checkOk = mScanFormat == null || mScanFormat.size() == 0 || scanQR || !scan1Dim;
		if (!checkOk && !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text)) {
			if (mScanFormat.contains("EAN_13") && text.length() == 13 && checkEAN13(text)) {
				checkOk = true;
			} else if (mScanFormat.contains("EAN_8") && text.length() == 8 && checkEAN13("00000" + text)) {
				checkOk = true;
			}
		}

		return checkOk;
	}

	/**
	 * Reads 13 digits, which callers guarantee; digits at even positions 0 to 10 have weight 1 and
	 * digits at odd positions have weight 3. For 4006381333931: a=4+0+3+1+3+9=20,
	 * b=0+6+8+3+3+3=23, and 20+69=89 gives a check digit of 1, which matches the last digit.
	 */
	private boolean checkEAN13(String text) {
		int a = 0, b = 0;
		for (int i = 0; i < 12; i++) {
			char t = text.charAt(i);
			if ((i % 2) == 0) {
				a += t - '0';
			} else {
				b += t - '0';
			}
		}

		// c is the amount that raises a+3b to the next multiple of 10; a sum that is already a
		// multiple gives 0.
		int c = (a + 3 * b) % 10;
		if (c != 0)
			c = 10 - c;

		return c == (text.charAt(12) - '0');
	}

	public boolean isTorchOn() {
		return cameraManager != null && cameraManager.isTorchOn();
	}

	private TextView lightButton;
	/**
	 * The button is disabled while the camera reopens with the opposite torch state, and is
	 * enabled again only after that reopen; devices without flash support only get a toast.
	 */
	private View.OnClickListener lightBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lightButton.setEnabled(false);
			if (cameraManager == null || cameraManager.isSupportFlashMode()) {
				resetCamera(!isTorchOn());
				lightButton.setEnabled(true);
			} else {
				WinToast.show(WinScannerActivity.this, R.string.winscanner_flash_mode_not_support);
			}
		}
	};

	/**
	 * Sets the label and the top icon from the current torch state; bounds must be set by hand
	 * because setCompoundDrawables uses each drawable's bounds as given.
	 */
	private void updateLightButtonText() {
		if (isTorchOn()) {
			lightButton.setText("关闭灯光");
			Drawable drawable = getResources().getDrawable(R.drawable.winscanner_flash_icon_off);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			lightButton.setCompoundDrawables(null, drawable, null, null);
		} else {
			lightButton.setText("打开灯光");
			Drawable drawable = getResources().getDrawable(R.drawable.winscanner_flash_icon_on);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			lightButton.setCompoundDrawables(null, drawable, null, null);
		}
	}

	public boolean isCameraOpen() {
		return cameraManager != null && cameraManager.isOpen();
	}

	public boolean isDark() {
		return dark;
	}

	private MySensorListener sensorListener = new MySensorListener();

	/**
	 * With a sensor present, the light signal is also fired after 400 ms, so the camera still
	 * opens if no reading arrives; without a sensor it fires at once.
	 */
	private void registerSensorListener() {
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		if (lightSensor != null) {
			sensorListener.reset();
			sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
			UtilsTask.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					trigger.fire(TRIG_MSG_LIGHT);
				}
			}, 400);
		} else {
			System.out.println("没有光传感器");
			trigger.fire(TRIG_MSG_LIGHT);
		}
	}

	private void stopScanAnimation() {
		View v = findViewById(R.id.winscan_line);
		v.clearAnimation();
	}

	/**
	 * The animation is started again from onAnimationEnd for as long as the activity is showing
	 * and scanning, so it loops until stopScanAnimation clears it.
	 */
	private void startScanAnimation() {
		final View line = findViewById(R.id.winscan_line);

		Animation animation = AnimationUtils.loadAnimation(this, R.animator.winscanner_line_move);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (showing && scanning)
					line.startAnimation(animation);
			}
		});
		line.startAnimation(animation);
	}

	/**
	 * Uses only the first reading after reset and then unregisters itself. A reading strictly
	 * between 1 and 20 sets dark; for example 10 gives true, 0.5 or 25 give false. When the torch
	 * is already on, the reading is ignored and the delayed post fires the light signal.
	 */
	private class MySensorListener implements SensorEventListener {
		private boolean fired = false;

		public void reset() {
			fired = false;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (!fired) {
				fired = true;
				removeSensorListener();
				if (!isTorchOn()) {
					// torch is off, this sensor is useful.
					float current = event.values[0];
					dark = (current < 20 && current > 1);
					trigger.fire(TRIG_MSG_LIGHT);
				}
			} else {
				removeSensorListener();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	/**
	 * True between onResume and onPause; stops the scan-line loop once the activity is no longer
	 * showing.
	 */
	private boolean showing = false;

	@Override
	protected void onResume() {
		showing = true;
		super.onResume();

		registerSensorListener();
		// The surface signal is fired here only when the surface outlived the pause; otherwise
		// surfaceChanged fires it later.
		trigger.fire(TRIG_MSG_RESUME);
		if (surfaceOK) {
			trigger.fire(TRIG_MSG_SURFACE);
		}
	}

	public void reInit() {
	}

	private void removeSensorListener() {
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sm.unregisterListener(sensorListener);
	}

	/**
	 * Resetting the trigger makes the camera wait for all three signals again after the next
	 * resume.
	 */
	@Override
	protected void onPause() {
		showing = false;
		trigger.reset();

		closeCamera();
		removeSensorListener();

		super.onPause();
	}

	/**
	 * Written from the surface callbacks and read in onResume to decide whether the surface signal
	 * can be fired right away.
	 */
	private volatile boolean surfaceOK = false;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceOK = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceOK = false;
		closeCamera();
	}

	/**
	 * If the camera is alive, it is reopened right away with the dark flag as the torch state;
	 * otherwise the surface change counts as the surface signal.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceOK = true;
		if (cameraManager.isAlive())
			resetCamera(dark);
		else
			trigger.fire(TRIG_MSG_SURFACE);
	}

	/**
	 * Does nothing when the camera is already open. The frame callback is attached before opening,
	 * and resumeScanning runs after open, so requestFrameData finds an open camera.
	 */
	private void openCamera(boolean torchOn) throws IOException {
		success = false;
		if (!cameraManager.isOpen()) {
			cameraManager.setFrameDataCallback(frameDataCallback);
			drawViewfinder();
			cameraManager.open(torchOn, surfaceView);
			updateLightButtonText();
			resumeScanning();
			WinLog.d("", "open camera");
		}
	}

	/**
	 * Detaches the frame callback before closing, so no frame callback stays registered on the
	 * closed camera.
	 */
	public void closeCamera() {
		cameraManager.setFrameDataCallback(null);
		cameraManager.close();
	}

	/**
	 * Any failure while reopening shows a dialog whose OK and cancel actions both go to
	 * FinishListener.
	 */
	public void resetCamera(boolean torchOn) {
		closeCamera();

		try {
			openCamera(torchOn);
		} catch (Exception e) {
			WinLog.e(TAG, e.getMessage());
			displayFrameworkBugMessageAndExit();
		}
	}

	/**
	 * Target of the trigger callback; the torch starts out as the dark flag says.
	 */
	public void initCamera() {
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
		builder.setPositiveButton(R.string.winscanner_camera_result_ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * The field r carries the decode result from onBack to onFore: if it is null, the next frame
	 * is requested, so frames are processed strictly one at a time.
	 */
	private CameraManager.FrameDataCallback frameDataCallback = new CameraManager.FrameDataCallback() {
		@Override
		public void onFrameData(final int w, final int h, final byte[] data) {
			UtilsTask.backFore(new UtilsTask.BackFore() {
				SimpleDecodeResult r;

				@Override
				public void onFore() {
					if (r != null) {
						onSuccess(r.text, r.bitmap);
					} else {
						requestFrameData();
					}
				}

				@Override
				public void onBack() {
					r = decode(data, w, h);
				}
			});
		}
	};

	private void requestFrameData() {
		if (cameraManager != null && cameraManager.isOpen()) {
			cameraManager.requestPreviewFrame();
		}
	}

	/**
	 * Collects the formats in this order: 1-dim formats if scan1Dim, then QR formats if scanQR;
	 * the result-point callback lets the decoder report points to the viewfinder.
	 */
	private Map<DecodeHintType, Object> getDecodeHints() {
		ResultPointCallback resultPointCallback = new ViewfinderResultPointCallback(viewfinderView);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
		if (scan1Dim) {
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
		}
		if (scanQR) {
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		return hints;
	}

	/**
	 * Switches between the hybrid and global-histogram binarizers on every 1-dim frame.
	 */
	private boolean mHybird = true;

	/**
	 * Returns null when the frame gives no luminance source, when decoding fails, or when
	 * checkFormat rejects the text; reset in finally clears the reader's state for the next frame.
	 */
	private SimpleDecodeResult decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		if (source != null) {
			BinaryBitmap bitmap;
			if (scan1Dim) {
				// alternate the binarizer from frame to frame
				if (mHybird)
					bitmap = new BinaryBitmap(new HybridBinarizer(source));
				else
					bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
				mHybird = !mHybird;
			} else {
				bitmap = new BinaryBitmap(new HybridBinarizer(source));
			}
			try {
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// continue
			} finally {
				multiFormatReader.reset();
			}
		}

		SimpleDecodeResult r = null;
		if (rawResult != null && checkFormat(rawResult.getText())) {
			r = new SimpleDecodeResult();
			r.text = rawResult.getText();
			r.bitmap = bundleThumbnail(source);
		}
		return r;
	}

	/**
	 * Renders the source's thumbnail pixels into an ARGB bitmap and returns it compressed as JPEG
	 * at quality 50.
	 */
	private static byte[] bundleThumbnail(PlanarYUVLuminanceSource source) {
		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
		return out.toByteArray();
	}
}
