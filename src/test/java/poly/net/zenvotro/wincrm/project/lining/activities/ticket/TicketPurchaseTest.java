/*
 * Robolectric tests drive the ticket purchase screens end to end against a local BackendServer on
 * port 18080, with film and ticket handlers registered. setUp switches to cinema POI, signs in,
 * clears kept orders and waits until film 1001 is fetched, so each test starts with no orders and
 * a known film. The helpers chain: openSeats stores a TicketItem and opens the seat screen, pick
 * taps one seat, details confirms the phone number and reaches the order screen, and order submits
 * it and returns the payment screen. tearDown resets both pay flags and stops the server.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.FilmHandlers;
import backend.TicketHandlers;
import net.zenvotro.winbase.WinBaseRes;
import net.zenvotro.winbase.libadapter.winunionpay.WinUnionPayHelper;
import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.alihelper.AlipayHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.view.CircleView;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.view.SeatView;
import poly.net.zenvotro.wincrm.project.lining.activities.more.MoreTestSupport;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.FilmShowTime;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.TicketItem;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;

/**
 * Ticket purchase against the backend stand-in (films of film.json, halls and goods of
 * ticket.json): seats, order with goods, payment through the pay stand-ins, order view, order list.
 * Hall 1 of showtime s1001c: 7 rows of 9, an aisle in rows 3-5, seat 6-5 under repair, 7-1 and
 * 7-2 sold; tickets 42 + 3 service fee, goods g101 28.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketPurchaseTest {

    /**
     * Cinema code used for switchCinema, for the cinema lookup in the lone seat test and inside
     * the hall cache key.
     */
    private static final String POI = "110101001";

    private BackendServer mServer;
    /**
     * Kept so tests can tell the backend that an order was paid, through paid(orderno).
     */
    private TicketHandlers mTickets;

    @Before
    public void setUp() throws Exception {
        Application app = MoreTestSupport.initWinBase();
        CinemaManager.moveAssetFiles();
        CinemaManager.getInstance().Parse631json();
        CinemaManager.getInstance().switchCinema(app, POI);
        // The handlers are registered before startServer so every request of the test finds its
        // route.
        mServer = new BackendServer(18080, BackendServer.DATA);
        FilmHandlers.register(mServer);
        mTickets = TicketHandlers.register(mServer);
        mServer.startServer();
        MoreTestSupport.login();
        // Tests read orders by index 0, so orders kept by an earlier test must not remain.
        OrderPersist.clear();
        // signed in (as LoginActivity leaves it), on the schedule tab, its films fetched
        UserPersist.storeUserInfoDirect("[{\"id\":\"1\",\"mobile\":\"13800000001\"}]");
        TicketData.setTicketType(TicketData.NORMAL_TICKET);
        final boolean[] films = {false};
        // A one-element array lets the callback lambda set a flag, since the lambda can only
        // capture effectively final locals.
        RequestHelper.request601((type, result) -> films[0] = true, null);
        // Both conditions are awaited because openSeats reads film 1001 from TicketData, not just
        // the fact that the callback ran.
        assertTrue(MoreTestSupport.idleUntil(() -> films[0] && TicketData.getFilm("1001") != null));
    }

    @After
    public void tearDown() {
        // The pay flags are set through static calls, so resetting them here keeps one test's paid
        // setting from reaching the next.
        AlipayHelper.setPaid(false);
        WinUnionPayHelper.setPaid(false);
        // Stopping frees port 18080 for the next setUp.
        mServer.stop();
    }

    /** The seat screen of a showtime of film 1001, opened as the schedule tab opens it. */
    private static TicketOrderActivity openSeats(String showtimeId) throws Exception {
        FilmShowTime showtime = TicketData.getFilm("1001").getShowTime(showtimeId);
        TicketItem item = new TicketItem();
        item.id = "1001";
        item.name = TicketData.getFilm("1001").name;
        item.showTimeId = showtimeId;
        // The ticket price goes in without fee and the two fees separately, so the screens add the
        // fee themselves, as in 42 + 3 per ticket.
        item.price = showtime.nofeePrice;
        item.memberFee = showtime.memberFee;
        item.nomemberFee = showtime.nomemberFee;
        // The seat screen takes its item from LocalData under this key, so it must be put before
        // the activity is built.
        LocalData.put("ticket.buy.item", item);
        final TicketOrderActivity seats = Robolectric.buildActivity(TicketOrderActivity.class,
                new Intent().putExtra("marketprice", 60)).setup().get();
        // hall (630), then its occupancy (633) behind a spinner
        assertTrue(MoreTestSupport.idleUntil(() -> seats.findViewById(R.id.section_seat_choose).getVisibility() == View.VISIBLE
                && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing()));
        // A ProgressDialog that is no longer showing means the occupancy request has finished, so
        // seats already sold or locked are marked before any pick.
        return seats;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, as for a fresh touch.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Moves the magnifier onto the seat of grid row x, column y and taps it there. */
    private static void pick(Activity seats, int x, int y) {
        SeatView hall = (SeatView) seats.findViewById(R.id.hall);
        // Row x maps to the vertical axis and column y to the horizontal one; adding 0.5 aims at
        // the cell centre, e.g. column 4 lands at px + 4.5 × seatsize_width.
        touch(hall, MotionEvent.ACTION_DOWN, hall.px + (y + 0.5f) * hall.seatsize_width, hall.py + (x + 0.5f) * hall.seatsize_height);
        View circle = seats.findViewById(R.id.circle);
        // Down then up at the centre of the magnifier circle completes the tap that picks or
        // releases the seat under it.
        touch(circle, MotionEvent.ACTION_DOWN, CircleView.boundsize / 2f, CircleView.boundsize / 2f);
        touch(circle, MotionEvent.ACTION_UP, CircleView.boundsize / 2f, CircleView.boundsize / 2f);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // peek waits without consuming the start; getNextStartedActivity then consumes it, so a
        // later call sees the following start.
        assertTrue(MoreTestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Buys the seats: phone number, order screen (goods: one of the first item when asked), 603. */
    private static TicketPaymentActivity order(boolean withGoods, int[]... seats) throws Exception {
        TicketOrderNextActivity next = details(withGoods, seats);
        next.findViewById(R.id.btn_submit).performClick();
        return next(next, TicketPaymentActivity.class);
    }

    /** The seats picked and the phone number confirmed: the order screen, not yet submitted. */
    private static TicketOrderNextActivity details(boolean withGoods, int[]... seats) throws Exception {
        TicketOrderActivity seatScreen = openSeats("s1001c");
        // Each seat is {row, column} counted from zero, so {1, 3} shows as row 2 seat 4.
        for (int[] seat : seats) {
            pick(seatScreen, seat[0], seat[1]);
        }
        // Buying opens the phone dialog, filled from the mobile stored in setUp.
        seatScreen.findViewById(R.id.ticket_buy).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        assertEquals("13800000001", text(phone.findViewById(R.id.et_phonenum)));
        phone.findViewById(R.id.btn_confirm).performClick();
        final TicketOrderNextActivity next = next(seatScreen, TicketOrderNextActivity.class);
        final ListView goods = (ListView) next.findViewById(R.id.lv_goods);
        // The goods rows arrive asynchronously, so the test waits for all three before touching
        // them.
        assertTrue(MoreTestSupport.idleUntil(() -> goods.getChildCount() == 3));
        if (withGoods) {
            // One press on the first row's increase sets its count to 1, adding g101 at 28 to the
            // total.
            goods.getChildAt(0).findViewById(R.id.ibtn_increase).performClick();
            assertEquals("1", text(goods.getChildAt(0), R.id.tv_count));
        }
        return next;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void seatsAreRefusedBeyondTheLimitAndWhenTaken() throws Exception {
        TicketOrderActivity seats = openSeats("s1001c");
        assertEquals("（最多选 4个座位）", text(seats, R.id.select_seat_maxnum));
        // sold before, and under repair: nothing happens
        pick(seats, 6, 0);
        pick(seats, 5, 4);
        assertEquals("已选0个座位", text(seats, R.id.select_seat_num));
        // Five picks in the first row, columns 2 to 6: the fifth is over the limit of 4 and is
        // refused with a toast.
        for (int y = 2; y <= 6; y++) {
            pick(seats, 0, y);
        }
        assertEquals("最多只能选择4个座位", ShadowToast.getTextOfLatestToast());
        assertEquals("已选4个座位", text(seats, R.id.select_seat_num));
        // a tap on a picked seat gives it back; clear gives back all
        pick(seats, 0, 2);
        assertEquals("已选3个座位", text(seats, R.id.select_seat_num));
        seats.findViewById(R.id.ticket_cancel).performClick();
        assertEquals("已选0个座位", text(seats, R.id.select_seat_num));
        // taken by another order while this one was filled in: the server's refusal is shown
        TicketOrderNextActivity late = details(false, new int[] {2, 0});
        order(false, new int[] {2, 0});
        // Clearing old toasts makes the wait below pass only on the toast raised by the late
        // submit.
        ShadowToast.reset();
        late.findViewById(R.id.btn_submit).performClick();
        assertTrue(MoreTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null));
        // The toast carries a custom view, so its text is read from toast_msg_v rather than
        // through getTextOfLatestToast.
        assertEquals("(60302)座位已被占用，请重新选择", text(ShadowToast.getLatestToast().getView(), WinBaseRes.id.toast_msg_v()));
    }

    @Test
    public void aPickLeavingALoneSeatIsRefusedWhereThePlatformChecksIt() throws Exception {
        // Platform type "1" turns the lone seat check on; the finally block puts "0" back because
        // the cinema object is reached through the shared manager instance.
        CinemaManager.getInstance().getCinema(POI).platformtype = "1";
        try {
            TicketOrderActivity seats = openSeats("s1001c");
            // Taking column 1 of the first row leaves column 0 alone at the row's edge.
            pick(seats, 0, 1);
            assertEquals("您的选座造成了留单座位", ShadowToast.getTextOfLatestToast());
            seats.findViewById(R.id.ticket_buy).performClick();
            assertEquals("您的选座造成了留单座位,请重新选择", ShadowToast.getTextOfLatestToast());
            // No phone dialog opened: the latest dialog is still the progress dialog from
            // openSeats.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            // the seat at the end taken too: no lone seat, on to the phone number
            pick(seats, 0, 0);
            seats.findViewById(R.id.ticket_buy).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof TicketPhoneNumPostDialog);
        } finally {
            CinemaManager.getInstance().getCinema(POI).platformtype = "0";
        }
    }

    @Test
    public void anOrderOfSeatsAndGoodsLocksTheSeatsAndShowsItsTotal() throws Exception {
        TicketPaymentActivity pay = order(true, new int[] {1, 3}, new int[] {1, 4});
        // 2 x (42 + 3) + 28
        assertEquals("¥118.00", text(pay, R.id.tv_totalprice));
        assertEquals("(2排4座、2排5座)", text(pay, R.id.tv_seat));
        // The union pay button is visible on the payment screen.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.buy_union).getVisibility());
        FilmOrderInfo order = OrderPersist.getOrders().get(0);
        // Status "0" is the unpaid state, the one the order view shows as unpaid.
        assertEquals("0", order.orderStatus);
        assertEquals("28", order.listGoods.get(0).price);
        // kept as read back from the store
        OrderPersist.loadOrders();
        assertEquals("28", OrderPersist.getOrders().get(0).listGoods.get(0).goods.hasTicketPrice);
        // another buyer's seat screen: the two seats are locked
        TicketOrderActivity seats = openSeats("s1001c");
        // The two seats are locked by the unpaid order, so the pick is ignored and the count stays
        // 0.
        pick(seats, 1, 3);
        assertEquals("已选0个座位", text(seats, R.id.select_seat_num));
    }

    @Test
    public void aPaidUnionPayOrderShowsItsPickupCodeAndQr() throws Exception {
        TicketPaymentActivity pay = order(false, new int[] {2, 0});
        String orderno = OrderPersist.getOrders().get(0).orderno603;
        // without the backend the screen says so
        mServer.stop();
        pay.findViewById(R.id.buy_union).performClick();
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        mServer.startServer();
        pay.findViewById(R.id.buy_union).performClick();
        // the plugin's pay screen, paid; the bank tells the backend
        Intent plugin = shadowOf(pay).getNextStartedActivityForResult().intent;
        // The flag is set before the pay activity is built; its result code and intent are then
        // handed back to the payment screen through receiveResult.
        WinUnionPayHelper.setPaid(true);
        Activity paying = Robolectric.buildActivity(WinUnionPayHelper.getPayActivity(), plugin).setup().get();
        // The backend marks the order paid before the result arrives, so the order view that
        // follows reads it as paid.
        mTickets.paid(orderno);
        shadowOf(pay).receiveResult(plugin, shadowOf(paying).getResultCode(), shadowOf(paying).getResultIntent());
        final TicketOrderViewActivity view = next(pay, TicketOrderViewActivity.class);
        assertTrue(MoreTestSupport.idleUntil(() -> view.findViewById(R.id.llyt_code_tickets).getVisibility() == View.VISIBLE));
        assertTrue(text(view, R.id.tv_film_code1).startsWith("序列号：" + orderno));
        assertNotNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap());
        // Status "2" is the paid state, which the order view also stores.
        assertEquals("2", OrderPersist.getOrder(orderno).orderStatus);
    }

    @Test
    public void aCancelledAlipayPaymentLeavesTheOrderUnpaidInTheList() throws Exception {
        TicketPaymentActivity pay = order(false, new int[] {3, 0});
        // The Alipay flag is still false, so this payment fails and no next screen starts.
        pay.findViewById(R.id.buy_alipay).performClick();
        assertTrue(MoreTestSupport.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(pay).getNextStartedActivity());
        // the back key on the unpaid order asks whether to delete it, and the screen stays
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(pay.isFinishing());
        // A fresh list reads the kept unpaid order and opens on its unpaid tab.
        StatusHavingTicketListActivity list = Robolectric.buildActivity(StatusHavingTicketListActivity.class).setup().get();
        ListView orders = (ListView) list.findViewById(R.id.ticket_lv);
        assertEquals(1, orders.getAdapter().getCount());
        assertEquals("0", ((FilmOrderInfo) orders.getAdapter().getItem(0)).orderStatus);
        assertTrue(list.findViewById(R.id.unpay_order).isSelected());
    }

    @Test
    public void cancellingAnUnpaidOrderFreesItsSeats() throws Exception {
        order(false, new int[] {4, 5}, new int[] {4, 6});
        StatusHavingTicketListActivity list = Robolectric.buildActivity(StatusHavingTicketListActivity.class).setup().get();
        ListView orders = (ListView) list.findViewById(R.id.ticket_lv);
        // A row view from the adapter is passed so the item click opens the first order.
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        final TicketOrderViewActivity view = next(list, TicketOrderViewActivity.class);
        assertEquals("未付款", text(view, R.id.ticket_order_status));
        view.findViewById(R.id.btn_order_cancel).performClick();
        assertTrue(MoreTestSupport.idleUntil(view::isFinishing));
        // After cancelling, the order is gone from the kept store as well.
        assertEquals(0, OrderPersist.getOrders().size());
        // the seats are free for the next order
        TicketOrderActivity seats = openSeats("s1001c");
        pick(seats, 4, 5);
        pick(seats, 4, 6);
        assertEquals("已选2个座位", text(seats, R.id.select_seat_num));
    }

    @Test
    public void theOrderListComesFromTheServerWhenNoneIsKeptHere() throws Exception {
        // One order is paid on the server and one is left unpaid, then the local store is cleared,
        // so the list has to fetch both from the server.
        order(false, new int[] {0, 8});
        String paid = OrderPersist.getOrders().get(0).orderno603;
        mTickets.paid(paid);
        order(false, new int[] {0, 0});
        OrderPersist.clear();
        StatusHavingTicketListActivity list = Robolectric.buildActivity(StatusHavingTicketListActivity.class).setup().get();
        final ListView orders = (ListView) list.findViewById(R.id.ticket_lv);
        assertTrue(MoreTestSupport.idleUntil(() -> orders.getAdapter().getCount() == 1));
        assertEquals(View.GONE, list.findViewById(R.id.no_order_view).getVisibility());
        FilmOrderInfo unpaid = (FilmOrderInfo) orders.getAdapter().getItem(0);
        assertEquals("0", unpaid.orderStatus);
        assertEquals("流浪星球", unpaid.name);
        // Switching to the paid tab shows the paid order, and the store now holds both fetched
        // orders.
        list.findViewById(R.id.pay_order).performClick();
        assertEquals(paid, ((FilmOrderInfo) orders.getAdapter().getItem(0)).orderno603);
        assertEquals(2, OrderPersist.getOrders().size());
    }

    @Test
    public void aStaleHallThatTheServerCallsUnchangedIsDrawnFromTheCache() throws Exception {
        openSeats("s1001c");
        // an hour and more later: the cache is asked after with its version, answered 63099
        RuntimeEnvironment.getApplication().getSharedPreferences("order", Context.MODE_PRIVATE).edit().putLong("ticket.630.time" + POI + "1", System.currentTimeMillis() - 2 * 3600 * 1000).commit();
        TicketOrderActivity seats = openSeats("s1001c");
        // A working pick shows the hall was drawn from the cache.
        pick(seats, 1, 1);
        assertEquals("已选1个座位", text(seats, R.id.select_seat_num));
        // The save time was refreshed within the last minute after the server's answer.
        assertTrue(System.currentTimeMillis() - OrderPersist.getSp630SaveTimeByPOI(POI, "1") < 60000);
    }
}
