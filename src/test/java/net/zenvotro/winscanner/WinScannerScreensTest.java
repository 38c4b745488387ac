/*
 * Opens each scanner screen with Robolectric and fires its surface callbacks so that it opens the
 * shadow camera. It then hands NV21 preview frames to the camera's preview callback, running the
 * UtilsTask background looper where the decode happens and then the main looper. A blank frame
 * must leave the screen scanning. A frame holding a zxing-made QR code must be decoded and its
 * text passed on as each screen does it: a broadcast and result, a repeated scan, a forward,
 * result code 1, or a toast. QRCodeHelper's own encode and decode pair is checked last.
 */
package net.zenvotro.winscanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winscanner.utils.QRCodeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The scanner screens on Robolectric's camera: a preview frame holding a QR code made with zxing is
 * decoded and its text handed on the way each screen does it; a frame without a code leaves the
 * screen scanning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WinScannerScreensTest {

    /**
     * Non-ASCII text, so the UTF-8 hint used when encoding must carry through the screen's decode
     * unchanged.
     */
    private static final String TEXT = "影票 0601-A7";

    @Before
    public void setUp() {
        // the scan line animates for as long as the screen scans: frames run only when the clock moves
        ShadowChoreographer.setPaused(true);
    }

    /** Starts the screen by intent and reports its surface ready, as the device does; the camera opens. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass changes the passed intent itself, which re-aims an intent the main screen built
        // at the scanner class; setup runs the screen up to resumed and visible.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        surfaceChanged(activity);
        return activity;
    }

    private static void surfaceChanged(Activity activity) {
        // The first frame lays the view out so the surface has a size, and the second runs the
        // work posted by surfaceChanged.
        frameTime();
        // Read by private field name, as is cameraManager.camera below, so renaming those fields
        // breaks these helpers.
        SurfaceView surface = ReflectionHelpers.getField(activity, "surfaceView");
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
        }
        frameTime();
    }

    private static Camera camera(Activity activity) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraManager"), "camera");
    }

    /** Hands a preview frame to the open camera's callback, then lets the decode thread and the screen run. */
    private static void frame(Activity activity, String text) throws Exception {
        shadowOf(camera(activity)).invokePreviewCallback(nv21(text));
        // Idling the background looper runs the decode there before frameTime lets the main thread
        // handle whatever the decode posted.
        shadowOf(UtilsTask.getBack().getLooper()).idle();
        frameTime();
    }

    /** Runs the main thread through one display frame (layout, drawing, the posted work). */
    private static void frameTime() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A 640x480 NV21 frame (the camera's preview size) with the QR code of text in its middle; blank for null. */
    private static byte[] nv21(String text) throws Exception {
        int w = 640, h = 480;
        // NV21 holds w*h luminance bytes followed by half as many chroma bytes: 307200 + 153600 =
        // 460800 here.
        byte[] data = new byte[w * h * 3 / 2];
        // All 0xff makes the picture white; the code is drawn into the luminance plane only, the
        // first w*h bytes.
        Arrays.fill(data, (byte) 0xff);
        if (text != null) {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // QRCodeWriter keeps its default quiet zone here because no MARGIN hint is given.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200, hints);
            // Centred: for a 200-wide matrix, left = (640 - 200) / 2 = 220 and top = (480 - 200) /
            // 2 = 140.
            int left = (w - m.getWidth()) / 2, top = (h - m.getHeight()) / 2;
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        // A dark module becomes luminance 0 at row top+y, column left+x of the
                        // luminance plane.
                        data[(top + y) * w + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    private static List<Intent> broadcasts() {
        // Every broadcast the application has sent so far, oldest first, including ones the test
        // sent itself.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void scannerKeepsScanningOnBlankFrameThenBroadcastsAndReturnsText() throws Exception {
        WinScannerActivity activity = open(WinScannerActivity.class, new Intent().putExtra(WinScannerActivity.SCAN_TIP, "对准二维码"));
        assertEquals("对准二维码", ((TextView) activity.findViewById(R.id.scanTip)).getText().toString());
        assertTrue(activity.isCameraOpen());
        // Counts the callback buffers handed to the camera so far; after a blank frame exactly one
        // more must be added, so the screen has asked for another frame instead of stopping.
        int requested = shadowOf(camera(activity)).getAddedCallbackBuffers().size();

        frame(activity, null);
        assertFalse(activity.isFinishing());
        assertTrue(broadcasts().isEmpty());
        assertEquals(requested + 1, shadowOf(camera(activity)).getAddedCallbackBuffers().size());

        frame(activity, TEXT);
        Intent broadcast = broadcasts().get(0);
        assertEquals(WinScannerActivity.BROADCAST_ACTION, broadcast.getAction());
        assertEquals(TEXT, broadcast.getStringExtra(WinScannerActivity.EXTRA_CONTENT));
        assertNotNull(broadcast.getByteArrayExtra(WinScannerActivity.EXTRA_BITMAP));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra(WinScannerActivity.EXTRA_CONTENT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sampleStaysOpenAndScansAgainOnStartBroadcast() throws Exception {
        WinScannerForSample activity = open(WinScannerForSample.class, new Intent());
        frame(activity, TEXT);
        // The sample screen uses the plain "content" key and does not finish after a scan.
        assertEquals(TEXT, broadcasts().get(0).getStringExtra("content"));
        assertFalse(activity.isFinishing());

        // The test's own START_ACTION broadcast, which starts scanning again, lands in the list at
        // index 1, so the second scan's broadcast is at index 2.
        activity.sendBroadcast(new Intent(WinScannerForSample.START_ACTION));
        frameTime();
        frame(activity, "第二张");
        assertEquals("第二张", broadcasts().get(2).getStringExtra("content"));
    }

    @Test
    public void forwardReturnsForMineinfoElseStartsForwardClass() throws Exception {
        // The "mineinfo" scan tip makes the screen return the text as a result rather than start
        // another screen.
        WinScannerActivityForward mine = open(WinScannerActivityForward.class, new Intent().putExtra("scan.tip", "mineinfo"));
        frame(mine, TEXT);
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
        assertEquals(TEXT, shadowOf(mine).getResultIntent().getStringExtra("content"));
        assertTrue(mine.isFinishing());

        // With a forward class and no such tip, the screen starts that class with the text and
        // fromscanner set, then finishes.
        WinScannerActivityForward forward = open(WinScannerActivityForward.class,
                new Intent().putExtra("scan.forwardclass", WinScannerMainActivity.class.getName()));
        frame(forward, TEXT);
        Intent next = shadowOf(forward).getNextStartedActivity();
        assertEquals(WinScannerMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TEXT, next.getStringExtra("content"));
        assertTrue(next.getBooleanExtra("fromscanner", false));
        assertTrue(forward.isFinishing());
    }

    @Test
    public void audiA3ReturnsScanUnderResultCodeOne() throws Exception {
        WinScannerActivityForAudiA3 activity = open(WinScannerActivityForAudiA3.class, new Intent());
        frame(activity, TEXT);
        // Result code 1, not RESULT_OK, which is -1; the picture travels under the "bitmap" key.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra("content"));
        assertNotNull(shadowOf(activity).getResultIntent().getByteArrayExtra("bitmap"));
    }

    @Test
    public void mainScreenToastsTextReturnedByScanner() throws Exception {
        WinScannerMainActivity main = Robolectric.buildActivity(WinScannerMainActivity.class).setup().get();
        main.findViewById(R.id.main_scan).performClick();
        // The click starts the scanner for a result, and that same intent is used to open the
        // scanner screen.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        WinScannerActivity scanner = open(WinScannerActivity.class, scan);
        frame(scanner, TEXT);
        // Hands the scanner's result code and intent back to the main screen as the answer to its
        // request.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The toast uses a custom view whose winsdk_toast_tv shows the text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.winsdk_toast_tv);
        assertEquals(TEXT, toast.getText().toString());
    }

    @Test
    public void qrCodeHelperPictureDecodesToItsText() {
        assertEquals(TEXT, QRCodeHelper.ScanQRCodeImage(QRCodeHelper.createQRBitmap(TEXT, 200, 200, 0, 0)));
        // the ticket's code: no quiet zone, as TicketOrderViewActivity asks
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.MARGIN, 0);
        // The ticket form passes its own hints with no margin, and the picture must still decode.
        Bitmap ticket = QRCodeHelper.createQRBitmap("1234567890", 200, 200, 0, 0, hints);
        assertEquals("1234567890", QRCodeHelper.ScanQRCodeImage(ticket));
        // Empty text gives no bitmap.
        assertNull(QRCodeHelper.createQRBitmap("", 200, 200, 0, 0));
    }
}
