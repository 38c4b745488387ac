/*
 * Opens the camera through android.hardware.Camera, sets its preview size, flash, white balance,
 * exposure, focus and scene mode, starts the preview, and passes requested preview frames to a
 * FrameDataCallback, rotated 90 degrees when the screen is portrait. Frames are pulled on demand:
 * requestPreviewFrame pushes a marker onto frameRequests and queues frameBuffer, and the preview
 * callback consumes that marker before decoding. Auto focus repeats because focusCallback
 * schedules the next autoFocus call while the camera is alive. open must run before the framing
 * rectangles are asked for, since they read the window size and preview resolution it records, and
 * close clears their caches so the next open recomputes them.
 */
package net.zenvotro.winscanner.core.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winscanner.core.camera.open.OpenCameraManager;
import net.zenvotro.winscanner.utils.XLog;

@SuppressWarnings("deprecation")
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    /**
     * Wait between one auto focus finishing and the next autoFocus call, returned by
     * getAutoFocusDelay.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private static final long AUTO_FOCUS_INTERVAL_MS_SONY = 2000L;

    /**
     * Receiver of decoded-ready frames; while null, sendToDecode drops every frame.
     */
    private FrameDataCallback frameDataCallback = null;

    /**
     * Buffer handed to the camera on each frame request; allocated in open from the actual preview
     * size.
     */
    private byte[] frameBuffer = null;

    /**
     * Target of rotate90 in portrait; the callback receives this array, so its contents are
     * overwritten by the next rotated frame.
     */
    private byte[] frameBuffer90 = null;

    /**
     * One entry per outstanding frame request; the preview callback only delivers a frame while
     * this is non-empty.
     */
    private Stack<Integer> frameRequests = new Stack<Integer>();

    /**
     * Lazily built framing rectangle in view pixels; framingRectInPreview holds the same area in
     * preview pixels.
     */
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean autoFocus = false;

    public void setFrameDataCallback(FrameDataCallback frameDataCallback) {
        this.frameDataCallback = frameDataCallback;
    }

    private final Activity context;

    private Camera camera;

    /**
     * Size of the surface at open time, used to scale the framing rectangle; cameraResolution is
     * the chosen preview size in sensor orientation.
     */
    private Point windowSize;
    private Point cameraResolution;

    private boolean previewing;

    public CameraManager(Activity context) {
        this.context = context;
        XLog.setPrinter(new XLog.ConsolePrinter());
    }

    public Point getWindowSize() {
        return windowSize;
    }

    /**
     * Returns AUTO_FOCUS_INTERVAL_MS for every device.
     */
    private long getAutoFocusDelay() {
        String brand = Build.BRAND.trim();
        if ("Sony".equals(brand)) {
        }
        return AUTO_FOCUS_INTERVAL_MS;
    }

    /**
     * Both the focus loop and the frame path check this, so they stop once close clears previewing
     * or the camera.
     */
    public boolean isAlive() {
        return camera != null && previewing;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * True only when both model and brand match, ignoring case.
     */
    private boolean isModel(String brand, String model) {
        return Build.MODEL.toLowerCase(Locale.getDefault()).equals(model.toLowerCase())
                && Build.BRAND.toLowerCase(Locale.getDefault()).equals(brand.toLowerCase());
    }

    private boolean isBrand(String brand) {
        return Build.BRAND.toLowerCase(Locale.getDefault()).equals(brand.toLowerCase());
    }

    /**
     * Logs the device and returns false, so open prefers FOCUS_MODE_AUTO over macro.
     */
    public boolean isMacro() {
        WinLog.d("brand:", Build.BRAND, " Model:", Build.MODEL);
        System.out.println("brand:" + Build.BRAND + " Model:" + Build.MODEL);
        return false;
    }

    public boolean isFocusArea() {
        return false;
    }

    /**
     * Returns 1 once the preview runs, 0 when no parameters could be read (the camera is closed
     * again), and -1 when neither auto nor macro focus is supported, returned before the
     * parameters are applied or the preview started; throws IOException when no camera opens.
     */
    @SuppressLint("NewApi")
    public synchronized int open(boolean torchOn, final SurfaceView surfaceView) throws IOException {
        windowSize = new Point(surfaceView.getWidth(), surfaceView.getHeight());
        WinLog.d("window size: ", windowSize.x, windowSize.y);
        final SurfaceHolder holder = surfaceView.getHolder();
        // Only one camera is held at a time, so any previous one is released first.
        if (isOpen()) {
            close();
        }

        camera = new OpenCameraManager().build().open();

        if (camera == null) {
            throw new IOException();
        }
        camera.setPreviewDisplay(holder);

        Camera.Parameters param = camera.getParameters();
        if (param == null) {
            close();
            return 0;
        }

        cameraResolution = findBestPreviewSizeValue(param);
        boolean portrait = isScreenOriatationPortrait(context);
        if (portrait) {
            // Rotates only what is displayed; the frame bytes stay in sensor orientation, which is
            // why sendToDecode rotates them itself.
            camera.setDisplayOrientation(90);
        }

        String flashMode;
        if (torchOn) {
            // Torch is preferred, with FLASH_MODE_ON as fallback; a null result leaves the flash
            // setting untouched.
            flashMode = findSettableValue(param.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_ON);
        } else {
            flashMode = findSettableValue(param.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
        }
        if (flashMode != null) {
            param.setFlashMode(flashMode);
        }

        // White balance and exposure are only adjusted when a lit flash mode was actually chosen.
        boolean isOn = Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)
                || Camera.Parameters.FLASH_MODE_ON.equals(flashMode);

        if (isOn) {
            String whiteBalance = findSettableValue(param.getSupportedWhiteBalance(), Camera.Parameters.WHITE_BALANCE_AUTO);
            WinLog.d("whiteBalance: ", whiteBalance);
            if (whiteBalance != null && !isModel("huawei", "P6-U06")) {
                param.setWhiteBalance(whiteBalance);
            }
            setExposure(param, isOn);
        }
        String focusMode;
        if (isMacro()) {
            focusMode = findSettableValue(param.getSupportedFocusModes(),
                    Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_AUTO
                    , Camera.Parameters.FOCUS_MODE_EDOF);
        } else {
            focusMode = findSettableValue(param.getSupportedFocusModes(),
                    Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO
                    , Camera.Parameters.FOCUS_MODE_EDOF);
        }
        WinLog.d("focus mode: ", focusMode);
        if (focusMode != null) {
            param.setFocusMode(focusMode);
        }

        param.setPreviewSize(cameraResolution.x, cameraResolution.y);
        // True when AUTO or MACRO focus is supported.
        autoFocus = isSupportAutoFocus(param);
        if (!autoFocus) {
            return -1;
        }

        if (autoFocus && isFocusArea()) {
            fillFocusArea(param);
        }

        if (isBrand("sony")) {
            String mode = Camera.Parameters.SCENE_MODE_BARCODE;
            param.setSceneMode(mode);
        }
        printParams(param);
        camera.setParameters(param);
        camera.startPreview();
        previewing = true;
        Camera.Parameters p = camera.getParameters();
        Camera.Size size = p.getPreviewSize();

        // For a 640x480 preview with a 12 bits-per-pixel format this gives 3,686,400 bytes for
        // each of the two buffers.
        int bufSize = size.width * size.height * ImageFormat.getBitsPerPixel(p.getPreviewFormat());
        frameBuffer = new byte[bufSize];
        frameBuffer90 = new byte[bufSize];
        // With a buffered callback, a frame arrives only after a buffer is queued through
        // addCallbackBuffer.
        camera.setPreviewCallbackWithBuffer(previewCallback);
        // Starts the focus loop and the first frame request 300 ms after the preview begins.
        UtilsTask.foreDelay(new Runnable() {
            @Override
            public void run() {
                doFocus();
            }
        }, 300);
        return 1;
    }

    private void doFocus() {
        if (camera != null) {
            if (autoFocus) {
                camera.autoFocus(focusCallback);
            } else {
                camera.cancelAutoFocus();
            }
            requestPreviewFrame();
        }
    }

    /**
     * Pushes one marker and queues frameBuffer; does nothing unless the camera is alive.
     */
    public void requestPreviewFrame() {
        if (isAlive()) {
            frameRequests.push(0);
            camera.addCallbackBuffer(frameBuffer);
        }
    }

    /**
     * Prints the flattened parameters in 1024-character chunks, so 2500 characters print as 1024,
     * 1024 and 452.
     */
    private void printParams(Camera.Parameters p) {
        String s = p.flatten();
        while (s.length() > 1024) {
            System.out.println(s.substring(0, 1024));
            s = s.substring(1024);
        }
        System.out.println(s);
    }

    private int px(int dp) {
        return UtilsScreen.dip2pix(context, dp);
    }

    /**
     * Builds a centered focus rectangle in the camera's -1000..1000 area space, taking
     * widthPercent of the 2000 span and scaling the height by the window aspect. With 0.5 and a
     * 1080x1920 window, heightPercent is 0.28125 and the result is (-500, -281, 500, 281).
     */
    private Rect getRect(final float widthPercent) {
        final float heightPercent = getWindowSize().x * widthPercent / getWindowSize().y;
        final float max = 2000 * widthPercent;
        final float left = -max / 2;
        final float top = -(heightPercent * 2000) / 2;
        final float right = -left;
        final float bottom = -top;
        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        WinLog.d("focus area:", rect);
        return rect;
    }

    @SuppressLint("NewApi")
    private void fillFocusArea(Camera.Parameters param) {
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                int num = param.getMaxNumFocusAreas();
                if (num > 0) {
                    List<Camera.Area> areas = new ArrayList<Camera.Area>();
                    float percent = .5f;
                    Rect rect = getRect(percent);
                    WinLog.d("focus area ", rect);
                    Camera.Area area = new Camera.Area(rect, 1000);
                    areas.add(area);
                    param.setFocusAreas(areas);
                    if (param.getMaxNumMeteringAreas() > 0) {
                        param.setMeteringAreas(areas);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * previewing is cleared and the field nulled before release so callbacks and delayed focus
     * runs see the camera as gone.
     */
    public synchronized void close() {
        previewing = false;
        if (camera != null) {
            Camera mCamera = camera;
            camera = null;
            mCamera.setPreviewCallback(null);
            WinLog.d("cancel auto focus");
            mCamera.cancelAutoFocus();
            WinLog.d("stopPreview");
            mCamera.stopPreview();
            WinLog.d("release");
            mCamera.release();
            framingRect = null;
            framingRectInPreview = null;
        }
        WinLog.d("camera manager closed");
        Runtime.getRuntime().gc();
    }

    /**
     * Pins v into [min, max]; clamp(-20, -12, 12) gives -12.
     */
    private int clamp(int v, int min, int max) {
        if (v < min) {
            v = min;
        }
        if (v > max) {
            v = max;
        }
        return v;
    }

    /**
     * Only touches devices reporting a nonzero compensation range; with the light on it uses a
     * negative per-device value, otherwise 0, clamped to that range, so -20 on a -12..12 device
     * becomes -12.
     */
    private void setExposure(Camera.Parameters parameters, boolean lightOn) {
        int minExposure = parameters.getMinExposureCompensation();
        int maxExposure = parameters.getMaxExposureCompensation();
        if (minExposure != 0 || maxExposure != 0) {
            int val = 0;
            if (lightOn) {
                if (isBrand("htc")) {
                    val = -10;
                } else if (isModel("samsung", "SM-N9006")) {
                    val = -12;
                } else if (isModel("xiaomi", "MI 3")) {
                    val = -20;
                } else {
                    val = -5;
                }
            }
            val = clamp(val, minExposure, maxExposure);
            parameters.setExposureCompensation(val);
        }
    }

    /**
     * Sorts a copy of the supported sizes by width and takes the first at least 600 wide and 400
     * high; from 320x240, 640x480 and 1280x720 it picks 640x480. Without a list or a match it
     * keeps the current preview size.
     */
    private Point findBestPreviewSizeValue(Camera.Parameters parameters) {
        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        if (rawSupportedSizes != null) {
            List<Camera.Size> supportedPreviewSizes = new ArrayList<Camera.Size>(rawSupportedSizes);
            Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return lhs.width - rhs.width;
                }
            });
            for (Camera.Size size : supportedPreviewSizes) {
                if (size.width >= 600 && size.height >= 400) {
                    return new Point(size.width, size.height);
                }
            }
        }
        Camera.Size defaultSize = parameters.getPreviewSize();
        return new Point(defaultSize.width, defaultSize.height);
    }

    /**
     * Returns the first desired value, in argument order, that the device supports; null when the
     * list is null or nothing matches.
     */
    private static String findSettableValue(Collection<String> supportedValues, String... desiredValues) {
        String result = null;
        if (supportedValues != null) {
            for (String desiredValue : desiredValues) {
                if (supportedValues.contains(desiredValue)) {
                    result = desiredValue;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Each delivery consumes one pending request, and the buffer is only requeued by
     * requestPreviewFrame, so the consumer must request again for the next frame.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data != null && !frameRequests.isEmpty()) {
                try {
                    frameRequests.pop();
                } catch (Exception e) {
                }

                if (isAlive()) {
                    sendToDecode(data);
                }
            }
        }
    };

    /**
     * Rotates the width-by-height luminance plane clockwise: input pixel (x, y) lands at row x,
     * column height-1-y. With width 4 and height 2, input index 0 goes to output index 1; only the
     * first width*height bytes are written.
     */
    private void rotate90(byte[] indata, int width, int height, byte[] outdata) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                outdata[x * height + height - y - 1] = indata[x + y * width];
            }
        }
    }

    /**
     * Portrait frames are rotated and reported with width and height swapped, matching the
     * portrait mapping in getFramingRectInPreview.
     */
    private void sendToDecode(byte[] data) {
        if (cameraResolution != null && frameDataCallback != null) {
            int w = cameraResolution.x;
            int h = cameraResolution.y;
            if (isScreenOriatationPortrait(context)) {
                rotate90(data, w, h, frameBuffer90);
                frameDataCallback.onFrameData(h, w, frameBuffer90);
            } else {
                frameDataCallback.onFrameData(w, h, data);
            }
        }
    }

    /**
     * After each focus pass, schedules another autoFocus after getAutoFocusDelay; isAlive is
     * checked again when the delay ends because the camera may have closed meanwhile.
     */
    Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            if (isAlive()) {
                WinLog.d("auto focus", success);
                UtilsTask.foreDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (isAlive()) {
                            try {
                                CameraManager.this.camera.autoFocus(focusCallback);
                            } catch (Exception e) {
                                WinLog.e(TAG, e.getMessage());
                            }
                        }
                    }
                }, getAutoFocusDelay());
            }
        }
    };

    /**
     * A square of 260 dp centered in the window; with 780 px on a 1080x1920 window it becomes
     * (150, 570, 930, 1350).
     */
    public Rect getFramingRect() {
        if (null == framingRect) {
            synchronized (CameraManager.this) {
                int hintWidth = px(260);
                int hintHeight = hintWidth;
                int topOffset = (getWindowSize().y - hintHeight) / 2;
                int leftOffset = (getWindowSize().x - hintWidth) / 2;
                framingRect = new Rect(leftOffset, topOffset, leftOffset + hintWidth, topOffset + hintHeight);
                WinLog.d("Frame rect:", framingRect);
            }
        }
        return framingRect;
    }

    /**
     * In portrait the preview's long axis runs down the screen, so horizontal edges scale by the
     * preview height and vertical edges by the preview width. With preview 1280x720 and rect (150,
     * 570, 930, 1350) on 1080x1920 this gives (100, 380, 620, 900); returns null and caches
     * nothing while the resolution is unknown.
     */
    public Rect getFramingRectInPreview() {
        if (null == framingRectInPreview) {
            synchronized (CameraManager.this) {
                Rect rect = new Rect(getFramingRect());
                Point cameraResolution = getCameraResolution();
                if (cameraResolution == null) {
                    return null;
                }
                if (isScreenOriatationPortrait(context)) {
                    rect.left = rect.left * cameraResolution.y / getWindowSize().x;
                    rect.right = rect.right * cameraResolution.y / getWindowSize().x;
                    rect.top = rect.top * cameraResolution.x / getWindowSize().y;
                    rect.bottom = rect.bottom * cameraResolution.x / getWindowSize().y;
                } else {
                    rect.left = rect.left * cameraResolution.x / getWindowSize().x;
                    rect.right = rect.right * cameraResolution.x / getWindowSize().x;
                    rect.top = rect.top * cameraResolution.y / getWindowSize().y;
                    rect.bottom = rect.bottom * cameraResolution.y / getWindowSize().y;
                }
                framingRectInPreview = rect;
                WinLog.d("preview rect: ", framingRectInPreview);
            }
        }
        return framingRectInPreview;
    }

    /**
     * Builds a luminance source for the part of a preview frame that lies
     * inside the framing rectangle.
     *
     * @param data   A preview frame.
     * @param width  The width of the image.
     * @param height The height of the image.
     * @return A PlanarYUVLuminanceSource instance, or null if no preview rectangle is known.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The crop is in delivered-frame coordinates, so width and height must be those the frame
        // callback reported, already swapped in portrait.
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }

        // Go ahead and assume it's YUV rather than die.

        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    /**
     * Reads the live parameters, so it reflects the flash mode actually applied by open.
     */
    public boolean isTorchOn() {
        boolean result = false;
        if (isAlive()) {
            Camera.Parameters mParameters = camera.getParameters();
            String mode = mParameters.getFlashMode();
            if (Camera.Parameters.FLASH_MODE_ON.equals(mode)
                    || Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True whenever the camera reports any flash mode list, even without a torch mode.
     */
    public boolean isSupportFlashMode() {
        boolean result = false;
        if (camera != null) {
            Camera.Parameters mParameters = camera.getParameters();
            if (mParameters.getSupportedFlashModes() != null) {
                result = true;
            }
        }
        return result;
    }

    private boolean isSupportAutoFocus(Camera.Parameters mParameters) {
        String res = findSettableValue(mParameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_MACRO);
        return res != null;
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * width and height describe the data as delivered, after any portrait rotation.
     */
    public interface FrameDataCallback {
        void onFrameData(int width, int height, byte[] data);
    }

}
