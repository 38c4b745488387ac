/*
 * Runs the whole trailer path under Robolectric. setUp clears the download singletons, starts
 * FilmTestEnv, and writes a box folder that holds a random 700 KiB trailer and a box398.json
 * listing it, served by a BoxServer subclass. It then starts DownloadService and runs
 * DownloadBoxService once, so the list becomes a download request. Only after that does it open
 * ProductFilmScheduleAct and wait for the download icon. mHold is the shared gate: the box stalls
 * ranged responses past 600 KiB until the test counts it down, so the ring can be seen above zero
 * before the file completes. The test then checks the saved bytes and the three players that open
 * the file.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.product;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import box.BoxServer;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadBoxService;
import net.zenvotro.winbase.download.DownloadDBOpenHelper;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.property.WinProperty;
import poly.net.zenvotro.wincrm.Download398PostProcessor;
import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.VideoPlayerActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmTestEnv;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketListActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketOrderActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketVideoPlayerActivity;
import poly.net.zenvotro.wincrm.project.lining.views.CircularProgressBar;

/**
 * A trailer the box lists (11398; "dt" 2, downloaded when the user asks) for the schedule tab's
 * film: the tab offers it, asks first off Wi-Fi, downloads it into the SD video folder with the
 * ring showing progress, and plays it inline and full screen; the special-ticket tab's page of the
 * film plays it too, in the player whose buy button goes to the seats.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmTrailerTest {
    /**
     * The box list gives this name as "replace"; the download is expected to be saved under it in
     * DEFAULT_VIDEO_DIR, and every player must open that path.
     */
    private static final String NAME = "流浪星球-预告.mp4";

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private FilmTestEnv mEnv;
    private BoxServer mBox;
    /**
     * 700 KiB is more than the 600 KiB the box sends before holding, so the tail of the download
     * always waits on mHold.
     */
    private byte[] mTrailer = new byte[700 * 1024];
    private ProductFilmScheduleAct mAct;
    /**
     * A count of 1 means one countDown releases every held read. tearDown counts down again, so a
     * failing test leaves no server thread blocked for up to 20 seconds.
     */
    private final CountDownLatch mHold = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // the last test's download singletons and local receivers (see DownloadServiceTest)
        ReflectionHelpers.setStaticField(DownloadManager.class, "sDownloadManager", null);
        ReflectionHelpers.setStaticField(DownloadDBOperator.class, "sDbOperator", null);
        ReflectionHelpers.setStaticField(DownloadDBOpenHelper.class, "dbOpenHelper", null);
        ReflectionHelpers.setStaticField(BoxManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Download398PostProcessor.class, "sProcessor", null);
        ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        mEnv = new FilmTestEnv().start();
        // what WinCRMApp.onCreate does, on this test's local broadcasts
        Download398PostProcessor.getInstance(mEnv.mApp);
        new File(DirConstants.DEFAULT_VIDEO_DIR).mkdirs();
        // Gives the root path non-zero block counts, so a free-space check made before the
        // download finds room.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);

        File data = mTmp.newFolder("box");
        new File(data, "files").mkdirs();
        // The fixed seed 5 makes the trailer bytes the same on every run; the final byte
        // comparison then catches any lost or misplaced chunk.
        new Random(5).nextBytes(mTrailer);
        Files.write(new File(data, "files/trailer.mp4").toPath(), mTrailer);
        Files.write(new File(data, "box398.json").toPath(), ("{\"type\":0,\"398s\":[{\"category\":\"film\",\"items\":["
                + "{\"id\":\"t1\",\"dt\":2,\"version\":1,\"md5\":\"m-t1\",\"replace\":\"" + NAME + "\","
                + "\"url\":\"{box}/files/trailer.mp4\"}]}]}").getBytes(StandardCharsets.UTF_8));
        // the box holds the rest of the trailer until the test has seen the ring move
        mBox = new BoxServer(BoxUtils.getBoxCGIUrl(), data) {
            @Override
            public Response serve(IHTTPSession session) {
                Response rsp = super.serve(session);
                // Only requests that carry a Range header are throttled; the lookup uses the
                // lower-case header name.
                if (session.getHeaders().get("range") != null) {
                    rsp.setData(new FilterInputStream(rsp.getData()) {
                        private int mSent;

                        @Override
                        public int read(byte[] b, int off, int len) throws IOException {
                            // mSent adds up the requested lengths, not the bytes actually
                            // returned. With 8192-byte reads, for example, the 75th read reaches
                            // exactly 614,400, which is not over the limit, and the 76th (622,592)
                            // is the first to wait.
                            if ((mSent += len) > 600 * 1024) {
                                try {
                                    // The wait is capped at 20 seconds, after which the read goes
                                    // on, so a test that never counts down still lets the transfer
                                    // end.
                                    mHold.await(20, TimeUnit.SECONDS);
                                } catch (InterruptedException e) {
                                    // read may only throw IOException, so an interrupt is wrapped
                                    // in one.
                                    throw new IOException(e);
                                }
                            }
                            return super.read(b, off, len);
                        }
                    });
                }
                return rsp;
            }
        }.startServer();
        // in the hall, on the box's Wi-Fi; the active network stays the mobile one
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID starts with the BOX_WIFI_HEADER property so the device counts as on the hall's
        // box network. Only WifiManager's connection info is set, which is why the download still
        // asks for confirmation.
        shadowOf(wifi).setSSID(WinProperty.getInstance().getParameter("BOX_WIFI_HEADER") + "-hall1");
        shadowOf((WifiManager) mEnv.mApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // the init-done path: DownloadService listening, DownloadBoxService fetching the box's list
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        Robolectric.buildIntentService(DownloadBoxService.class,
                new Intent(mEnv.mApp, DownloadBoxService.class)).create().handleIntent();
        // Blocks until the box list has produced at least one download request, so the screen
        // built next can find the trailer when it checks for it.
        FilmTestEnv.waitFor(() -> !DownloadManager.getDownLoadManager(mEnv.mApp).getAllDownloadRequest().isEmpty());

        mAct = Robolectric.buildActivity(ProductFilmScheduleAct.class).setup().get();
        // The icon shows asynchronously after setup, so each test starts from the point where the
        // trailer is offered.
        FilmTestEnv.waitFor(() -> mAct.findViewById(R.id.video_download_iv).getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() throws Exception {
        mHold.countDown();
        mBox.stop();
        mEnv.stop();
    }


    /**
     * Reads CircularProgressBar's private mProgress by reflection, because the test needs the
     * ring's value and not only its visibility.
     */
    private int progress() throws Exception {
        Field f = CircularProgressBar.class.getDeclaredField("mProgress");
        f.setAccessible(true);
        return f.getInt(mAct.findViewById(R.id.progressbar_download));
    }

    @Test
    public void aBoxTrailerDownloadsWithProgressAndPlays() throws Exception {
        assertEquals(View.GONE, mAct.findViewById(R.id.video_play_iv).getVisibility());
        mAct.findViewById(R.id.video_download_iv).performClick();
        // not on Wi-Fi: asked first
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前处于非wifi环境，是否继续下载？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the positive button, so the ring's visibility is
        // updated before it is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mAct.findViewById(R.id.progressbar_download).getVisibility());

        File trailer = new File(DirConstants.DEFAULT_VIDEO_DIR, NAME);
        // Until mHold is counted down the download cannot finish, so any progress above zero is
        // seen mid-transfer, not at the end.
        FilmTestEnv.waitFor(() -> progress() > 0);
        mHold.countDown();
        FilmTestEnv.waitFor(() -> mAct.findViewById(R.id.video_play_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mAct.findViewById(R.id.progressbar_download).getVisibility());
        // A whole-file comparison proves the ranged download wrote every byte in order.
        assertArrayEquals(mTrailer, Files.readAllBytes(trailer.toPath()));

        // inline, then full screen
        mAct.findViewById(R.id.video_play_iv).performClick();
        VideoView inline = (VideoView) mAct.findViewById(R.id.video_play);
        assertEquals(View.VISIBLE, inline.getVisibility());
        assertEquals(trailer.getPath(), shadowOf(inline).getVideoPath());
        mAct.findViewById(R.id.full_screen_bn).performClick();
        Intent full = shadowOf(mAct).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), full.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, full).setup().get();
        assertEquals("file://" + trailer.getPath(),
                shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());

        // the special-ticket tab's page of that film offers it too; its player buys the ticket on sale
        TicketListActivity tab = Robolectric.buildActivity(TicketListActivity.class).setup().get();
        ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
        // Pages are found by their position tag; the wait covers both the page being created and
        // its play button being shown once the list has loaded.
        FilmTestEnv.waitFor(() -> pager.findViewWithTag(0) != null
                && pager.findViewWithTag(0).findViewById(R.id.play_video).getVisibility() == View.VISIBLE);
        pager.findViewWithTag(0).findViewById(R.id.play_video).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        // The ticket tab passes the saved trailer to its player as the "videoFilePath" extra.
        assertEquals(trailer.getPath(), next.getStringExtra("videoFilePath"));
        TicketVideoPlayerActivity special = Robolectric.buildActivity(TicketVideoPlayerActivity.class, next).setup().get();
        View buy = special.findViewById(R.id.ticket_buy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        assertEquals(TicketOrderActivity.class.getName(),
                shadowOf(special).getNextStartedActivity().getComponent().getClassName());
        // The buy button starts the order screen and also finishes the player.
        assertTrue(special.isFinishing());
    }
}
