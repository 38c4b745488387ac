/*
 * Stand-in for the backend's ticket sale, per cinema (the request's "poi"). Halls, goods and the
 * pay settings come from ticket.json; showtimes with their rooms and prices from the film data
 * (film.json, the times computed as FilmHandlers does); cinema names from cinema.json. The orders
 * live in memory, and with them the seats they hold.
 * - 630 hall: the room's seats from its rows ("o" a seat, "r" a seat under repair, "_" an aisle;
 *   rows and columns are numbered from 1, aisles skipped). A request sending the room's
 *   dataversion is answered 63099 (unchanged).
 * - 633 occupancy of a showtime: seats sold before ("sold") or by a paid order are "selled",
 *   seats of an unpaid order "locked".
 * - 603 order: refuses no seats (60304) or a seat already held (60302), else locks the seats.
 *   Total = seats x (nofeeprice, or the special ticket's dprice for ordertype "2", + nomemberfee)
 *   + goods x hasticketprice. An unpaid order holds its seats for 10 minutes, then is invalid.
 * - 640 goods; 606 the UnionPay tn of an unpaid order; 604 the pickup codes of a paid order
 *   (60402 while unpaid); 637 cancels an unpaid order, freeing its seats (status "1"; "0" when
 *   it can't); 642 a user's orders having the statuses asked for.
 * paid(orderno) is the pay service's notice to the backend that an order was paid: a test makes
 * it when it has set a pay stand-in paid.
 */
