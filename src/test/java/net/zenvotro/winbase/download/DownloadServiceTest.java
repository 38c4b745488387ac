/*
 * In setUp, the singletons are reset, the SD folders are made and given StatFs space, and a temp
 * folder holding box398.json and a random trailer is served by BoxServer at
 * BoxUtils.getBoxCGIUrl(). It also fakes a Wi-Fi SSID that starts with BOX_WIFI_HEADER and
 * registers a receiver that records each finished download's url and path. Each test starts
 * DownloadService, then feeds it a list, either through the init-done broadcast and
 * DownloadBoxService or directly over LocalBroadcastManager with send. waitForDone pumps the main
 * looper until a download finishes, and results are checked by the file's bytes and its
 * download.db row.
 */
package net.zenvotro.winbase.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import box.BoxServer;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.property.WinProperty;
import poly.net.zenvotro.wincrm.WinResConstant;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;

/**
 * Downloads from the box: after the init-done broadcast the box's 398 list is fetched, its file
 * downloaded with Range requests into the SD folders and recorded as finished in download.db;
 * DownloadService's list rules (box_ category, expiry, truncate) drop what they should; a download
 * its time window stops and starts again (the TIME_DOWNLOAD alarms) goes on from where it stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {

    /** the box stand-in's address, from BOX_CGI_URL */
    private static final String BASE = "http://127.0.0.1:18090";

    /**
     * JUnit makes a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private Application mApp;
    private BoxServer mBox;
    private File mData;
    /**
     * Random bytes that serve as the expected content of trailer.mp4, slow.mp4 and poster.jpg, and
     * whose first 100 bytes fill the zip entry.
     */
    private byte[] mTrailer;
    /**
     * Set by the finished-broadcast receiver; null means no finish has been seen, and a test
     * resets it to null to detect a second one.
     */
    private String mDoneUrl;
    private String mDonePath;
    /** the Range header of each request for files/slow.mp4 */
    private final List<String> mSlowRanges = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        WinProperty.getInstance().load("/assets/config.properties");
        WinBase.setApplication(mApp);

        // each test has its own application: drop the singletons of the last one
        ReflectionHelpers.setStaticField(DownloadManager.class, "sDownloadManager", null);
        ReflectionHelpers.setStaticField(DownloadDBOperator.class, "sDbOperator", null);
        ReflectionHelpers.setStaticField(DownloadDBOpenHelper.class, "dbOpenHelper", null);
        ReflectionHelpers.setStaticField(BoxManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DownloadPrebuildService.class, "sDownloadDBOperator", null);
        // and the last test's services still listening on the process-wide local broadcasts
        ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        // what WinCRMApp.createDirs does, and room on the SD card (StatFs reports none by default)
        new File(DirConstants.DEFAULT_VIDEO_DIR).mkdirs();
        new File(DirConstants.DEFAULT_FILES_DIR).mkdirs();
        // Registers 1 << 20 = 1,048,576 blocks as total, free and available for the root path.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        File data = mData = mTmp.newFolder("box");
        new File(data, "files").mkdirs();
        // more than one DownloadTask chunk, so the file comes in several Range requests
        mTrailer = new byte[700 * 1024 + 123];
        // A fixed seed makes the bytes the same on every run.
        new Random(7).nextBytes(mTrailer);
        Files.write(new File(data, "files/trailer.mp4").toPath(), mTrailer);
        // The one film item, t1, points at the trailer written just above.
        write(data, "{\"type\":0,\"398s\":[{\"category\":\"film\",\"truncate\":0,\"items\":["
                + "{\"id\":\"t1\",\"dt\":0,\"version\":3,\"md5\":\"m-t1\",\"info\":\"trailer-1.mp4\","
                + "\"url\":\"{box}/files/trailer.mp4\"}]}]}");
        // the box, serving files/slow.mp4 8 KB at a time so that a download of it can be cut off
        mBox = new BoxServer(BoxUtils.getBoxCGIUrl(), data) {
            @Override
            public Response serve(IHTTPSession session) {
                Response r = super.serve(session);
                // Only slow.mp4 is throttled. Each read sleeps 10 ms and returns at most 8192
                // bytes, so 716,923 bytes take about 88 reads, or roughly 0.9 s or more, which
                // leaves time for a stop to land mid-transfer.
                if (session.getUri().endsWith("/slow.mp4")) {
                    // The header is null for a request that sends no Range.
                    mSlowRanges.add(session.getHeaders().get("range"));
                    r.setData(new FilterInputStream(r.getData()) {
                        @Override
                        public int read(byte[] b, int off, int len) throws IOException {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                // read may throw only IOException, so an interrupt is wrapped in
                                // one.
                                throw new IOException(e);
                            }
                            return super.read(b, off, Math.min(len, 8192));
                        }
                    });
                }
                return r;
            }
        }.startServer();

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is BOX_WIFI_HEADER with a suffix, so the current connection looks like the
        // box's network.
        shadowOf(wifi).setSSID(WinProperty.getInstance().getParameter("BOX_WIFI_HEADER") + "-hall1");
        shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // Registered on the application so that it hears the finished broadcast for every download
        // in the test.
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mDoneUrl = intent.getStringExtra("url");
                mDonePath = intent.getStringExtra("path");
            }
        }, new IntentFilter(DownloadConstants.getDownloadFinishedAction()));
    }

    @After
    public void tearDown() {
        mBox.stop();
    }


    private static void write(File dir, String json) throws Exception {
        Files.write(new File(dir, "box398.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private void waitForDone() throws InterruptedException {
        // Waits up to 600 × 50 ms = 30 s, idling the main looper each round so posted broadcasts
        // and callbacks are delivered.
        for (int i = 0; i < 600 && mDoneUrl == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no DOWNLOAD_DONE", mDoneUrl);
    }

    /** The done file holds the served bytes and its download row stands at 100 %. */
    private void assertDoneAndRecorded() throws Exception {
        assertArrayEquals(mTrailer, Files.readAllBytes(new File(mDonePath).toPath()));
        Cursor row = DownloadDBOperator.getDownloadDBOperator(mApp).getDownloadItem(mDoneUrl);
        row.moveToFirst();
        // The row is looked up by the finished url; 100 in res_progress marks it complete.
        assertEquals(100, row.getInt(row.getColumnIndex("res_progress")));
        row.close();
    }

    @Test
    public void initDoneBringsTheBoxListDownIntoTheSdFolders() throws Exception {
        // Creating and starting the service first registers its receivers before any list is sent.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        mApp.sendBroadcast(new Intent(WinBaseConstant.getInitDoneAction()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started;
        // Drains the recorded service starts until the one for DownloadBoxService; started is null
        // if there is none.
        while ((started = shadowOf(mApp).getNextStartedService()) != null
                && !DownloadBoxService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull("DownloadReceiver did not start DownloadBoxService", started);
        // handleIntent runs the IntentService's work on the test thread.
        Robolectric.buildIntentService(DownloadBoxService.class, started).create().handleIntent();
        waitForDone();

        String url = BASE + "/files/trailer.mp4";
        assertEquals(url, mDoneUrl);
        // The film goes to DEFAULT_VIDEO_DIR under the last segment of its url.
        assertEquals(DirConstants.DEFAULT_VIDEO_DIR + "trailer.mp4", mDonePath);
        assertDoneAndRecorded();
    }

    @Test
    public void listRulesDropBoxCategoriesExpiredAndTruncatedItems() throws Exception {
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        // The five format arguments are the md5 suffix, info, file name, version and an extra JSON
        // tail, e.g. "c", "c", "c.mp4", 6 and a validity field.
        String item = "{\"dt\":0,\"md5\":\"m-%s\",\"info\":\"%s\",\"url\":\"{box}/files/%s\",\"version\":%d%s}";
        // A box_ category list, whose a.mp4 is never requested.
        send("{\"category\":\"box_film\",\"items\":[" + String.format(item, "a", "a", "a.mp4", 9, "") + "]}");
        // With truncate 5, b (version 5) is dropped; c (version 6) has a validity already past; d
        // (version 7, validity far ahead) is downloaded, and it points at trailer.mp4 so that its
        // bytes can be checked.
        send("{\"category\":\"film\",\"truncate\":5,\"items\":["
                + String.format(item, "b", "b", "b.mp4", 5, "") + ","
                + String.format(item, "c", "c", "c.mp4", 6, ",\"validity\":\"20000101000000\"") + ","
                + String.format(item, "d", "d", "trailer.mp4", 7, ",\"validity\":\"29991231235959\"")
                + "]}");
        waitForDone();

        DownloadManager dm = DownloadManager.getDownLoadManager(mApp);
        assertEquals(BASE + "/files/trailer.mp4", mDoneUrl);
        assertNull(dm.getDownloadRequestByUrl(BASE + "/files/a.mp4"));
        assertNull(dm.getDownloadRequestByUrl(BASE + "/files/b.mp4"));
        assertNull(dm.getDownloadRequestByUrl(BASE + "/files/c.mp4"));
        // The list's truncate value is kept in shared preferences.
        assertEquals(5, DownloadSharedHelper.getTruncateVersion(mApp));
    }

    @Test
    public void billboardZipIsUnzippedWhereInstructionActivityShowsIt() throws Exception {
        // A zip with one entry, billboard/bb_1_xhdpi.png, holding the first 100 bytes of mTrailer.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(mData, "files/bb.zip")))) {
            zip.putNextEntry(new ZipEntry("billboard/bb_1_xhdpi.png"));
            zip.write(mTrailer, 0, 100);
        }
        // The POI value becomes the folder under DEFAULT_IMAGE_DIR where the archive's paths are
        // unpacked.
        LocationHelper.setPOI(mApp, "110101001");
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        // The cst_398_billboard tag on a pic item is what the unpacked result is checked against.
        send("{\"category\":\"pic\",\"items\":[{\"dt\":0,\"version\":2,\"md5\":\"m-bb\","
                + "\"tag\":\"cst_398_billboard\",\"url\":\"{box}/files/bb.zip\"}]}");
        waitForDone();
        // the manifest's DownloadFinishedReceiver had the same broadcast
        File shown = new File(WinResConstant.DEFAULT_IMAGE_DIR + "110101001/billboard/bb_1_xhdpi.png");
        // Unpacking follows the finished broadcast, so the test polls up to 200 × 50 ms = 10 s for
        // the file.
        for (int i = 0; i < 200 && !shown.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertArrayEquals(Arrays.copyOf(mTrailer, 100), Files.readAllBytes(shown.toPath()));
    }

    @Test
    public void prebuiltListIsCopiedIntoTheSdFoldersOnce() throws Exception {
        // a prebuilt package next to its 3rd398.txt (the service's extra_url; by default assets/3rd)
        File pkg = mTmp.newFolder("pkg");
        Files.write(new File(pkg, "poster.jpg").toPath(), mTrailer);
        File list = new File(pkg, "3rd398.txt");
        // The item's url names poster.jpg under a 3rd path; the bytes asserted are those written
        // into pkg beside the list, so the file is taken from the list's folder.
        Files.write(list.toPath(), ("{\"398s\":[{\"category\":\"film\",\"items\":[{\"id\":\"p1\",\"dt\":0,"
                + "\"version\":1,\"type\":3,\"md5\":\"m-p1\",\"url\":\"http://127.0.0.1/3rd/poster.jpg\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(mApp, DownloadPrebuildService.class).putExtra("extra_url", list.getPath());
        Robolectric.buildIntentService(DownloadPrebuildService.class, intent).create().handleIntent();
        waitForDone();

        // An image goes to DEFAULT_IMG_DIR under its url's file name.
        assertEquals(DirConstants.DEFAULT_IMG_DIR + "poster.jpg", mDonePath);
        assertDoneAndRecorded();

        // a finished md5 is not copied again
        mDoneUrl = null;
        new File(mDonePath).delete();
        // Runs the same list again after deleting the copy; no finished broadcast within 500 ms
        // shows the recorded md5 blocks a second copy.
        Robolectric.buildIntentService(DownloadPrebuildService.class, intent).create().handleIntent();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mDoneUrl);

        // as DownloadReceiver starts it: the list in assets/3rd and the file it names
        Robolectric.buildIntentService(DownloadPrebuildService.class,
                new Intent(mApp, DownloadPrebuildService.class)).create().handleIntent();
        waitForDone();
        assertEquals(DirConstants.DEFAULT_IMG_DIR + "poster.png", mDonePath);
        try (InputStream asset = mApp.getAssets().open("3rd/poster.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(mDonePath).toPath()));
        }
    }

    @Test
    public void downloadStoppedAndStartedByItsTimeWindowEndsWithTheRightBytes() throws Exception {
        // slow.mp4 is a copy of the trailer, so mTrailer is its expected content.
        Files.copy(new File(mData, "files/trailer.mp4").toPath(), new File(mData, "files/slow.mp4").toPath());
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        send("{\"category\":\"film\",\"items\":[{\"dt\":0,\"version\":4,\"md5\":\"m-s\","
                + "\"url\":\"{box}/files/slow.mp4\"}]}");
        String url = BASE + "/files/slow.mp4";
        DownloadManager dm = DownloadManager.getDownLoadManager(mApp);
        DownloadRequest request = null;
        // Polls up to 200 × 20 ms = 4 s until the request exists, has a task and has received some
        // bytes, so the stop lands mid-download.
        for (int i = 0; i < 200 && (request == null || dm.getTask(request) == null
                || dm.getTask(request).getCompleted() == 0); i++) {
            Thread.sleep(20);
            request = dm.getDownloadRequestByUrl(url);
        }

        // the window's end: DownloadReceiver (manifest, TIME_DOWNLOAD with the url as data) stops it
        fireWindowAlarm(url, false);
        // Polls until getState returns 6, the value the test expects after the stop.
        for (int i = 0; i < 100 && request.getState() != 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the cut-off connection's next chunk is dropped
        Thread.sleep(500);
        long part = dm.getTask(request).getCompleted();
        assertEquals(6, request.getState());
        // The partial length must lie strictly between 0 and the full 716,923 bytes.
        assertTrue("" + part, part > 0 && part < mTrailer.length);
        assertNull(mDoneUrl);

        // the window's start: it goes on from where it stopped
        fireWindowAlarm(url, true);
        waitForDone();
        assertArrayEquals(mTrailer, Files.readAllBytes(new File(mDonePath).toPath()));
        // after the size request: the first range, then the rest from where it stopped
        assertEquals(Arrays.asList(null, "bytes=0-" + (mTrailer.length - 1),
                "bytes=" + part + "-" + (mTrailer.length - 1)), mSlowRanges);
    }

    /**
     * Fires the alarm DownloadAlarmManager sets at the receiver the manifest resolves it to (by
     * hand: Robolectric registers manifest receivers without their data schemes).
     */
    private void fireWindowAlarm(String url, boolean enable) {
        // Sets the TIME_DOWNLOAD alarm for now, with the url and the enable flag that chooses
        // between stop and start.
        DownloadAlarmManager.startDownloadAlarm(mApp, DownloadConstants.getTimeDownloadAction(),
                System.currentTimeMillis(), url, enable, true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        // Checks that the manifest resolves the alarm intent to DownloadReceiver before calling
        // that receiver directly.
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(alarm, 0);
        assertEquals(DownloadReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new DownloadReceiver().onReceive(mApp, alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String list) {
        Intent intent = new Intent(DownloadConstants.getDownloadServiceAction());
        // Puts BASE in place of {box} in each url, so items point at the running BoxServer.
        intent.putExtra("model", list.replace("{box}", BASE));
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);
        // Idling delivers the local broadcast to DownloadService's receiver before the method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
