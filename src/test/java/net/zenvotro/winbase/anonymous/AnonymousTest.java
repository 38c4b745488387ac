/*
 * Each test builds a BackendServer on port 18080 but starts it only where it is needed, so the
 * failed-login test sees no server. Requests go through the ParserManager singleton. A fresh code
 * from getReqCode ties a listener to one getInfo or postInfo call, and the test blocks on a
 * one-slot queue until that listener fires. After a login through MoreTestSupport, NaviHelper
 * supplies the query and upload urls that the later requests use.
 */
package net.zenvotro.winbase.anonymous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import poly.net.zenvotro.wincrm.project.lining.activities.more.MoreTestSupport;
import net.zenvotro.winbase.R;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;

/**
 * The anonymous login StartActivity runs, and the request engine's rules, against the backend
 * stand-in on the port of NAVI_ADDRESS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnonymousTest {

    private Application mApp;
    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = MoreTestSupport.initWinBase();
        // Only constructed here; tests that need the server call startServer themselves.
        mServer = new BackendServer(18080, BackendServer.DATA);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }


    /** Sends one GET through ParserManager and waits for the listener's Response. */
    private Object[] get(int type, String url, String info) throws InterruptedException {
        // One slot, because one response is expected per request.
        final BlockingQueue<Object[]> result = new ArrayBlockingQueue<Object[]>(1);
        ParserManager pm = ParserManager.getInstance(mApp);
        // A new code for each call keeps the listeners of separate requests apart.
        int req = ParserManager.getReqCode();
        pm.addListener(req, (t, r, response, message) -> result.add(new Object[] {response, message}));
        pm.getInfo(req, type, url, info, false);
        // Returns null after 20 s with no callback, so a missing response fails at the caller's
        // cast or index instead of hanging.
        return result.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void anonymousLoginStoresTheServersToken() throws Exception {
        mServer.startServer();
        assertEquals("ok", MoreTestSupport.loginResult());
        String token = AccountHelper.getInstance(mApp).getAccountToken();
        // The server's mTokens maps each token it issued to its user, so the stored token must be
        // one issued for "anonymous".
        assertEquals("anonymous", mServer.mTokens.get(token));
    }

    @Test
    public void anonymousLoginFailsWithoutTheServer() throws Exception {
        // With no server running, the login reports failure code -1.
        assertEquals("failed -1", MoreTestSupport.loginResult());
    }

    @Test
    public void typedRequestWithoutNaviFailsLocally() throws Exception {
        mServer.startServer();
        // No login has run, so this typed request is answered with mError -1 and the
        // sdk_need_navi_first string as the message.
        Object[] result = get(301, "http://127.0.0.1:18080/query", "{}");
        assertEquals(-1, ((Response) result[0]).mError);
        assertEquals(mApp.getString(R.string.sdk_need_navi_first), result[1]);
    }

    @Test
    public void serverErrorsReachTheListener() throws Exception {
        mServer.startServer();
        assertEquals("ok", MoreTestSupport.loginResult());
        String query = NaviHelper.getInstance(mApp).getQueryUrl();
        // A type the server does not know gives UNKNOWN_TYPE, with the type number echoed in the
        // content.
        Response unknown = (Response) get(12345, query, "{}")[0];
        assertEquals(BackendServer.UNKNOWN_TYPE, unknown.mError);
        assertTrue(unknown.mContent.contains("12345"));
        // Type 101 with a wrong pwd gives the server's LOGIN_FAILED code.
        Response wrongPwd = (Response) get(101, query, "{\"user\":\"anonymous\",\"pwd\":\"x\"}")[0];
        assertEquals(BackendServer.LOGIN_FAILED, wrongPwd.mError);
    }

    @Test
    public void postCarriesTheEncryptedFrameAndFile() throws Exception {
        mServer.startServer();
        assertEquals("ok", MoreTestSupport.loginResult());
        final BlockingQueue<Response> result = new ArrayBlockingQueue<Response>(1);
        ParserManager pm = ParserManager.getInstance(mApp);
        int req = ParserManager.getReqCode();
        pm.addListener(req, (t, r, response, message) -> result.add(response));
        // Posts the login credentials with 100 zero bytes as the file part to the upload url;
        // success returns JSON content with a token.
        pm.postInfo(req, 101, NaviHelper.getInstance(mApp).getUploadUrl(),
                "{\"user\":\"anonymous\",\"pwd\":\"anonymous_123\"}", new byte[100]);
        Response response = result.poll(20, TimeUnit.SECONDS);
        assertEquals(0, response.mError);
        assertNotNull(mServer.mTokens.get(new JSONObject(response.mContent).getString("token")));
    }
}
