package poly.net.zenvotro.wincrm.project.lining.activities.more.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import poly.net.zenvotro.wincrm.project.lining.activities.more.ShareActivity;

/** The Wi-Fi share server as ShareActivity sets it up, on a port of 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FileShareHttpServerTest {

    private static final String BASE = "http://127.0.0.1:17780";
    private static final String ANDROID = "Mozilla/5.0 (Linux; Android 9) Mobile";

    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();
    private FileShareHttpServer mServer;
    private File mApk;

    @Before
    public void setUp() throws Exception {
        mApk = mDir.newFile("base.apk");
        // Four bytes only; the first test checks that exactly this length comes back as the
        // download body.
        Files.write(mApk.toPath(), new byte[] {'P', 'K', 3, 4});
        // the WeChat folder and hint page come from ShareActivity's assets, as onWifiAPCreated sets them
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).create().get();
        mServer = new FileShareHttpServer("127.0.0.1", 17780);
        mServer.addFileUriMapping("/a/poly2.apk", mApk.getPath());
        mServer.setAppDownloadUrl("/app", BASE + "/a/poly2.apk", "");
        mServer.start();
        // The folder mapping and the redirect page are added after start(), so the server must
        // accept them while it is already running.
        mServer.addDirUriMapping("/app", share.copyweixinFile());
        mServer.setMicroMessageRedirectContent(share.readAssetFile());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static HttpURLConnection get(String path, String agent) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        // If redirects were followed, the connection would go on to the Location target, and the
        // test could see neither the 301 nor the header.
        c.setInstanceFollowRedirects(false);
        if (agent != null) {
            c.setRequestProperty("User-Agent", agent);
        }
        return c;
    }

    private static String body(HttpURLConnection c) throws Exception {
        // HttpURLConnection throws from getInputStream for 4xx and 5xx codes, so those bodies are
        // read from getErrorStream instead.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), "UTF-8");
    }

    @Test
    public void theAppAddressSendsAndroidToTheApk() throws Exception {
        HttpURLConnection app = get("/app", ANDROID);
        assertEquals(301, app.getResponseCode());
        assertEquals(BASE + "/a/poly2.apk", app.getHeaderField("Location"));
        HttpURLConnection apk = get("/a/poly2.apk", ANDROID);
        assertEquals(200, apk.getResponseCode());
        assertEquals("application/vnd.android.package-archive", apk.getContentType());
        assertEquals("attachment; filename=\"poly2.apk\"", apk.getHeaderField("Content-Disposition"));
        assertEquals(4, apk.getInputStream().readAllBytes().length);
    }

    @Test
    public void clientsAreToldApartByTheirAgent() throws Exception {
        HttpURLConnection ios = get("/app", "Mozilla/5.0 (iPhone; CPU iPhone OS 12_0)");
        assertEquals(301, ios.getResponseCode());
        assertTrue(ios.getHeaderField("Location").startsWith("itms-services://?action=download-manifest&url="));
        // A MicroMessenger agent gets the hint page in the body instead of a redirect; one phrase
        // of it is checked.
        String hint = body(get("/app", ANDROID + " MicroMessenger/7.0"));
        assertTrue(hint.contains("在浏览器中打开"));
        // other browsers (and none) get the shared folder's listing
        assertTrue(body(get("/app", null)).contains(BASE + "/app/install.html"));
        // The listing's install.html link serves the same hint page, so the two bodies must match
        // byte for byte.
        assertEquals(hint, body(get("/app/install.html", null)));
        // a link clicked in that listing, which the browser sends with the listing as referer
        HttpURLConnection link = get("/app/install.html", null);
        // The request property is set before body() opens the connection, which is why get()
        // returns an unconnected connection.
        link.setRequestProperty("Referer", BASE + "/app");
        assertEquals(hint, body(link));
        // the page's picture, asked for relative to the page
        HttpURLConnection tip = get("/images/weixin_tip.gif", null);
        tip.setRequestProperty("Referer", BASE + "/app");
        assertEquals(200, tip.getResponseCode());
    }

    @Test
    public void nothingOutsideTheMappingsIsServed() throws Exception {
        // The ".." path tries to climb out of the mapped folder to the APK by its file name; it
        // must fail with 404 like any path that has no mapping.
        assertEquals(404, get("/app/../base.apk", null).getResponseCode());
        assertEquals(404, get("/other", ANDROID).getResponseCode());
    }
}
