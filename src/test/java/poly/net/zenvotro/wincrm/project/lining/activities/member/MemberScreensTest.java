/*
 * Runs the member-centre activities under Robolectric against a BackendServer on port 18080 with
 * MemberHandlers registered, plus an Orders callback over mOrders through which the tests read and
 * change what the ticket side lists. setUp resets static state (application contexts, the cinema
 * cache, the member, user and order stores), logs in and switches to cinema POI; each test then
 * builds activities, fills fields, clicks, and waits through MoreTestSupport.idleUntil for answers
 * that come back asynchronously. The helpers bind a card, read the rows of MemberInfoActivity's
 * list, create an order both in OrderPersist and in mOrders, and open the payment screen once its
 * pay button is ready. The tests cover wrong and right passwords, the web authorization page, card
 * payment on both platform types, expired tokens and orders, recharge, coupons and logout.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.MemberHandlers;
import launcher.Host;
import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.alihelper.AlipayHelper;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.MainActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Seat;
import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.CouponDetailActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.CouponListActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargeOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargeOrderInfoViewActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargeOrderListActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargePaymentActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.more.MoreTestSupport;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketOrderViewActivity;

/**
 * The member centre against the backend stand-in (stubs/server backend.MemberHandlers, cards and
 * coupons of member.json): binding, card info, card payment, recharge and coupons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {Host.RealAbsSpinner.class})
public class MemberScreensTest {

    // The cinema id handed to switchCinema, used as the key for stored members and sent back as
    // the state of the authorization URL.
    private static final String POI = "110101001";
    // The backend accepts this card with password 123456 and rejects 000000 and 654321; once bound
    // it shows a balance of 200.00.
    private static final String CARD = "8800001";

    private Application mApp;
    private BackendServer mServer;
    private MemberHandlers mMember;
    /** The ticket orders as the ticket stand-in lists them (keys of its 642 answer). */
    private final Map<String, JSONObject> mOrders = new HashMap<String, JSONObject>();
    // listed returns null for an order number that was never added; paid needs the order to have
    // been added by order() first, since it edits the stored JSON in place.
    private final MemberHandlers.Orders mTickets = new MemberHandlers.Orders() {
        public JSONObject listed(String orderno) {
            return mOrders.get(orderno);
        }

        public void paid(String orderno) throws Exception {
            // Status "2" and the order code built as number plus ",123456" are what the
            // card-payment tests assert afterwards.
            mOrders.get(orderno).put("status", "2").put("ordercode", orderno + ",123456");
        }
    };

    @Before
    public void setUp() throws Exception {
        mApp = MoreTestSupport.initWinBase();
        // the persists' contexts and caches outlive one test's Application
        ReflectionHelpers.setStaticField(WinCRMApp.class, "sApplicationContext", mApp);
        ReflectionHelpers.setStaticField(UserPersist.class, "mContext", mApp);
        ReflectionHelpers.setStaticField(CinemaManager.class, "cinemaManege", null);
        MemberPersist.clear();
        UserPersist.storeUserInfoDirect("");
        OrderPersist.clear();
        // The handlers and the Orders callback are registered before startServer, so the first
        // request already finds them.
        mServer = new BackendServer(18080, BackendServer.DATA);
        mMember = MemberHandlers.register(mServer).orders(mTickets);
        mServer.startServer();
        MoreTestSupport.login();
        CinemaManager.moveAssetFiles();
        CinemaManager.getInstance().switchCinema(mApp, POI);
        WinTabHost.mLayout = new LinearLayout(mApp);
        // Resetting keeps getTextOfLatestToast limited to this test's toasts.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        // Puts back the static paid flag that the recharge test sets to true, so the next test
        // starts with unpaid answers.
        AlipayHelper.setPaid(false);
        mServer.stop();
    }


    // Fails the test with "timed out" when idleUntil gives up before the condition holds.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", MoreTestSupport.idleUntil(condition));
    }

    // Idles the main looper after the click, so whatever the handler posts has run before the
    // caller checks.
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void login() {
        UserPersist.storeUserInfoDirect(new JSONArray().put(new JSONObject(Map.of("id", "1", "mobile", "13800000001"))).toString());
    }

    /** Binds a card through MemberBoundActivity (658, then 634) and returns the screen it opens next. */
    private static Intent bind(String card, String password) throws InterruptedException {
        MemberBoundActivity bound = Robolectric.buildActivity(MemberBoundActivity.class,
                new Intent().putExtra(MemberBoundActivity.SHOW_MEMBERINFO, true)).setup().get();
        ((EditText) bound.findViewById(R.id.et_card_num)).setText(card);
        ((EditText) bound.findViewById(R.id.et_password)).setText(password);
        click(bound, R.id.tv_shouquan);
        // The two ways a bind ends: success finishes the screen and starts the next one, failure
        // shows a WinCrmDialog and starts nothing, so the helper then returns null.
        await(() -> bound.isFinishing() || ShadowDialog.getLatestDialog() instanceof WinCrmDialog);
        return shadowOf(bound).getNextStartedActivity();
    }

    /** The rows of MemberInfoActivity's list: name to shown value. */
    private static Map<String, String> rows(MemberInfoActivity info) {
        ListView list = (ListView) info.findViewById(R.id.listView);
        Map<String, String> rows = new HashMap<String, String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(text(row, R.id.member_item), text(row, R.id.right_text));
        }
        return rows;
    }

    /** Clicks the row of MemberInfoActivity's list with this name. */
    private static void clickRow(MemberInfoActivity info, String name) {
        ListView list = (ListView) info.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    @Test
    public void bindingChecksThePasswordThenShowsLevelBalanceAndPoints() throws Exception {
        // A wrong password starts no screen, so bind returns null.
        assertNull(bind(CARD, "000000"));
        assertEquals("会员卡号或密码错误", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.gdialog_tv_message));
        assertTrue(MemberPersist.getMembers(POI).isEmpty());
        // A screen built without extras still offers cancel, which just finishes it.
        MemberBoundActivity cancelled = Robolectric.buildActivity(MemberBoundActivity.class).setup().get();
        click(cancelled, R.id.tv_cancel);
        assertTrue(cancelled.isFinishing());

        Intent next = bind(CARD, "123456");
        assertEquals(MemberInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CARD, next.getStringExtra("member_num"));
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, next).setup().get();
        // The card details arrive asynchronously, so the test waits for the level row before
        // reading the others.
        await(() -> "金卡".equals(rows(info).get("会员卡等级")));
        Map<String, String> rows = rows(info);
        // The balance is shown with a currency sign and two decimals, and points with the 点
        // suffix.
        assertEquals("¥200.00", rows.get("会员余额"));
        assertEquals("120点", rows.get("可用积分"));
        // the card belongs to this cinema and allows recharges
        assertTrue(rows.containsKey("充值") && rows.containsKey("充值记录"));
    }

    @Test
    public void theOAuthPageGivesTheTokenThatBindsTheCard() throws Exception {
        ActivityController<MemberOAuth2Activity> screen = Robolectric.buildActivity(MemberOAuth2Activity.class,
                new Intent().putExtra("member_num", CARD)).setup();
        MemberOAuth2Activity oauth = screen.get();
        WebView web = oauth.findViewById(R.id.web_show);
        // The URL is read from the WebView's shadow, which records it when the activity loads it
        // in setup.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(mApp.getString(R.string.oauth2_addr) + "/oauth2/authorize?format=json&client_id=10085"));
        assertTrue(url, url.endsWith("&state=" + POI + "&cinema_id=1001"));
        // back from another app: the page stays as the user left it
        screen.pause().resume();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // a link to another site opens in the browser, away from the page's bridge
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/news");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://example.com/news", shadowOf(oauth).getNextStartedActivity().getDataString());
        // A GET returns the form; a POST with the wrong password returns the error text, and with
        // the right one a page that calls oauthObj.onAuthorized(true, '...'), whose JSON argument
        // the non-greedy group captures.
        String form = http(url, null);
        assertTrue(form.contains("id=\"card\"") && form.contains("id=\"password\""));
        assertTrue(http(url, "card=" + CARD + "&password=654321").contains("会员卡号或密码错误"));
        Matcher authorized = Pattern.compile("oauthObj\\.onAuthorized\\(true, '(.*?)'\\)")
                .matcher(http(url, "card=" + CARD + "&password=123456"));
        assertTrue(authorized.find());

        // what the page's script calls through the bridge, on the bridge's own thread
        Thread bridge = new Thread(() -> oauth.onAuthorized(true, authorized.group(1)));
        bridge.start();
        bridge.join();
        await(oauth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
        assertEquals(CARD, shadowOf(oauth).getResultIntent().getStringExtra("member_num"));
        assertEquals("200.00", MemberPersist.getMemberInfo(POI, CARD).balance);
        // The stored token must be the access_token field of the JSON the page passed.
        assertEquals(new JSONObject(authorized.group(1)).getString("access_token"), MemberPersist.getAccessTokenByCardNO(CARD));
    }

    // With a form the body is written, which makes HttpURLConnection send a POST; with null it
    // sends a GET; an error status would make getInputStream throw.
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** An order of two seats at 42 yuan with a member service fee of 1, placed now, on both sides. */
    private FilmOrderInfo order(String orderno, long placed) throws Exception {
        FilmOrderInfo order = new FilmOrderInfo();
        order.orderno603 = orderno;
        order.poi = POI;
        order.id = "1001";
        order.name = "流浪星球";
        order.count = "2";
        order.price = "42";
        order.totalPrice = "84";
        order.memberserveFee = "1";
        order.marketprice = "0";
        order.orderStatus = FilmOrderInfo.ORDER_UNPAID;
        order.ticketType = "1";
        order.orderTime603 = placed;
        order.seats.add(new Seat());
        order.seats.add(new Seat());
        OrderPersist.saveOrder(order);
        // The server-side copy starts with status "0" and the same price, fee and seat count as
        // the local order, so the two sides agree until payment changes them.
        mOrders.put(orderno, new JSONObject().put("orderno", orderno).put("nofeeprice", "42").put("memberserveFee", "1")
                .put("seats", new JSONArray().put(new JSONObject()).put(new JSONObject())).put("status", "0"));
        return order;
    }

    // The pay button is shown and enabled only once the screen has its price, so tests that read
    // the price or click pay wait for it first.
    private static MemberPaymentActivity payment(String orderno, String card) throws InterruptedException {
        MemberPaymentActivity pay = Robolectric.buildActivity(MemberPaymentActivity.class,
                new Intent().putExtra("orderno", orderno).putExtra("member_num", card)).setup().get();
        await(() -> pay.findViewById(R.id.btn_pay).isShown() && pay.findViewById(R.id.btn_pay).isEnabled());
        return pay;
    }

    @Test
    public void payingByCardTakesTheMemberPriceOffTheBalance() throws Exception {
        bind(CARD, "123456");
        order("T0001", System.currentTimeMillis());
        MemberPaymentActivity pay = payment("T0001", CARD);
        // member price 42 x 0.8 per seat, plus the service fee of 1 per seat
        assertEquals("¥33.6", text(pay.getWindow().getDecorView(), R.id.tv_ticket_price));

        click(pay, R.id.btn_pay);
        await(pay::isFinishing);
        Intent view = shadowOf(pay).getNextStartedActivity();
        assertEquals(TicketOrderViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(FilmOrderInfo.ORDER_PAID, OrderPersist.getOrder("T0001").orderStatus);
        assertEquals("2", mOrders.get("T0001").getString("status"));
        assertEquals("T0001,123456", mOrders.get("T0001").getString("ordercode"));
        // the 634 after paying brings the new balance: 200 - (33.60 + 1) x 2
        await(() -> "130.80".equals(MemberPersist.getMemberInfo(POI, CARD).balance));
    }

    @Test
    public void onPlatform2TheSfcCardIsBoundAndPaysThroughItsOwnRequests() throws Exception {
        // Setting platformtype "2" on the cached cinema object sends the member screens through
        // the SFC path.
        CinemaManager.getInstance().getCinema(POI).platformtype = "2";
        MemberSfcActivity sfc = Robolectric.buildActivity(MemberSfcActivity.class,
                new Intent().putExtra("show_memberinfo", true)).setup().get();
        ((EditText) sfc.findViewById(R.id.et_card_num)).setText("9900001");
        ((EditText) sfc.findViewById(R.id.et_password)).setText("888888");
        click(sfc, R.id.tv_shouquan);
        await(sfc::isFinishing);
        Intent shown = shadowOf(sfc).getNextStartedActivity();
        assertEquals(MemberInfoActivity.class.getName(), shown.getComponent().getClassName());
        // For SFC cards the password is stored locally against the card number.
        assertEquals("888888", MemberPersist.getSfcMemPwd("9900001"));

        // a second card through the info screen's 新增会员卡; back there, both are offered
        ActivityController<MemberInfoActivity> info = Robolectric.buildActivity(MemberInfoActivity.class, shown).setup();
        await(() -> "银卡".equals(rows(info.get()).get("会员卡等级")));
        clickRow(info.get(), "新增会员卡");
        MemberSfcActivity add = Robolectric.buildActivity(MemberSfcActivity.class, shadowOf(info.get()).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_card_num)).setText(CARD);
        ((EditText) add.findViewById(R.id.et_password)).setText("123456");
        click(add, R.id.tv_shouquan);
        await(add::isFinishing);
        // A pause and resume makes the info screen reload its cards; the wait needs both cards in
        // the spinner and its ProgressDialog closed, so the reload has finished.
        info.pause().resume();
        Spinner cards = (Spinner) info.get().findViewById(R.id.spin_cardNo);
        await(() -> cards.getAdapter().getCount() == 2 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());

        order("T0006", System.currentTimeMillis());
        MemberPaymentActivity pay = payment("T0006", "9900001");
        // 656: 42 x 0.9 per seat; 657 takes it and the service fee off the balance of 100
        assertEquals("¥37.8", text(pay.getWindow().getDecorView(), R.id.tv_ticket_price));
        click(pay, R.id.btn_pay);
        await(pay::isFinishing);
        assertEquals("2", mOrders.get("T0006").getString("status"));
        await(() -> "22.40".equals(MemberPersist.getMemberInfo(POI, "9900001").balance));
    }

    @Test
    public void anExpiredCardTokenAsksToBindTheCardAgain() throws Exception {
        bind(CARD, "123456");
        // the card's token is older than its half hour
        mApp.getSharedPreferences("member", Context.MODE_PRIVATE).edit()
                .putString("member.lifetime_start/" + CARD, String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000)).commit();
        order("T0002", System.currentTimeMillis());
        MemberPaymentActivity pay = payment("T0002", CARD);
        click(pay, R.id.btn_pay);
        await(() -> ShadowDialog.getLatestDialog() instanceof WinCrmDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("您需要重新绑定会员卡", text(dialog, R.id.gdialog_tv_message));
        dialog.findViewById(R.id.gdialog_btn_ok).performClick();
        Intent rebind = shadowOf(pay).getNextStartedActivity();
        assertEquals(MemberOAuth2Activity.class.getName(), rebind.getComponent().getClassName());
        assertEquals(CARD, rebind.getStringExtra("member_num"));
        // Nothing was charged: the server order stays at status "0" and the balance stays at
        // 200.00.
        assertEquals("0", mOrders.get("T0002").getString("status"));
        assertEquals("200.00", MemberPersist.getMemberInfo(POI, CARD).balance);
    }

    @Test
    public void thePaymentCountsDownAndAnExpiredOrderLeadsBackToTheStart() throws Exception {
        bind(CARD, "123456");
        order("T0003", System.currentTimeMillis() - 5 * 60 * 1000);
        MemberPaymentActivity pay = payment("T0003", CARD);
        // One second of looper time lets the countdown tick at least once before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        String left = ((TextView) pay.findViewById(R.id.rightbtn)).getText().toString();
        // Five minutes after placing, the remaining time starts with "04:", which fits a
        // ten-minute payment window.
        assertTrue(left, left.startsWith("04:"));

        // Ten minutes and 1 ms after placing, the order has just passed the window, so the screen
        // shows the lapsed-order dialog instead of a countdown.
        order("T0004", System.currentTimeMillis() - 10 * 60 * 1000 - 1);
        MemberPaymentActivity expired = payment("T0004", CARD);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单已失效, 请重新下单进行购买！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRechargeOrderIsListedUnpaidWhenCancelledAndOncePaidShowsPaidAndRaisesTheBalance() throws Exception {
        // A logged-in user is needed for the recharge screens.
        login();
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, bind(CARD, "123456")).setup().get();
        await(() -> rows(info).containsKey("充值"));
        clickRow(info, "充值");
        // The recharge dialog shows the bound card's number; confirming creates the order
        // asynchronously, so the test waits for the next screen.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(CARD, text(dialog, R.id.tv_cardNo));
        dialog.findViewById(R.id.btn_confirm).performClick();
        await(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent payIntent = shadowOf(info).getNextStartedActivity();
        RechargeOrderInfo order = (RechargeOrderInfo) payIntent.getSerializableExtra("recharge_order_info");
        // The suite name and the pay amount of 100 come from the backend's recharge data.
        assertEquals("充值100元", order.getRechargeSuiteName());
        assertEquals(100f, order.getPayMoney(), 0.001f);

        // the billing stand-in answers cancelled
        RechargePaymentActivity pay = Robolectric.buildActivity(RechargePaymentActivity.class, payIntent).setup().get();
        // The paid flag is false here, so the pay call ends with the failure toast and the order
        // stays unpaid.
        click(pay, R.id.buy_alipay);
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        RechargeOrderListActivity records = Robolectric.buildActivity(RechargeOrderListActivity.class,
                new Intent().putExtra("member_num", CARD)).setup().get();
        ListView lv = (ListView) records.findViewById(R.id.recharge_lv);
        // The unpaid tab is selected when the list opens, and the cancelled order is its only row.
        await(() -> lv.getAdapter().getCount() == 1 && records.findViewById(R.id.unpay_order).isSelected());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("未付款", text(row, R.id.tv_status));
        assertEquals("充值100元", text(row, R.id.tv_name));
        assertEquals("东城影城", text(row, R.id.tv_cinema));

        // paid this time, and the pay service tells the backend
        AlipayHelper.setPaid(true);
        click(pay, R.id.buy_alipay);
        // Marks the order paid on the backend, as the pay service would after a real payment.
        mMember.paid(order.getOrderno());
        await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // After the rightbtn click the paid tab must be selected, with the same order now as its
        // only row.
        click(records, R.id.rightbtn);
        await(() -> records.findViewById(R.id.pay_order).isSelected() && lv.getAdapter().getCount() == 1);
        assertEquals("充值成功", text(lv.getAdapter().getView(0, null, lv), R.id.tv_status));
        RechargeOrderInfoViewActivity view = Robolectric.buildActivity(RechargeOrderInfoViewActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        await(() -> "充值成功".equals(text(view.getWindow().getDecorView(), R.id.tv_status)));
        // Worked: 200.00 + 100 from the recharge = 300.00.
        assertEquals("300.00", MemberPersist.getMemberInfo(POI, CARD).balance);
    }

    @Test
    public void couponsAreListedAndOneOpens() throws Exception {
        login();
        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        ListView list = (ListView) coupons.findViewById(R.id.coupons_lv);
        // The backend lists two coupons for this user.
        await(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        list.performItemClick(first, 0, 0);
        Intent detail = shadowOf(coupons).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        CouponDetailActivity shown = Robolectric.buildActivity(CouponDetailActivity.class, detail).setup().get();
        String code = text(shown.getWindow().getDecorView(), R.id.coupon_excode);
        assertTrue(code, code.equals("CF20300001") || code.equals("PM20300002"));
        // The list order is not fixed, so the expected code is picked from the title of the
        // clicked row.
        assertEquals(code, text(first, R.id.coupon_brief_title).equals("买一送一") ? "CF20300001" : "PM20300002");
    }

    @Test
    public void logoutClearsTheUserTheOrdersAndOnPlatform2TheCards() throws Exception {
        // On platform type "2", logout also clears the cards bound for this cinema.
        CinemaManager.getInstance().getCinema(POI).platformtype = "2";
        bind(CARD, "123456");
        login();
        order("T0005", System.currentTimeMillis());
        MemberMainActivity main = Robolectric.buildActivity(MemberMainActivity.class).setup().get();
        click(main, R.id.rightbtn);
        // The negative button of this dialog is the one that confirms logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserPersist.getUser());
        assertNull(OrderPersist.getOrder("T0005"));
        assertTrue(MemberPersist.getMembers(POI).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_noLogin).getVisibility());
    }
}
