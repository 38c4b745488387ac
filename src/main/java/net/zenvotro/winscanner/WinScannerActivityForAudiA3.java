/*
 * Runs a camera barcode scanner screen that decodes QR codes, and one-dimensional codes when
 * asked, from preview frames, and also lets the user type a code by hand. onCreate reads options
 * from the intent and builds the ZXing reader, the camera manager and a Trigger whose callback
 * opens the camera; the three messages it expects are fired by the light-sensor path, onResume and
 * the surface callbacks, and onPause resets it and closes the camera. Once the camera is open,
 * frames are handled one at a time: each is decoded in a background step, a miss requests the next
 * frame, and a hit goes to onSuccess. A result is either returned to the caller through setResult
 * and finish or, when a scan treecode was supplied, handed to a navigation class loaded by
 * reflection.
 */
package net.zenvotro.winscanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the preview surface's callback, so surface creation, change and destruction
 * drive both the surfaceOK flag and camera resets.
 */
public final class WinScannerActivityForAudiA3 extends Activity implements
        SurfaceHolder.Callback
{

    public static final String BROADCAST_ACTION = "net.zenvotro.scan.result";

    /**
     * Matches the literal "content" key that both result paths put into the returned intent.
     */
    public static final String EXTRA_CONTENT = "content";

    /**
     * Matches the literal "bitmap" key. Scan results store JPEG bytes under it, while typed codes
     * store a decoded Bitmap, so a reader of the result must handle both types.
     */
    public static final String EXTRA_BITMAP = "bitmap";

    private static final String TAG = WinScannerActivityForAudiA3.class.getSimpleName();

    /**
     * Intent extra read by processArgs; defaults to true when absent.
     */
    public static final String SCAN_QR_CODE = "scan.qrcode";

    /**
     * Intent extra read by processArgs; defaults to false when absent.
     */
    public static final String SCAN_1DIM = "scan.1dim";

    public static final String SCAN_TIP = "scan.tip";

    // 扫描模式返回的结果码
    private static final int resultCodefromCapture = 1;

    // 输入编码返回的结果码
    private static final int resultCodefromEditText = 2;

    // extra_params中的键：反射调用所用的包名前缀、中间title内容、右侧button跳转的treecode、扫描后跳转的treecode
    private static final String GROUP_NAME = "group_name";

    private static final String TITLE = "title";

    /**
     * The keys below are looked up in the extra_params JSON string, and each is copied into its
     * matching m-prefixed field only when present.
     */
    private static final String TITLE_RIGHT_TO_TREECODE = "title_right_to_treecode";

    private static final String SCAPE_TREECODE = "scape_treecode";

    private static final String JUMP = "jump";

    private static final String TRIG_MSG_LIGHT = "light";

    private static final String TRIG_MSG_RESUME = "resume";

    private static final String TRIG_MSG_SURFACE = "surface";

    /**
     * When false, onSuccess still stops scanning but neither returns a result nor jumps, so the
     * screen stays open with the scan line stopped.
     */
    private boolean finishOnSuccess = true;

    private CameraManager cameraManager;

    private MultiFormatReader multiFormatReader;

    /**
     * Set from the first light-sensor reading and passed to cameraManager.open and resetCamera. It
     * keeps its previous value when no reading arrives or when the torch is on.
     */
    private boolean dark = false;

    /**
     * Guards onSuccess so that only the first decoded frame after a scan starts is acted on;
     * openCamera and resumeScanning clear it.
     */
    private volatile boolean success = false;

    private ViewfinderView viewfinderView;

    private SurfaceView surfaceView;

    private boolean scanQR = true;

    private boolean scan1Dim = false;

    /**
     * Together with showing, decides whether the scan-line animation restarts when it ends.
     */
    private boolean scanning = false;

    private boolean showing = false; // 该Activity是否显示了

    private MySensorListener sensorListener = new MySensorListener();

    private Context mContext;

    /**
     * Package prefix used to build the reflected navigation class name. If it is never set, the
     * name starts with "null" and loading fails, which is only logged.
     */
    String mGroup;

    String mCenterTxt;

    String mTreecode;

    /**
     * When non-empty, a successful scan or typed code jumps to this treecode instead of returning
     * a result to the caller.
     */
    String mScanTreecode;

    String mJump;

    private Trigger trigger;

    private EditText inputCode;

    private Button lightButton;

    /**
     * Records whether the preview surface currently exists, so onResume can fire the surface
     * message itself when no new surface callback comes.
     */
    private volatile boolean surfaceOK = false;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The title feature must be requested before setContentView, otherwise the window rejects
        // the request.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.winscanner_capture_for_audia3);
        mContext = this;

        // The extra_params JSON is parsed before initTitleBar runs, so the custom title and
        // right-button treecode are already set when the bar is built.
        if (getIntent() != null)
        {
            Bundle bundle = getIntent().getBundleExtra("bundledata");
            if (bundle != null)
            {
                String extras = bundle.getString("extra_params");
                if (extras != null)
                    getAndSaveBundleString(extras);
            }
        }

        // 获取传递过来的参数
        processArgs();

        // Falling back to QR keeps the list of possible formats in getDecodeHints from being
        // empty.
        if (!scanQR && !scan1Dim)
        {
            WinLog.e(TAG, "You must scan some code, QRCode or 1dim code.");
            scanQR = true;
        }

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);

        inputCode = (EditText) findViewById(R.id.inputCode);
        lightButton = (Button) findViewById(R.id.lightBtn);

        lightButton.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v)
            {
                // The typed code is lowercased before use, so "AB12" is returned as "ab12".
                String inputcode = inputCode.getText().toString().toLowerCase();
                if (TextUtils.isEmpty(inputcode))
                {
                    WinToast.show(mContext, getString(R.string.winscanner_please_input_mcode));
                }
                else
                {
                    if (TextUtils.isEmpty(mScanTreecode))
                    {
                        Intent it = new Intent();
                        it.putExtra("content", inputcode);
                        // Unlike the camera path, this stores a Bitmap decoded from a fixed
                        // drawable rather than JPEG bytes, and uses result code 2 so the caller
                        // can tell a typed code from a scanned one.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.winscanner_scan_p);
                        it.putExtra("bitmap", bitmap);
                        setResult(resultCodefromEditText, it);
                        finish();
                    }
                    else
                    {
                        jumpToTreeCode(mScanTreecode);
                    }
                }
            }
        });
        trigger = new Trigger();
        // Each name is fired from a different place: light from the sensor path, resume from
        // onResume, surface from onResume or surfaceChanged. onPause resets the trigger, so after
        // every resume all three are sent again before the callback opens the camera.
        trigger.expect(TRIG_MSG_LIGHT, TRIG_MSG_RESUME, TRIG_MSG_SURFACE);
        trigger.setTriggerCallback(new Trigger.OnTrigger()
        {
            @Override
            public void onTrigger(Trigger trigger)
            {
                initCamera();
            }
        });

        // getDecodeHints must run after processArgs and after viewfinderView is found, because it
        // reads both scan flags and wraps the view in a result-point callback.
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(getDecodeHints());

        cameraManager = new CameraManager(this);
        viewfinderView.setCameraManager(cameraManager);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        initTitleBar();
    }

    private void getAndSaveBundleString(String extras)
    {
        try
        {
            JSONObject jobj = new JSONObject(extras);
            if (jobj.has(GROUP_NAME))
                mGroup = jobj.getString(GROUP_NAME);
            if (jobj.has(TITLE))
                mCenterTxt = jobj.getString(TITLE);

            if (jobj.has(TITLE_RIGHT_TO_TREECODE))
                mTreecode = jobj.getString(TITLE_RIGHT_TO_TREECODE);
            if (jobj.has(SCAPE_TREECODE))
                mScanTreecode = jobj.getString(SCAPE_TREECODE);
            if (jobj.has(JUMP))
                mJump = jobj.getString(JUMP);
        }
        catch (JSONException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
    }

    private void initTitleBar()
    {
        ViewGroup vg = (ViewGroup) findViewById(R.id.titleBar);
        TextView backBtn = (TextView) vg.findViewById(R.id.back);
        TextView title = (TextView) vg.findViewById(R.id.title);
        title.setText(getString(R.string.winscanner_scan));
        // The back control shows no text, and tapping it asks the navigation class for the main
        // screen before finishing this activity.
        backBtn.setText("");
        backBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                toMainTabActivity();
                finish();
            }
        });
        TextView right = (TextView) vg.findViewById(R.id.rightbtn);

        if (!TextUtils.isEmpty(mCenterTxt))
            title.setText(mCenterTxt);

        if (!TextUtils.isEmpty(mTreecode))
        {
            right.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = right.getLayoutParams();
            // The right button is made square at one tenth of the display width, for example 108
            // by 108 px on a 1080 px wide display.
            params.width = getWindowManager().getDefaultDisplay().getWidth() / 10;
            params.height = getWindowManager().getDefaultDisplay().getWidth() / 10;
            right.setLayoutParams(params);

            right.setBackgroundResource(R.drawable.titlebar_right_btn_bg);
            right.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    jumpToTreeCode(mTreecode);
                }
            });
        }

        ImageView iv = (ImageView) vg.findViewById(R.id.bottom_line);
        iv.setVisibility(View.GONE);
    }

    /**
     * 通过反射，实现treecode跳转
     */
    private void jumpToTreeCode(String toTreeCode)
    {
        try
        {
            // The class name is the mGroup prefix followed by a fixed package path. Every
            // reflection failure is caught and only logged, so the activity stays open and no
            // result is set.
            Class<?> jump = Class.forName(mGroup + ".net.zenvotro.wincrm.component.navieng."
                    + "NaviTreecodeJump");
            // 依次为也就是需要实例方法的类名，方法名称，参数类型
            Method doJump = jump.getMethod("doJump", String.class);
            // 创建jump对象
            Constructor<?> ctor = jump.getDeclaredConstructor(Activity.class);
            Object jumpObj = null;
            jumpObj = ctor.newInstance(this);
            doJump.invoke(jumpObj, toTreeCode);
        }
        catch (ClassNotFoundException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
        catch (InstantiationException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            // An exception thrown inside doJump arrives wrapped here, and only its message is
            // logged.
            WinLog.e(TAG, e.getMessage());
        }
    }

    /**
     * 通过反射，返回到主页面
     */
    private void toMainTabActivity()
    {
        try
        {
            Class<?> toMain = Class.forName(mGroup + ".net.zenvotro.wincrm.component.navieng."
                    + "NaviTreecodeJump");
            // 依次为也就是需要实例方法的类名，方法名称，参数类型
            Method toMainActivity = toMain.getMethod("toMainActivity", int.class);
            // 创建jump对象
            Constructor<?> ctor = toMain.getDeclaredConstructor(Activity.class);
            Object toMainObj = null;
            toMainObj = ctor.newInstance(this);
            // Calls toMainActivity with 0, using the same reflected class and constructor as
            // jumpToTreeCode.
            toMainActivity.invoke(toMainObj, 0);
        }
        catch (ClassNotFoundException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
        catch (InstantiationException e)
        {
            WinLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isdown = false;
        // Back is consumed here: the navigation call runs, true is returned, and the default back
        // handling, which would finish the activity, is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            toMainTabActivity();
            isdown = true;
        }
        else
        {
            isdown = super.onKeyDown(keyCode, event);
        }
        return isdown;
    }

    private void processArgs()
    {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            // Missing extras leave the field defaults, which are QR on and one-dimensional off.
            scanQR = bundle.getBoolean(SCAN_QR_CODE, true);
            scan1Dim = bundle.getBoolean(SCAN_1DIM, false);
        }
    }

    /**
     * Restarts the scan cycle: it clears the success flag, restarts the scan line, and asks for
     * one frame, which begins the decode loop in frameDataCallback.
     */
    public void resumeScanning()
    {
        WinLog.d("", "resumeScanning");
        scanning = true;
        success = false;
        startScanAnimation();
        requestFrameData();
    }

    /**
     * Only the flag and the animation change here. The frame loop ends because onSuccess neither
     * asks for another frame nor clears success.
     */
    private void stopScanning()
    {
        WinLog.d("", "stopScanning");
        scanning = false;
        stopScanAnimation();
    }

    public boolean isFinishOnSuccess()
    {
        return finishOnSuccess;
    }

    public void setFinishOnSuccess(boolean finishOnSucc)
    {
        this.finishOnSuccess = finishOnSucc;
    }

    void onSuccess(String text, byte[] thumbnail)
    {
        WinLog.d(TAG, "Scan Result: " + text);
        // Only the call that flips success from false to true goes on. If two queued frames both
        // decode, the second call finds success already true and does nothing.
        boolean firstScc = false;
        if (!success)
        {
            firstScc = true;
            success = true;
        }
        if (firstScc)
        {
            stopScanning();
            if (isFinishOnSuccess())
            {
                if (TextUtils.isEmpty(mScanTreecode))
                {
                    Intent it = new Intent();
                    it.putExtra("content", text);
                    it.putExtra("bitmap", thumbnail);
                    // Returns the decoded text with the JPEG thumbnail under result code 1.
                    setResult(resultCodefromCapture, it);
                    finish();
                }
                else
                {
                    jumpToTreeCode(mScanTreecode);
                }
            }
        }
    }

    public boolean isTorchOn()
    {
        return cameraManager != null && cameraManager.isTorchOn();
    }

    public boolean isCameraOpen()
    {
        return cameraManager != null && cameraManager.isOpen();
    }

    public boolean isDark()
    {
        return dark;
    }

    private void registerSensorListener()
    {
        // Every resume resets the listener and registers it again, since it unregisters itself
        // after the first reading and onPause also removes it.
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (s != null)
        {
            sensorListener.reset();
            sm.registerListener(sensorListener, s, SensorManager.SENSOR_DELAY_NORMAL);
            // The light message is fired again after 400 ms whatever the sensor reports, so the
            // camera can still open when no reading comes or the torch was already on.
            UtilsTask.getMainHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    trigger.fire(TRIG_MSG_LIGHT);
                }
            }, 400);
        }
        else
        {
            // Without a light sensor, the light message is fired at once and dark keeps its
            // current value.
            System.out.println("没有光传感器");
            trigger.fire(TRIG_MSG_LIGHT);
        }
    }

    private class MySensorListener implements SensorEventListener
    {
        /**
         * True once a reading has been used; later events only unregister the listener again.
         */
        private boolean fired = false;

        public void reset()
        {
            fired = false;
        }

        public void onSensorChanged(SensorEvent event)
        {
            if (fired)
            {
                removeSensorListener();
            }
            else
            {
                fired = true;
                removeSensorListener();
                // With the torch on, the reading would reflect the torch, so it is ignored and the
                // delayed fire from registerSensorListener supplies the light message.
                if(isTorchOn())
                {
                    return;
                }
                float value = event.values[0];
                // Dark only inside the open range from 1 to 20 lux: 10 gives true, while 0.5 and
                // 25 both give false.
                dark = value < 20 && value > 1;
                trigger.fire(TRIG_MSG_LIGHT);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    }

    private void stopScanAnimation()
    {
        View scanLine = findViewById(R.id.winscan_line);
        scanLine.clearAnimation();
    }

    private void startScanAnimation()
    {
        final View scanLine = findViewById(R.id.winscan_line);
        final Animation scanAnimation = AnimationUtils.loadAnimation(this,
                R.animator.winscanner_line_move);
        scanAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The same animation is restarted each time it ends while the screen is showing
                // and scanning, so stopScanning or onPause ends the loop at the next end.
                if (showing && scanning)
                {
                    scanLine.startAnimation(animation);
                }
            }
        });
        scanLine.startAnimation(scanAnimation);
    }

    @Override
    protected void onResume()
    {
        // The flag is set before the animation can start, so the loop in startScanAnimation is
        // allowed to repeat.
        showing = true;
        super.onResume();

        registerSensorListener();
        trigger.fire(TRIG_MSG_RESUME);
        // A surface that was already created does not produce a new surfaceChanged call, so the
        // flag fires the surface message in its place.
        if(surfaceOK)
        {
            trigger.fire(TRIG_MSG_SURFACE);
        }
    }

    public void reInit()
    {
    }

    private void removeSensorListener()
    {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    protected void onPause()
    {
        showing = false;

        // Resetting first means the camera is reopened only after all three messages arrive again
        // on the next resume.
        trigger.reset();
        closeCamera();
        removeSensorListener();
        super.onPause();
    }

    /**
     * One frame at a time: onBack decodes the frame into r, then onFore either passes a hit to
     * onSuccess or asks for the next frame. No new frame is requested until the current one is
     * handled.
     */
    private CameraManager.FrameDataCallback frameDataCallback = new CameraManager.FrameDataCallback()
    {
        @Override
        public void onFrameData(final int width, final int height, final byte[] data)
        {
            UtilsTask.backFore(new UtilsTask.BackFore()
            {
                SimpleDecodeResult r;

                @Override
                public void onFore()
                {
                    if (r != null)
                    {
                        onSuccess(r.text, r.bitmap);
                    }
                    else
                    {
                        requestFrameData();
                    }
                }

                @Override
                public void onBack()
                {
                    r = decode(data, width, height);
                }
            });
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceOK = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        surfaceOK = false;
        closeCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        surfaceOK = true;
        // With the camera already running, a change in surface size closes and reopens it with the
        // current dark value; otherwise the change counts as the surface message.
        if (cameraManager.isAlive())
        {
            resetCamera(dark);
        }
        else
        {
            trigger.fire(TRIG_MSG_SURFACE);
        }
    }

    private void openCamera(boolean dark) throws IOException
    {
        // success is cleared even when the camera is already open, and in that case nothing else
        // happens and no frame is requested.
        success = false;
        if (!cameraManager.isOpen())
        {
            // The frame callback is attached before open, and resumeScanning then asks for the
            // first frame once the camera is open.
            cameraManager.setFrameDataCallback(frameDataCallback);
            drawViewfinder();
            cameraManager.open(dark, surfaceView);
            resumeScanning();
            WinLog.d("", "open camera");
        }
    }

    public void closeCamera()
    {
        // The callback is cleared before closing; openCamera sets it again on every reopen.
        cameraManager.setFrameDataCallback(null);
        cameraManager.close();
    }

    public void resetCamera(boolean dark)
    {
        closeCamera();
        try
        {
            openCamera(dark);
        }
        catch (Exception e)
        {
            WinLog.e(TAG, e.getMessage());
            displayFrameworkBugMessageAndExit();
        }
    }

    public void initCamera()
    {
        // Repeated trigger callbacks are ignored while the camera is already open.
        if (!cameraManager.isOpen())
        {
            try
            {
                openCamera(dark);
            }
            catch (Exception ioe)
            {
                Log.w(TAG, ioe);
                displayFrameworkBugMessageAndExit();
            }
        }
    }

    private void displayFrameworkBugMessageAndExit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.winscanner_app_name));
        builder.setMessage(getString(R.string.winscanner_msg_camera_framework_bug));
        // Both the OK button and cancelling the dialog go to a FinishListener built with this
        // activity.
        builder.setPositiveButton(R.string.winscanner_camera_result_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    public void drawViewfinder()
    {
        viewfinderView.drawViewfinder();
    }

    private void requestFrameData()
    {
        // Frames are requested only while the manager exists and reports open, so a frame that
        // finishes after closeCamera does not restart the loop.
        if (cameraManager != null && cameraManager.isOpen())
        {
            cameraManager.requestPreviewFrame();
        }
    }

    /**
     * Carries the decoded text and the JPEG thumbnail bytes from the background decode to
     * onSuccess.
     */
    public static class SimpleDecodeResult
    {
        public String text;

        public byte[] bitmap;
    }

    private Map<DecodeHintType, Object> getDecodeHints()
    {
        // The reader reports the points it finds to the viewfinder through this callback while it
        // decodes.
        ResultPointCallback resultPointCallback = new ViewfinderResultPointCallback(viewfinderView);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
                DecodeHintType.class);

        List<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
        // One-dimensional formats are added first and QR formats after; with the defaults the list
        // holds only the QR formats.
        if (scan1Dim)
        {
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        }
        if (scanQR)
        {
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);

        return hints;
    }

    private SimpleDecodeResult decode(byte[] data, int width, int height)
    {
        Result r = null;

        // The manager builds the luminance source from the raw frame. When it returns null, no
        // decode is attempted and the result is null, which makes the loop request another frame.
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        if (source != null)
        {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try
            {
                // A ReaderException means no code was found in this frame, so r stays null.
                r = multiFormatReader.decodeWithState(bitmap);
            }
            catch (ReaderException re)
            {
                // continue
            }
            finally
            {
                // The reader is reset after every attempt, whether it hit or missed, so no state
                // from one frame carries into the next.
                multiFormatReader.reset();
            }
        }
        SimpleDecodeResult res = null;
        if (r != null)
        {
            res = new SimpleDecodeResult();
            res.text = r.getText();
            // The thumbnail is built from the same source that decoded, so it shows the region the
            // code was read from.
            res.bitmap = bundleThumbnail(source);
        }
        return res;
    }

    private static byte[] bundleThumbnail(PlanarYUVLuminanceSource source)
    {
        // The rendered pixels are ARGB ints in rows of the thumbnail width, which is why width
        // serves as the stride.
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height,
                Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressing to JPEG at quality 50 keeps the byte array that travels in the result intent
        // small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        return out.toByteArray();
    }

}
