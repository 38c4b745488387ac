/*
 * Places a goods-only order through GoodsMainActivity against a BackendServer with TicketHandlers.
 * Before that, the test loads the bundled cinema list and switches to cinema 110101001, then logs
 * in anonymously and clears the stored orders. Rows are found by tags of the form "c1;g101", and
 * the counters are driven by the increase and decrease buttons. The total text and the order saved
 * by OrderPersist are checked once submit opens TicketPaymentActivity.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.TicketHandlers;
import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.more.MoreTestSupport;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketPaymentActivity;

/** Goods without a ticket: the 640 goods with counters, the running total, the saved order. */
@RunWith(RobolectricTestRunner.class)
public class GoodsMainActivityTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void countsTheGoodsAtTheirPriceWithoutTicketAndSavesTheOrder() throws Exception {
        Application app = MoreTestSupport.initWinBase();
        CinemaManager.moveAssetFiles();
        CinemaManager.getInstance().Parse631json();
        CinemaManager.getInstance().switchCinema(app, "110101001");
        mServer = new BackendServer(18080, BackendServer.DATA);
        TicketHandlers.register(mServer);
        mServer.startServer();
        MoreTestSupport.login();
        OrderPersist.clear();

        final GoodsMainActivity goods = Robolectric.buildActivity(GoodsMainActivity.class).setup().get();
        final View list = goods.findViewById(R.id.llyt_goods);
        // The goods list becomes visible only after the server's reply has been rendered, so the
        // test polls until then.
        assertTrue(MoreTestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE));
        View set = list.findViewWithTag("c1;g101");
        assertEquals("¥35", text(set, R.id.tv_price));
        set.findViewById(R.id.ibtn_increase).performClick();
        set.findViewById(R.id.ibtn_increase).performClick();
        // Two increases and one decrease leave one g101 at 35; one g201 at 8 brings the total to
        // 43.
        set.findViewById(R.id.ibtn_decrease).performClick();
        assertEquals("1", text(set, R.id.tv_count));
        list.findViewWithTag("c2;g201").findViewById(R.id.ibtn_increase).performClick();
        // 35 + 8, the prices without a ticket
        assertEquals("总共需支付43元(优惠0元)", ((TextView) goods.findViewById(R.id.tv_totalprice)).getText().toString());

        goods.findViewById(R.id.btn_submit).performClick();
        Intent pay = shadowOf(goods).getNextStartedActivity();
        assertEquals(TicketPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // This order is at index 0 because OrderPersist.clear ran before the screen; its number is
        // the one handed to the payment screen.
        FilmOrderInfo order = OrderPersist.getOrders().get(0);
        assertEquals(order.orderno603, pay.getStringExtra("orderno"));
        assertEquals("43", order.totalPrice);
        assertEquals(2, order.listGoods.size());
    }
}
