/*
 * Stand-in for the backend's member-card, recharge and coupon requests, with the cards (number,
 * password, level, balance, points, recharge suites) and each user's coupons from member.json:
 * - 658: the card's password checked, answers status "1" (else 63401); 655 (SFC): the same check,
 *   answering the card; 634: the card whose number (or OAuth access token) cardNum names.
 * - 635 / 656: the member price of a ticket order (the ticket stand-in's order, as its 642 answer
 *   lists it, through orders(..)): the card's memberdiscount of its nofeeprice, plus
 *   memberserveFee, per seat.
 * - 636 / 657: that price taken off the balance and the ticket stand-in told the order is paid
 *   (it gives the pickup code); 636 asks for the card's access token (the app keeps it 30
 *   minutes), else 311700.
 * - 643: a recharge order (status "0") of one of the card's suites; 644: the user's recharge orders
 *   of the card (by orderno and status when given), with the card.
 * - 608: the user's coupons; 659: the phone number, encrypted for the partner page.
 * paid(orderno) is the pay service's notice to the backend that a recharge order was paid (status
 * "1", the card's balance raised by the order's money): a test makes it when it has set a pay
 * stand-in paid.
 * It also stands in for the OAuth2 server of R.string.oauth2_addr, on 127.0.0.1:<pageport>:
 * /oauth2/authorize shows a card/password form whose answer calls
 * window.oauthObj.onAuthorized(true, '{"access_token":..}'), and /partner is the coupon partners'
 * page.
 */
package backend;

import java.io.File;
import java.math.BigDecimal;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

public class MemberHandlers {

    public static final File DATA = new File("stubs/server/backend/member.json");
    public static final int NO_CARD = 63401;
    public static final int NO_ORDER = 63501;
    public static final int NOT_ENOUGH = 63602;
    public static final int TOKEN_EXPIRED = 311700;
    public static final int NO_SUITE = 64301;
    private static final String TOKEN_PREFIX = "oauth.";

    /** What MemberInfo reads of a card. */
    private static final String[] INFO_KEYS = {"card", "balance", "username", "avaiablepoint", "period", "cardlevel",
        "discount", "buyticketsnum", "minaddmoney", "rechargeallowed", "canbuywithonlinepay", "callerid", "rechargesuites"};

    private static NanoHTTPD sPages;

    private final JSONObject mData;
    private final Map<String, JSONObject> mCards = new HashMap<String, JSONObject>();
    private final List<JSONObject> mRecharges = new ArrayList<JSONObject>();
    private int mSerial = 0;
    private Orders mOrders;

    /** The ticket stand-in's orders (TicketHandlers): an order as 642 lists it (null if none), and its pay notice. */
    public interface Orders {
        JSONObject listed(String orderno) throws Exception;

        void paid(String orderno) throws Exception;
    }

