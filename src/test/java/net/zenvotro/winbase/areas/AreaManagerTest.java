/*
 * Checks AreaManager's province, city and county lookups from two sources. One is the bundled
 * WINRETAIL_AREA asset list, which loads in the background and is awaited by polling initedArea.
 * The other is the WINRETAIL_ONLINE list, fetched from a BackendServer by request 396 after a
 * login. The singleton is cleared by reflection before each test, so getInstance(null) starts
 * empty each time. Both tests pass null to getInstance, after WinBase or
 * MoreTestSupport.initWinBase has been given the application.
 */
package net.zenvotro.winbase.areas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.List;

import net.zenvotro.winbase.WinBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import backend.ServiceHandlers;
import poly.net.zenvotro.wincrm.project.lining.activities.more.MoreTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AreaManagerTest {

    @Before
    public void setUp() throws Exception {
        // the singleton keeps the first test's Application and state
        Field f = AreaManager.class.getDeclaredField("sAreaManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void loadsProvincesCitiesAndCountiesFromTheAssetList() throws Exception {
        WinBase.setApplication(RuntimeEnvironment.getApplication());
        AreaManager am = AreaManager.getInstance(null);
        am.setAreaFiles(new String[] { AreaManager.WINRETAIL_AREA });
        // Polls up to 100 × 50 ms = 5 s for the background load.
        for (int i = 0; i < 100 && !am.initedArea(); i++) {
            Thread.sleep(50);
        }
        assertTrue(am.initedArea());

        List<AreaProvince> provinces = am.getAllProvince(AreaManager.WINRETAIL_AREA);
        // The counts follow the asset list: 3 provinces, code 440000 with 2 cities, and 5 counties
        // in all.
        assertEquals(3, provinces.size());
        AreaProvince gd = am.getProviceByName(AreaManager.WINRETAIL_AREA, "广东");
        assertEquals("440000", gd.getCode());
        assertEquals(2, gd.getCityCount());
        AreaCity sz = am.getCityByName(AreaManager.WINRETAIL_AREA, "深圳");
        assertEquals("南山区", sz.getCounties().get(0).getName());
        assertEquals(5, am.getAllCounties(AreaManager.WINRETAIL_AREA).size());
        // copies carry their own counties
        assertEquals(1, am.getAllCities(AreaManager.WINRETAIL_AREA).get(2).getCounties().size());
        // Pinyin comes out lowercase, with syllables joined and no separators.
        assertEquals("guangzhoushi", HanziToPinyin.toPinyin("广州市"));
    }

    @Test
    public void loadsTheOnlineListBy396() throws Exception {
        BackendServer server = new BackendServer(18080, BackendServer.DATA);
        // Registers the service handlers, including the one that answers 396, before the server
        // starts.
        ServiceHandlers.register(server);
        server.startServer();
        try {
            MoreTestSupport.initWinBase();
            MoreTestSupport.login();
            final AreaManager am = AreaManager.getInstance(null);
            am.setAreaFiles(new String[] { AreaManager.WINRETAIL_ONLINE });
            // The online list arrives asynchronously, so idleUntil waits until both of its
            // provinces are present.
            assertTrue(MoreTestSupport.idleUntil(() -> am.getAllProvince(AreaManager.WINRETAIL_ONLINE).size() == 2));
            AreaProvince gd = am.getProviceByCode(AreaManager.WINRETAIL_ONLINE, "440000");
            assertEquals("guangdongsheng", gd.getPinyin());
            assertEquals(2, gd.getCityCount());
            assertEquals("shenzhenshi", am.getCityByName(AreaManager.WINRETAIL_ONLINE, "深圳市").getPinyin());
            // AreaManager asks 396 without counties
            assertEquals(0, am.getAllCounties(AreaManager.WINRETAIL_ONLINE).size());
        } finally {
            // Stopping in finally frees port 18080 for later tests even when an assert fails.
            server.stop();
        }
    }
}