package backend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketHandlers {

    public static final File DATA = new File("stubs/server/backend/ticket.json");
    public static final int UNCHANGED_630 = 63099;
    public static final int NO_SHOWTIME_603 = 60301;
    public static final int SEAT_TAKEN_603 = 60302;
    public static final int NO_SEAT_603 = 60304;
    public static final int NO_ORDER_604 = 60401;
    public static final int NOT_PAID_604 = 60402;
    public static final int NO_ORDER_606 = 60603;
    public static final int NO_ORDER_637 = 63703;
    private static final long HOLD = 10 * 60 * 1000;

    private final JSONObject mData;
    private final JSONObject mFilms;
    private final JSONObject mCinemas;
    private final FilmHandlers mTimes;
    private final Map<String, JSONObject> mOrders = new LinkedHashMap<String, JSONObject>();
    private final Random mRandom = new Random();

    public TicketHandlers(JSONObject data, JSONObject films, JSONObject cinemas) {
        mData = data;
        mFilms = films;
        mCinemas = cinemas;
        mTimes = new FilmHandlers(films);
    }

    public static TicketHandlers register(BackendServer server) throws Exception {
        final TicketHandlers t = new TicketHandlers(BackendServer.read(DATA), BackendServer.read(FilmHandlers.DATA), BackendServer.read(CinemaHandlers.DATA));
        server.register(630, (info, file) -> t.hall630(info));
        server.register(633, (info, file) -> t.seats633(info));
        server.register(603, (info, file) -> t.order603(info));
        server.register(640, (info, file) -> new JSONObject().put("poi", info.optString("poi"))
                .put("categories", t.cinema(info).getJSONArray("goods")));
        server.register(606, (info, file) -> t.tn606(info));
        server.register(604, (info, file) -> t.codes604(info));
        server.register(637, (info, file) -> t.cancel637(info));
        server.register(642, (info, file) -> t.orders642(info));
        return t;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private JSONObject cinema(JSONObject info) throws JSONException {
        return mData.getJSONObject("cinemas").getJSONObject(info.optString("poi"));
    }

    /** The film and the showtime of the film data with this id, or null. */
    private JSONObject[] show(String poi, String showtimeId) throws JSONException {
        JSONArray films = mFilms.getJSONObject("cinemas").getJSONObject(poi).getJSONArray("films");
        for (int i = 0; i < films.length(); i++) {
            JSONArray showtimes = films.getJSONObject(i).getJSONArray("showtimes");
            for (int j = 0; j < showtimes.length(); j++) {
                if (showtimes.getJSONObject(j).getString("showtimeid").equals(showtimeId)) {
                    return new JSONObject[] {films.getJSONObject(i), showtimes.getJSONObject(j)};
                }
            }
        }
        return null;
    }

    private JSONObject order(JSONObject info, int missing) throws Exception {
        JSONObject order = mOrders.get(info.optString("orderno"));
        if (order == null) {
            throw BackendServer.failure(missing, "订单不存在");
        }
        status(order);
        return order;
    }

    /** The order's status, an unpaid one turning invalid ("4") when its hold is over. */
    private static String status(JSONObject order) throws JSONException {
        if ("0".equals(order.getString("status")) && System.currentTimeMillis() - order.getLong("time") > HOLD) {
            order.put("status", "4");
        }
        return order.getString("status");
    }

    public synchronized Object hall630(JSONObject info) throws Exception {
        String roomId = info.optString("roomid");
        JSONObject room = cinema(info).getJSONObject("rooms").getJSONObject(roomId);
        if (room.getString("dataversion").equals(info.optString("dataversion"))) {
            throw new BackendServer.Failure(UNCHANGED_630, new JSONObject().put("poi", info.optString("poi")).toString());
        }
        JSONArray seats = new JSONArray();
        JSONArray rows = room.getJSONArray("rows");
        for (int x = 0; x < rows.length(); x++) {
            String line = rows.getString(x);
            for (int y = 0, column = 0; y < line.length(); y++) {
                if (line.charAt(y) != '_') {
                    column++;
                    seats.put(new JSONObject().put("cineSeatId", roomId + "-" + (x + 1) + "-" + column)
                            .put("xCoord", x).put("yCoord", y).put("loveseats", "").put("row", String.valueOf(x + 1))
                            .put("column", String.valueOf(column)).put("status", line.charAt(y) == 'r' ? "repair" : "ok")
                            .put("type", "danren"));
                }
            }
        }
        String name = mFilms.getJSONObject("cinemas").getJSONObject(info.optString("poi")).getJSONObject("rooms").getString(roomId);
        return new JSONObject().put("poi", info.optString("poi")).put("dataversion", room.getString("dataversion"))
                .put("room", new JSONArray().put(new JSONObject().put("id", roomId).put("name", name)
                        .put("seatamount", seats.length()).put("roomseat", seats)));
    }

    /** The seats of a showtime that are not free, to "selled" or "locked". */
    private Map<String, String> taken(JSONObject info, String showtimeId) throws Exception {
        Map<String, String> taken = new LinkedHashMap<String, String>();
        JSONArray sold = cinema(info).getJSONObject("sold").optJSONArray(showtimeId);
        for (int i = 0; sold != null && i < sold.length(); i++) {
            taken.put(sold.getString(i), "selled");
        }
        for (JSONObject order : mOrders.values()) {
            String status = status(order);
            if (order.getString("showtimeid").equals(showtimeId) && ("0".equals(status) || "2".equals(status))) {
                JSONArray seats = order.getJSONArray("seatinfo");
                for (int i = 0; i < seats.length(); i++) {
                    taken.put(seats.getJSONObject(i).getString("cineseatid"), "2".equals(status) ? "selled" : "locked");
                }
            }
        }
        return taken;
    }

    public synchronized Object seats633(JSONObject info) throws Exception {
        JSONArray seats = new JSONArray();
        for (Map.Entry<String, String> seat : taken(info, info.getString("showtimeid")).entrySet()) {
            seats.put(new JSONObject().put("cineSeatId", seat.getKey()).put("seatStatus", seat.getValue()));
        }
        return new JSONObject().put("poi", info.optString("poi")).put("orderseats", seats);
    }

    public synchronized Object order603(JSONObject info) throws Exception {
        JSONArray seats = info.optJSONArray("seatinfo");
        if (seats == null || seats.length() == 0) {
            throw BackendServer.failure(NO_SEAT_603, "请选择座位");
        }
        String poi = info.optString("poi");
        JSONObject[] show = show(poi, info.optString("showtimeid"));
        if (show == null) {
            throw BackendServer.failure(NO_SHOWTIME_603, "场次无效");
        }
        Map<String, String> taken = taken(info, info.getString("showtimeid"));
        for (int i = 0; i < seats.length(); i++) {
            if (taken.containsKey(seats.getJSONObject(i).getString("cineseatid"))) {
                throw BackendServer.failure(SEAT_TAKEN_603, "座位已被占用，请重新选择");
            }
        }
        JSONObject prices = mFilms.getJSONObject("cinemas").getJSONObject(poi).getJSONObject("prices");
        String nofee = prices.getString("nofeeprice");
        JSONArray tickets = mFilms.getJSONObject("cinemas").getJSONObject(poi).getJSONArray("tickets");
        for (int i = 0; "2".equals(info.optString("ordertype")) && i < tickets.length(); i++) {
            if (tickets.getJSONObject(i).getString("showtimeid").equals(info.getString("showtimeid"))) {
                nofee = tickets.getJSONObject(i).getString("dprice");
            }
        }
        double total = seats.length() * (Double.parseDouble(nofee) + Double.parseDouble(prices.getString("nomemberfee")));
        JSONArray goods = info.optJSONArray("goods");
        for (int i = 0; goods != null && i < goods.length(); i++) {
            JSONObject g = goods.getJSONObject(i);
            JSONObject item = goods(info, g.getString("catid"), g.getString("id"));
            g.put("price", item.getString("hasticketprice"));
            total += Double.parseDouble(item.getString("hasticketprice")) * g.getInt("num");
        }
        String orderno = format("yyyyMMddHHmmss", System.currentTimeMillis()) + String.format("%03d", mOrders.size() + 1);
        info.put("orderno", orderno).put("time", System.currentTimeMillis()).put("status", "0").put("nofeeprice", nofee)
                .put("totalprice", String.format("%.2f", total));
        mOrders.put(orderno, info);
        return new JSONObject().put("orderno", orderno).put("filmid", info.optString("filmid"))
                .put("showtimeid", info.getString("showtimeid")).put("totalprice", info.getString("totalprice"))
                .put("seatinfo", seats).put("paymethod", mData.getJSONArray("paymethod")).put("alipay", mData.getJSONObject("alipay"));
    }

    private JSONObject goods(JSONObject info, String catId, String id) throws Exception {
        JSONArray categories = cinema(info).getJSONArray("goods");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray goods = categories.getJSONObject(i).getJSONArray("goods");
            for (int j = 0; categories.getJSONObject(i).getString("id").equals(catId) && j < goods.length(); j++) {
                if (goods.getJSONObject(j).getString("id").equals(id)) {
                    return goods.getJSONObject(j);
                }
            }
        }
        throw BackendServer.failure(NO_SHOWTIME_603, "卖品无效");
    }

    public synchronized Object tn606(JSONObject info) throws Exception {
        JSONObject order = order(info, NO_ORDER_606);
        if (!"0".equals(order.getString("status"))) {
            throw BackendServer.failure(NO_ORDER_606, "订单不可支付");
        }
        order.put("tn", order.getString("orderno") + String.format("%06d", mRandom.nextInt(1000000)));
        return new JSONObject().put("tn", order.getString("tn")).put("signature", "stand-in")
                .put("orderno", order.getString("orderno")).put("ordertime", format("yyyyMMddHHmmss", System.currentTimeMillis()));
    }

    /** One order as the order list gives it, or null when there is no such order (member card pay). */
    public synchronized JSONObject listed(String orderno) throws Exception {
        JSONObject order = mOrders.get(orderno);
        return order == null ? null : listed(order);
    }

    /** The pay service's notice that an unpaid order was paid: it gets its pickup codes. */
    public synchronized void paid(String orderno) throws Exception {
        JSONObject order = order(new JSONObject().put("orderno", orderno), NO_ORDER_604);
        if ("0".equals(order.getString("status"))) {
            String verify = String.format("%06d", mRandom.nextInt(1000000));
            order.put("status", "2").put("ordercode", orderno + "," + verify);
            if (order.has("goods")) {
                order.put("goodscode", "G" + orderno + "," + verify);
            }
        }
    }

    public synchronized Object codes604(JSONObject info) throws Exception {
        JSONObject order = order(info, NO_ORDER_604);
        if (!"2".equals(order.getString("status"))) {
            throw BackendServer.failure(NOT_PAID_604, "订单未支付");
        }
        JSONArray filmCodes = new JSONArray();
        for (int i = 0; i < order.getJSONArray("seatinfo").length(); i++) {
            filmCodes.put(new JSONObject().put("fcode", order.getString("orderno") + "-" + (i + 1)));
        }
        JSONObject codes = new JSONObject().put("ordercode", order.getString("ordercode")).put("filmcodes", filmCodes)
                .put("giftcodes", new JSONArray());
        return order.has("goodscode") ? codes.put("goodscode", order.getString("goodscode")) : codes;
    }

    public synchronized Object cancel637(JSONObject info) throws Exception {
        JSONObject order = order(info, NO_ORDER_637);
        if (!"0".equals(order.getString("status"))) {
            return new JSONObject().put("status", "0");
        }
        order.put("status", "1");
        return new JSONObject().put("status", "1");
    }

    public synchronized Object orders642(JSONObject info) throws Exception {
        String statuses = info.optJSONArray("orderstatus").toString();
        JSONArray orders = new JSONArray();
        for (JSONObject order : mOrders.values()) {
            String status = status(order);
            if (order.optString("customerid").equals(info.optString("user")) && statuses.contains("\"" + status + "\"")) {
                orders.put(listed(order));
            }
        }
        return new JSONObject().put("orders", orders);
    }

    /** An order as 642 lists it. */
    private JSONObject listed(JSONObject order) throws Exception {
        String poi = order.getString("poi");
        JSONObject[] show = show(poi, order.getString("showtimeid"));
        JSONObject films = mFilms.getJSONObject("cinemas").getJSONObject(poi);
        long begin = mTimes.begin(show[1]).getTime();
        JSONArray seats = new JSONArray();
        for (int i = 0; i < order.getJSONArray("seatinfo").length(); i++) {
            JSONObject seat = order.getJSONArray("seatinfo").getJSONObject(i);
            seats.put(new JSONObject().put("seatid", seat.getString("cineseatid")).put("row", seat.getString("row"))
                    .put("column", seat.getString("column")));
        }
        JSONArray goods = new JSONArray();
        JSONArray ordered = order.optJSONArray("goods");
        for (int i = 0; ordered != null && i < ordered.length(); i++) {
            JSONObject g = ordered.getJSONObject(i);
            goods.put(new JSONObject(goods(order, g.getString("catid"), g.getString("id")).toString())
                    .put("catid", g.getString("catid")).put("price", g.getString("price")).put("num", g.getInt("num")));
        }
        JSONObject listed = new JSONObject().put("poi", poi).put("orderno", order.getString("orderno"))
                .put("ordercode", order.optString("ordercode")).put("goodscode", order.optString("goodscode"))
                .put("totalpaid", order.getString("totalprice")).put("filmid", show[0].getString("filmid"))
                .put("filmname", show[0].getString("name")).put("playdate", format("yyyy-MM-dd", begin))
                .put("playtime", format("HH:mm", begin)).put("cinemaname", cinemaName(poi))
                .put("showtimeId", order.getString("showtimeid")).put("hallname", films.getJSONObject("rooms").getString(show[1].getString("room")))
                .put("showtype", show[1].optString("showtype", "2D")).put("showlan", show[0].getString("flanguage"))
                .put("nofeeprice", order.getString("nofeeprice")).put("marketprice", films.getJSONObject("prices").getString("marketprice"))
                .put("memberserveFee", films.getJSONObject("prices").getString("memberfee"))
                .put("nomemberserveFee", films.getJSONObject("prices").getString("nomemberfee")).put("winningnum", 0)
                .put("ordertime", format("yyyy-MM-dd HH:mm:ss", order.getLong("time"))).put("status", order.getString("status"))
                .put("receivephone", order.optString("mobile")).put("tickettype", order.optString("ordertype"))
                .put("seats", seats).put("goods", goods).put("paymethod", mData.getJSONArray("paymethod"))
                .put("alipay", mData.getJSONObject("alipay"));
        return listed;
    }

    private String cinemaName(String poi) throws JSONException {
        JSONArray areas = mCinemas.getJSONArray("areas");
        for (int i = 0; i < areas.length(); i++) {
            JSONArray cinemas = areas.getJSONObject(i).getJSONArray("cienmas");
            for (int j = 0; j < cinemas.length(); j++) {
                if (cinemas.getJSONObject(j).getString("poi").equals(poi)) {
                    return cinemas.getJSONObject(j).getString("name");
                }
            }
        }
        return "";
    }
}
