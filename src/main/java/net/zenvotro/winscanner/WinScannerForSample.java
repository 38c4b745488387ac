/*
 * Runs a camera scanning screen that decodes QR and/or one-dimensional barcodes from preview
 * frames with ZXing and sends each accepted result as a broadcast limited to this package,
 * optionally also finishing with a result Intent. A Trigger is given two messages, one from
 * onResume and one from onResume or surfaceChanged, and its callback opens the camera through
 * initCamera. Opening the camera starts a loop: requestFrameData asks for one preview frame,
 * frameDataCallback decodes it, and onFore either hands the result to onSuccess or requests the
 * next frame. After a success the loop stays stopped until a START_ACTION broadcast resets the
 * camera or the activity is paused and resumed.
 */
package net.zenvotro.winscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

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

import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.core.DecodeFormatManager;
import net.zenvotro.winscanner.core.FinishListener;
import net.zenvotro.winscanner.core.Trigger;
import net.zenvotro.winscanner.core.ViewfinderResultPointCallback;
import net.zenvotro.winscanner.core.ViewfinderView;
import net.zenvotro.winscanner.core.camera.CameraManager;

/**
 * This Activity can be used to post a broadcast message as many as scanned times.
 * <p>If you want the result code, call {@link #setFinishOnSuccess(boolean)} with true.</p>
 */
public class WinScannerForSample extends Activity implements SurfaceHolder.Callback {

    /**
     * Action the StartReciver listens for; a broadcast with it resets the camera, which restarts
     * scanning after a success.
     */
    public static final String START_ACTION = "net.zenvotro.scan.start";
    
    private final static String TAG = WinScannerForSample.class.getSimpleName();

    /**
     * Message names the trigger expects in onCreate; TRIG_MSG_RESUME is fired from onResume and
     * TRIG_MSG_SURFACE from onResume or surfaceChanged once the surface exists.
     */
    private final static String TRIG_MSG_RESUME = "resume";
    private final static String TRIG_MSG_SURFACE = "surface";

    private CameraManager cameraManager;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    private View scanLineView;

    private Trigger trigger;
    private MultiFormatReader multiFormatReader;

    /**
     * finishOnSuccess defaults to false, so by default results only go out as broadcasts; success
     * lets onSuccess ignore every result after the first until openCamera or resumeScanning clears
     * it.
     */
    private boolean finishOnSuccess = false;
    private volatile boolean success = false;
    /**
     * Defaults used when the launching Intent has no extras; processArgs overrides them.
     */
    private boolean scanQR = true;
    private boolean scan1Dim = false;

    /**
     * If the scan is running, it will keep asking the camera to capture the preview frames.
     * Setting this value false will cancel the scan.
     * */
    private boolean scanning = false;

    /** To indicate whether the activity is running on the screen.*/
    private boolean showing = false;

    /** To indicate whether the surface is created and ready to use.*/
    private volatile boolean surfaceOK = false;