    private MemberHandlers() throws Exception {
        mData = BackendServer.read(DATA);
        JSONArray cards = mData.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            mCards.put(cards.getJSONObject(i).getString("card"), cards.getJSONObject(i));
        }
    }

    public static MemberHandlers register(BackendServer server) throws Exception {
        final MemberHandlers m = new MemberHandlers();
        server.register(658, (info, file) -> {
            m.check(info.getString("membercardNo"), info.getString("membercardPWD"));
            return new JSONObject().put("status", "1");
        });
        server.register(655, (info, file) -> m.info(m.check(info.getString("memberNo"), info.getString("memberPassword"))));
        server.register(634, (info, file) -> m.info(m.card(info.getString("cardNum"))));
        server.register(635, (info, file) -> m.price(info.getString("orderno"), m.card(info.getString("cardNum"))));
        server.register(656, (info, file) -> m.price(info.getString("orderNo"),
                m.check(info.getString("membercardNo"), info.getString("membercardPWD")))
                .put("membercardNo", info.getString("membercardNo")).put("membercardPWD", info.getString("membercardPWD")));
        server.register(636, (info, file) -> {
            if (info.optString("accesstoken").isEmpty()) {
                throw BackendServer.failure(TOKEN_EXPIRED, "会员卡授权已过期，请重新绑定");
            }
            return m.pay(info.getString("orderno"), m.card(info.getString("cardno"))).put("goodscode", "");
        });
        server.register(657, (info, file) -> m.pay(info.getString("orderNo"),
                m.check(info.getString("membercardNo"), info.getString("membercardPWD"))));
        server.register(643, (info, file) -> m.recharge643(info));
        server.register(644, (info, file) -> m.list644(info));
        server.register(608, (info, file) -> {
            JSONArray coupons = m.mData.getJSONObject("coupons").optJSONArray(info.optString("customerid"));
            return new JSONObject().put("promoteinfos", coupons == null ? new JSONArray() : coupons);
        });
        server.register(659, (info, file) -> new JSONObject().put("code",
                Base64.getUrlEncoder().encodeToString(info.getString("code").getBytes(StandardCharsets.UTF_8))));
        startPages(m);
        return m;
    }

    public MemberHandlers orders(Orders orders) {
        mOrders = orders;
        return this;
    }

    /** The card of this number or OAuth access token (the card number and a random part, Base64). */
    synchronized JSONObject card(String cardNum) throws JSONException, BackendServer.Failure {
        JSONObject card = mCards.get(cardNum);
        if (card == null && cardNum.startsWith(TOKEN_PREFIX)) {
            card = mCards.get(new String(Base64.getUrlDecoder().decode(cardNum.substring(TOKEN_PREFIX.length())),
                    StandardCharsets.UTF_8).split(":")[0]);
        }
        if (card == null) {
            throw BackendServer.failure(NO_CARD, "会员卡不存在");
        }
        return card;
    }

    synchronized JSONObject check(String cardNo, String password) throws JSONException, BackendServer.Failure {
        JSONObject card = mCards.get(cardNo);
        if (card == null || !card.getString("password").equals(password)) {
            throw BackendServer.failure(NO_CARD, "会员卡号或密码错误");
        }
        return card;
    }

    synchronized JSONObject info(JSONObject card) throws JSONException {
        return new JSONObject(card, INFO_KEYS);
    }

    /** The member price of the order for this card: ticketprice, totalprice, totalservicecharge, totalfee. */
    private synchronized JSONObject price(String orderno, JSONObject card) throws Exception {
        JSONObject order = mOrders == null ? null : mOrders.listed(orderno);
        if (order == null) {
            throw BackendServer.failure(NO_ORDER, "订单不存在");
        }
        BigDecimal seats = new BigDecimal(order.getJSONArray("seats").length());
        BigDecimal ticket = new BigDecimal(order.getString("nofeeprice")).multiply(new BigDecimal(card.getString("memberdiscount")));
        BigDecimal service = new BigDecimal(order.getString("memberserveFee")).multiply(seats);
        BigDecimal tickets = ticket.multiply(seats);
        return new JSONObject().put("orderno", orderno).put("ticketprice", money(ticket)).put("totalprice", money(tickets))
                .put("totalservicecharge", money(service)).put("totalfee", money(tickets.add(service))).put("totalbutie", "0");
    }

    /** Takes the order's member price off the card and marks the order paid, with its pickup code. */
    private synchronized JSONObject pay(String orderno, JSONObject card) throws Exception {
        BigDecimal fee = new BigDecimal(price(orderno, card).getString("totalfee"));
        if (!"0".equals(mOrders.listed(orderno).getString("status"))) {
            throw BackendServer.failure(NO_ORDER, "订单不可支付");
        }
        BigDecimal balance = new BigDecimal(card.getString("balance"));
        if (balance.compareTo(fee) < 0) {
            throw BackendServer.failure(NOT_ENOUGH, "会员卡余额不足");
        }
        card.put("balance", money(balance.subtract(fee)));
        mOrders.paid(orderno);
        return new JSONObject().put("orderno", orderno).put("ordercode", mOrders.listed(orderno).getString("ordercode"));
    }

    private synchronized JSONObject recharge643(JSONObject info) throws Exception {
        JSONObject card = card(info.getString("cardno"));
        JSONArray suites = card.getJSONArray("rechargesuites");
        for (int i = 0; i < suites.length(); i++) {
            JSONObject suite = suites.getJSONObject(i);
            if (suite.getString("id").equals(info.optString("rechagesuiteid"))) {
                String orderno = "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++mSerial);
                JSONObject order = new JSONObject().put("user", info.getString("user"))
                        .put("poi", info.optString("poi", card.getString("poi"))).put("cardno", card.getString("card"))
                        .put("money", suite.getDouble("money")).put("paidmoney", suite.getDouble("money"))
                        .put("rechargesuiteid", suite.getString("id")).put("rechargesuitename", suite.getString("name"))
                        .put("rechargesuitedesc", suite.getString("desc")).put("rechargesuiteexpired", suite.getString("expired"))
                        .put("orderno", orderno).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                        .put("paymethod", new JSONArray().put("alipay").put("unionpay")).put("status", "0")
                        .put("alipay", new JSONObject().put("alipaypublickey", "")
                                .put("alipayorderinfo", "out_trade_no=\"" + orderno + "\"&total_fee=\"" + suite.getString("money") + "\"")
                                .put("alipayordersignature", ""));
                mRecharges.add(order);
                return copyWithout(order, "user");
            }
        }
        throw BackendServer.failure(NO_SUITE, "充值套餐不存在");
    }

    /** The pay service's notice that an unpaid recharge order was paid: the card gets the order's money. */
    public synchronized void paid(String orderno) throws Exception {
        for (JSONObject order : mRecharges) {
            if (order.getString("orderno").equals(orderno)) {
                if ("0".equals(order.getString("status"))) {
                    JSONObject card = mCards.get(order.getString("cardno"));
                    card.put("balance", money(new BigDecimal(card.getString("balance")).add(BigDecimal.valueOf(order.getDouble("money")))));
                    order.put("status", "1");
                }
                return;
            }
        }
        throw BackendServer.failure(NO_ORDER, "订单不存在");
    }

    private synchronized JSONObject list644(JSONObject info) throws Exception {
        JSONArray status = info.optJSONArray("status");
        String orderno = info.optString("orderno");
        JSONArray orders = new JSONArray();
        for (JSONObject order : mRecharges) {
            if (order.getString("user").equals(info.optString("user")) && order.getString("cardno").equals(info.optString("cardno"))
                    && (orderno.isEmpty() || orderno.equals(order.getString("orderno")))
                    && (status == null || status.length() == 0 || status.toString().contains("\"" + order.getString("status") + "\""))) {
                orders.put(copyWithout(order, "user"));
            }
        }
        JSONObject card = mCards.get(info.optString("cardno"));
        return (card == null ? new JSONObject() : info(card)).put("orders", orders);
    }

    private static JSONObject copyWithout(JSONObject json, String key) throws JSONException {
        JSONObject copy = new JSONObject(json.toString());
        copy.remove(key);
        return copy;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** The OAuth2 form of the card and password, and the page that hands the token to the app. */
    private static String authorize(MemberHandlers m, NanoHTTPD.IHTTPSession session) throws Exception {
        String head = "<html><head><meta charset=\"UTF-8\"/><title>会员卡授权</title></head><body>";
        String message = "";
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            session.parseBody(new HashMap<String, String>());
            Map<String, String> parms = session.getParms();
            try {
                String card = m.check(parms.get("card"), parms.get("password")).getString("card");
                String token = TOKEN_PREFIX + Base64.getUrlEncoder().encodeToString(
                        (card + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
                return head + "<script>window.oauthObj.onAuthorized(true, '"
                        + new JSONObject().put("access_token", token) + "');</script>授权成功</body></html>";
            } catch (BackendServer.Failure f) {
                message = "<p>会员卡号或密码错误</p>";
            }
        }
        return head + message + "<form method=\"post\" action=\"/oauth2/authorize\">"
                + "<input id=\"card\" name=\"card\"/><input id=\"password\" name=\"password\" type=\"password\"/>"
                + "<input type=\"submit\" value=\"授权\"/></form></body></html>";
    }

    /** Serves the pages; they only read the cards' passwords, so the first instance serves them all. */
    private static synchronized void startPages(final MemberHandlers m) throws Exception {
        if (sPages != null) {
            return;
        }
        sPages = new NanoHTTPD("127.0.0.1", m.mData.getInt("pageport")) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    if (session.getUri().equals("/oauth2/authorize")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_HTML, authorize(m, session));
                    }
                    if (session.getUri().equals("/partner")) {
                        return newFixedLengthResponse(Response.Status.OK, MIME_HTML, "<html><head><meta charset=\"UTF-8\"/></head><body>"
                                + "优惠券 " + session.getParms().get("id") + " 兑换页</body></html>");
                    }
                } catch (Exception e) {
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            }
        };
        try {
            sPages.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (BindException e) {
            // already served (by this stand-in, loaded once more in another test sandbox)
        }
    }
}