    /** To accept the captured frames from the camera.*/
    private CameraManager.FrameDataCallback frameDataCallback = new CameraManager.FrameDataCallback() {
        // Each delivered frame is decoded once: decode runs in onBack and stores its outcome in r,
        // then onFore reads r, so a new frame is requested only after this one gave no result.
        @Override
        public void onFrameData(final int width, final int height, final byte[] frameData) {
            UtilsTask.backFore(new UtilsTask.BackFore() {
                SimpleDecodeResult r;
                @Override
                public void onFore() {
                    if (r != null) {
                        // Got the result
                        onSuccess(r.text, r.bitmap);
                    } else {
                        // Didn't get the result
                        requestFrameData();
                    }
                }
                @Override
                public void onBack() {
                    r = decode(frameData, width, height);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // 保持常亮 - 不然扫不了
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.winscanner_capture_sample);

        // 解析arguments
        processArgs();
        // If the extras turned both kinds off, QR is forced on so getDecodeHints never builds an
        // empty format list.
        if (!scanQR && !scan1Dim) {
            // 至少扫一种
            WinLog.e(TAG, "You must scan some code, QRCode or 1dim code.");
            scanQR = true;
        }

        // 初始化变量
        viewfinderView = (ViewfinderView) findViewById(R.id.sample_viewfinder_view);
        surfaceView = (SurfaceView) findViewById(R.id.sample_preview_view);
        scanLineView = findViewById(R.id.sample_winscan_line);

        // The trigger is told to expect both messages; its callback calls initCamera, which does
        // nothing if the camera is already open.
        trigger = new Trigger();
        trigger.expect(TRIG_MSG_RESUME, TRIG_MSG_SURFACE);
        trigger.setTriggerCallback(new Trigger.OnTrigger() {
            @Override
            public void onTrigger(Trigger trigger) {
                initCamera();
            }
        });

        // Hints are built here, after processArgs set the scan flags and after viewfinderView was
        // found, because getDecodeHints reads both.
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(getDecodeHints());

        cameraManager = new CameraManager(this);
        viewfinderView.setCameraManager(cameraManager);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The receiver stays registered until onDestroy, so START_ACTION restarts scanning only
        // while this activity exists.
        mStartReciver = new StartReciver();
        IntentFilter filter = new IntentFilter(START_ACTION);
        registerReceiver(mStartReciver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mStartReciver);
    }

    private void processArgs() {
        // Without extras the field defaults stand; with extras but no scan.format entry,
        // mScanFormat becomes null, which checkFormat treats like an empty list.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            scanQR = extras.getBoolean("scan.qrcode", true);
            scan1Dim = extras.getBoolean("scan.1dim", false);
            mScanFormat = (ArrayList<String>)extras.getSerializable("scan.format");
        }
    }

    /**
     * Clears success before requesting a frame so the next decoded result is reported, and
     * restarts the line animation.
     */
    public void resumeScanning() {
        WinLog.d("", "resumeScanning");
        scanning = true;
        success = false;
        startScanAnimation();
        requestFrameData();
    }

    private void stopScanning() {
        WinLog.d("", "stopScanning");
        // This only stops the animation and marks the state; frame requests stop because onFore
        // does not request another frame after a success.
        scanning = false;
        stopScanAnimation();
    }

    /**
     * If this value set true, the activity will set a result and then finish itself on scan-success.
     */
    public boolean isFinishOnSuccess() {
        return finishOnSuccess;
    }

    /**
     * If this value set true, the activity will set a result and then finish itself on scan-success.
     */
    public void setFinishOnSuccess(boolean finishOnSucc) {
        this.finishOnSuccess = finishOnSucc;
    }

    /**
     * Called from onFore with a decoded result. The success flag makes it act only on the first
     * result; later calls just log until resumeScanning or openCamera clears the flag.
     */
    void onSuccess(String resultText, byte[] resultBitmap) {
        WinLog.d(TAG, "Scan Result: " + resultText);
        if (!success) {
            success = true;
            stopScanning();
            // post broadcast
            Intent it = new Intent("net.zenvotro.scan.result");
            // setPackage limits delivery of the result broadcast to receivers in this app's
            // package.
            it.setPackage(getPackageName());
            it.putExtra("content", resultText);
            it.putExtra("bitmap", resultBitmap);
            try {
                sendBroadcast(it);
            } catch (Exception e) {
            }
            // The same content and JPEG thumbnail bytes go into the result Intent before finish.
            if (isFinishOnSuccess()) {
                // Close self with result code
                Intent it2 = new Intent();
                it2.putExtra("content", resultText);
                it2.putExtra("bitmap", resultBitmap);
                setResult(RESULT_OK, it2);
                finish();
            }
        }
    }

    public boolean isCameraOpen() {
        return cameraManager != null && cameraManager.isOpen();
    }
    
    private void stopScanAnimation() {
        scanLineView.clearAnimation();
    }

    private void startScanAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.animator.winscanner_line_move);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is restarted from onAnimationEnd instead of repeating, so it stops
                // by itself once the screen is hidden or scanning ends.
                if (showing && scanning) {
                    scanLineView.startAnimation(animation); //循环
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        };
        animation.setAnimationListener(listener);
        scanLineView.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        // 标记已显示
        showing = true;
        // 启动摄像头
        super.onResume();
        trigger.fire(TRIG_MSG_RESUME);
        // If the surface already exists, the surface message is fired here as well, so resuming
        // with a live surface still opens the camera.
        if (surfaceOK) {
            trigger.fire(TRIG_MSG_SURFACE);
        }
    }

    @Override
    protected void onPause() {
        // 标记已伏下
        showing = false;
        // 重置触发器
        trigger.reset();
        // 停止摄像头
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceOK = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceOK = false;
        // surfaceOK false keeps onResume from firing the surface message until a new surface
        // arrives.
        closeCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceOK = true;
        // A camera already running is closed and reopened so it uses the changed surface;
        // otherwise this change supplies the surface message to the trigger.
        if (cameraManager.isAlive()) {
            resetCamera(false);
        } else {
            trigger.fire(TRIG_MSG_SURFACE);
        }
    }

    /**
     * Only clears success when the camera is already open. Otherwise the frame callback is set
     * before open so frames reach decoding, the viewfinder is drawn, and resumeScanning requests
     * the first frame.
     */
    private void openCamera(boolean isTriggerOn) throws IOException {
        success = false;
        if (!cameraManager.isOpen()) {
            cameraManager.setFrameDataCallback(frameDataCallback);
            drawViewfinder();
            cameraManager.open(isTriggerOn, surfaceView);
            resumeScanning();
            WinLog.d("", "open camera");
        }
    }

    public void closeCamera() {
        cameraManager.setFrameDataCallback(null);
        cameraManager.close();
    }
    
    /**
     * Used by surfaceChanged and the START_ACTION receiver; closing first makes openCamera's
     * isOpen check pass, so the camera reopens and scanning restarts. A failure shows the error
     * dialog built with FinishListener.
     */
    public void resetCamera(boolean isTriggerOn) {
        closeCamera();
        try {
			openCamera(isTriggerOn);
		} catch (Exception e){
			WinLog.e(TAG, e.getMessage());
			displayFrameworkBugMessageAndExit();
		}
    }

    public void initCamera() {
        if (!cameraManager.isOpen()) {
            try {
                openCamera(false);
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

    private void requestFrameData() {
        // Frames are requested only while the camera is open, so a decode that finishes after
        // closeCamera ends the loop instead of asking a closed camera.
        if (cameraManager != null && cameraManager.isOpen()) {
            cameraManager.requestPreviewFrame();
        }
    }

    /**
     * Formats follow the flags: 1D only, QR only, or both with 1D formats first. The result point
     * callback lets the reader report found points to viewfinderView.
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
     * Text and JPEG thumbnail bytes of one accepted decode; decode returns null when there is
     * none.
     */
    public static class SimpleDecodeResult {
        public String text;
        public byte[] bitmap;
    }

    /**
     * mHybird flips on every 1D frame decode; mScanFormat holds the format names from the
     * scan.format extra that checkFormat uses.
     */
    private boolean mHybird = true;
    private ArrayList<String> mScanFormat = new ArrayList<String>();

    private SimpleDecodeResult decode(byte[] frameData, int width, int height) {
        Result rawResult = null;
        // If buildLuminanceSource returns null, no decode is tried and null is returned.
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(frameData, width, height);
        if (source != null) {
            BinaryBitmap bitmap;
            // With 1D scanning on, successive frames alternate binarizers, e.g. frame 1
            // HybridBinarizer, frame 2 GlobalHistogramBinarizer, frame 3 HybridBinarizer; QR-only
            // scans always use HybridBinarizer.
            if (scan1Dim) {
                // 1Dim码时交替使用两种二值化
                if (mHybird) {
                    bitmap = new BinaryBitmap(new HybridBinarizer(source));
                } else {
                    bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                }
                mHybird = !mHybird;
            } else {
                bitmap = new BinaryBitmap(new HybridBinarizer(source));
            }
            // ReaderException means nothing was found in this frame and rawResult stays null; the
            // reset in finally clears the reader's state after every attempt.
            try {
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // continue
            } finally {
                multiFormatReader.reset();
            }
        }

        SimpleDecodeResult result = null;
        // A result counts only if checkFormat accepts its text; otherwise the null return makes
        // onFore request the next frame.
        if (rawResult != null && checkFormat(rawResult.getText())) {
            result = new SimpleDecodeResult();
            result.text = rawResult.getText();
            result.bitmap = bundleThumbnail(source);
        }
        return result;
    }

    private static byte[] bundleThumbnail(PlanarYUVLuminanceSource source) {
        // The luminance source's thumbnail pixels are wrapped in an ARGB_8888 bitmap with stride
        // equal to its width and compressed to JPEG at quality 50 for the Intent extras.
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width,
                width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        return out.toByteArray();
    }
    
    /**
     * Filtering applies only when scan.format lists names and only 1D codes are scanned, that is
     * scanQR false and scan1Dim true; every other setup accepts any text.
     */
    private boolean checkFormat(String code){
    	
    	if (mScanFormat == null || mScanFormat.size() == 0) {
    	    // 没指定格式 - 过
    	    return true;
    	}

        if (scanQR || !scan1Dim) {
            // 没扫1Dim码 - 过
            return true;
        }
        
        // 为空或非数字 - 不过
        if (TextUtils.isEmpty(code) || !TextUtils.isDigitsOnly(code)) {
            return false;
        }
    	// EAN_8 codes are padded with five leading zeros to 13 digits so the same check-digit test
    	// applies, e.g. 96385074 becomes 0000096385074 and its check digit 4 passes.
    	if ((mScanFormat.contains("EAN_13") && code.length() == 13 && checkEAN13(code))
    			 || (mScanFormat.contains("EAN_8") && code.length() == 8 && checkEAN13("00000"+code))) {
    		// 是EAN_13或EAN_8格式,过
    		return true;
    	}
        // 不符合 - 不过
        return false;
    }
    
    /**
     * Expects at least 13 digit characters, which checkFormat ensures. Digits at even indices 0 to
     * 10 count once and at odd indices 1 to 11 three times; the check digit is what brings the sum
     * to a multiple of 10. For 4006381333931: 20 + 23*3 = 89, 89 % 10 = 9, 10 - 9 = 1, which
     * matches the last digit.
     */
    private boolean checkEAN13(String code) {
        int evenSum =  0;
        int oddSum = 0;
        for (int i = 0; i < 12; ++i) {
            char c = code.charAt(i);
            if (i%2 == 0) {
                // 奇数
                evenSum += c - '0';
            } else {
                oddSum += c - '0';
            }
        }
        int res = (evenSum + oddSum*3) % 10;
        // A remainder of 0 gives check digit 0 rather than 10.
        if (res != 0) {
            res = 10 - res;
        }
        return res == code.charAt(12) - '0';
    }

    class StartReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any START_ACTION broadcast closes and reopens the camera, which clears success and
            // restarts the frame loop.
            if (START_ACTION.equals(action)) {
                resetCamera(false);
            }
        }
        
    }

    private StartReciver mStartReciver;
}
