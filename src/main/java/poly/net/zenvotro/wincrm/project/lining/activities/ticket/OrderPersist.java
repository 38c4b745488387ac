/*
 * Keeps ticketing state in one private SharedPreferences file named "order": a set of notification
 * keys, cached protocol response strings keyed by provider (and tag or room) with their save
 * timestamps, a server time delta, a phone number, some settings, and a list of film orders stored
 * as one JSON array. Two static caches, the notified set and the orders list, are loaded from
 * storage on first use and written back whole after each change. The order list is sorted newest
 * first by orderTime603 both when loaded and when saved. getOrders hands out the live cached list,
 * so changes callers make to its objects are carried into later saves.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result604;
import poly.net.zenvotro.wincrm.project.lining.util.StrBuilder;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class OrderPersist {

    private static final String TAG = OrderPersist.class.getSimpleName();

    /**
     * Every getter and putter below goes through this call, so all keys in this class share the
     * same "order" preferences file.
     */
    private static SharedPreferences sp() {
        return WinCRMApp.getApplication().getSharedPreferences(
                "order", WinCRMApp.getApplication().MODE_PRIVATE);
    }

    /**
     * 获取sp
     *
     * @param key
     * @param defValue
     * @return
     */
    private static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    /**
     * 设置sp
     *
     * @param key
     * @param value
     */
    private static void putString(String key, String value) {
        // commit writes synchronously and returns only after the write finishes; the boolean and
        // long putters below do the same.
        sp().edit().putString(key, value).commit();
    }

    /**
     * 获取布尔值
     *
     * @param key
     * @param value
     * @return
     */
    private static boolean getBoolean(String key, boolean value) {
        return sp().getBoolean(key, value);
    }

    /**
     * 修改布尔值
     *
     * @param key
     * @param value
     */
    private static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    /**
     * 获取长整型值
     *
     * @param key
     * @param value
     * @return
     */
    private static long getLong(String key, long value) {
        return sp().getLong(key, value);
    }

    /**
     * 修改长整型值
     *
     * @param key
     * @param value
     */
    private static void putLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }

    /**
     * 已登记过的通知记录
     */
    private static Set<String> notified = null;

    /**
     * Loads the notified set at most once per process, by splitting the "ticket.notify" string on
     * ';'. Once the set is non-null, later calls skip the load. A missing or empty value gives an
     * empty set. For example, "7/3/2;7/2" gives the two keys "7/3/2" and "7/2".
     */
    private static void maybeLoadNotifiedFilms() {
        if (notified == null) {
            notified = new HashSet<>();
            String value = getString("ticket.notify", "");
            if (!Util.isEmpty(value)) {
                String[] parts = value.split(";");
                for (String part : parts) {
                    notified.add(part);
                }
            }
        }
    }

    /**
     * Rebuilds the whole ';'-joined string from the set and overwrites the stored value. Set order
     * is not fixed, which does not matter because loading only splits the string.
     */
    private static void saveNotifiedFilms() {
        maybeLoadNotifiedFilms();
        StrBuilder sb = new StrBuilder(128);
        for (String string : notified) {
            if (!sb.isEmpty()) {
                sb.append(";");
            }
            sb.append(string);
        }
        putString("ticket.notify", sb.toString());
    }

    /**
     * 用filmid，showtimeid，ticketstatus去标记已经登记过的东西，以后不会再登记
     *
     * @param filmID
     * @param showTimeID
     * @param ticketStatus
     */
    public static void setNotified(String filmID, String showTimeID,
                                   String ticketStatus) {
        maybeLoadNotifiedFilms();
        // Three-part key "film/showtime/status". Adding a key that is already present leaves the
        // set unchanged, but the set is still written back.
        notified.add(filmID + "/" + showTimeID + "/" + ticketStatus);
        saveNotifiedFilms();
    }

    /**
     * 用filmid，ticketstatus去标记已经登记过的东西，以后不会再登记
     *
     * @param filmID
     * @param ticketStatus
     */
    public static void setNotified(String filmID, String ticketStatus) {
        maybeLoadNotifiedFilms();
        // Two-part key "film/status". It shares the set with the three-part keys and is matched by
        // the same two-argument isNotified scan.
        notified.add(filmID + "/" + ticketStatus);
        saveNotifiedFilms();
    }

    /**
     * 用filmid，showtimeid，ticketstatus查询key看是否已经被登记过
     *
     * @param filmid
     * @param showTimeID
     * @param ticketStatus
     * @return
     */
    public static boolean isNotified(String filmid, String showTimeID,
                                     String ticketStatus) {
        maybeLoadNotifiedFilms();
        return notified.contains(filmid + "/" + showTimeID + "/" + ticketStatus);
    }

    /**
     * 用filmid，ticketstatus查询key看是否已经被登记过
     *
     * @param filmid
     * @param ticketStatus
     * @return
     */
    public static boolean isNotified(String filmid, String ticketStatus) {
        // Scans the whole set instead of doing a direct lookup. The prefix and suffix test matches
        // two-part and three-part keys alike. For film "7" and status "2", both "7/2" and "7/99/2"
        // return true, while "17/2" does not, because it lacks the "7/" prefix.
        maybeLoadNotifiedFilms();
        for (String string : notified) {
            if (string.startsWith(filmid + "/") && string.endsWith("/" + ticketStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存协议606的数据值,无定位的地点，就直接采用该条数据
     *
     * @param string
     */
    public static void saveSpString606(String string) {
        // Stored with no timestamp, unlike the 601, 602, 630, 639 and 640 entries. The getter
        // returns "" when nothing is stored.
        sp().edit().putString("ticket.606", string).commit();
    }

    /**
     * 获取协议606的数据值,无定位的地点，就直接采用该条数据
     *
     * @return
     */
    public static String getSpString606() {
        String string = getString("ticket.606", "");
        return string;
    }

    /**
     * 保存资讯的广告点击文案
     *
     * @param providerId
     * @param string
     */
    public static void save639WithPOIandTag(String providerId, String tag, String string) {
        // The provider id follows "ticket.639" directly, and "/" separates it from the tag. For
        // example, provider "5" with tag "a" gives the key "ticket.6395/a". The save time goes
        // under the matching "ticket.639.time" key in a separate commit.
        putString("ticket.639" + providerId + "/" + tag, string);
        putLong("ticket.639.time" + providerId + "/" + tag , System.currentTimeMillis());
    }

    /**
     * 读取639的广告的点击文案数据
     *
     * @param providerId
     * @return
     */
    public static String getSp639ByPOIandTag(String providerId, String tag) {
        String string = getString("ticket.639" + providerId + "/" + tag, "");
        return string;
    }

    /**
     *639保存的时间戳，未保存过时为0
     * @param providerId
     * @return
     */
    public static long getSp639SaveTimeByPOIandTag(String providerId, String tag){
        // Returns 0 until save639WithPOIandTag has run for this provider and tag, so callers can
        // tell "never cached" from a real time.
        return  getLong("ticket.639.time" + providerId + "/" + tag, 0);
    }

    /**
     * 保存640的点击文案
     *
     * @param providerId
     * @param string
     */
    public static void save640WithPOI(String providerId, String string) {
        // The text and its time are written in two separate commits under keys
        // "ticket.640"+provider and "ticket.640.time"+provider.
        putString("ticket.640" + providerId, string);
        putLong("ticket.640.time" + providerId, System.currentTimeMillis());
    }

    /**
     * 读取640的点击文案
     *
     * @param providerId
     * @return
     */
    public static String getSp640ByPOI(String providerId) {
        String string = getString("ticket.640" + providerId, "");
        return string;
    }

    /**
     * 640数据保存的时间戳
     *
     * @param providerId
     * @return
     */
    public static long getSp640SaveTimeByPOI(String providerId){
        return getLong("ticket.640.time" + providerId, 0);
    }

    /**
     * 保留server与本地时间的差值
     * @param timeDelta
     */
    public static void saveServertimeDelta(long timeDelta){
        // Stores the value exactly as given. This class does not compute the delta. The getter
        // returns 0 when it was never saved.
        putLong("ticket.timedelta", timeDelta);
    }


    /**
     * 读取server与本地时间的差值
     * @return
     */
    public static long getServertimeDelta(){
        return getLong("ticket.timedelta", 0);
    }

    /**
     * 保存601的数据via选座
     *
     * @param providerId
     * @param string
     */
    public static void save601WithPOI(String providerId, String string) {
        // Same pattern as 640: the string under "ticket.601"+provider and the current time under
        // "ticket.601.time"+provider.
        putString("ticket.601" + providerId, string);
        putLong("ticket.601.time" + providerId, System.currentTimeMillis());
    }

    /**
     * 保存602的数据via选座
     *
     * @param providerId
     * @param string
     */
    public static void save602WithPOI(String providerId, String string) {
        putString("ticket.602" + providerId, string);
        putLong("ticket.602.time" + providerId, System.currentTimeMillis());
    }

    /**
     * 保存630的数据via更多日期
     *
     * @param providerId
     * @param string
     */
    public static void save630WithPOI(String providerId, String roomid,String string) {
        // The string key starts with "30000" rather than "ticket.630", while the time key uses
        // "ticket.630.time". Provider id and room id are joined with no separator. getSp630ByPOI
        // and getSp630SaveTimeByPOI build the same two shapes.
        putString("30000" + providerId + roomid, string);
        putLong("ticket.630.time" + providerId + roomid, System.currentTimeMillis());
    }

    /**
     * 保存630数据的时间戳（630数据未变时，缓存的数据重新计时）
     * @param providerId
     * @param roomid
     */
    public static void saveSp630SaveTimeByPOI(String providerId, String roomid){
        // Updates only the 630 timestamp and leaves the cached string as it is, so unchanged data
        // counts as fresh again.
        putLong("ticket.630.time" + providerId + roomid, System.currentTimeMillis());
    }

    /**
     * 保存632的数据via更多地点
     *
     * @param providerId
     * @param string
     */
    public static void save632WithPOI(String providerId, String string) {
        // No timestamp is kept for 632, so there is no save-time getter for it.
        putString("ticket.632" + providerId, string);
    }

    /**
     * 读取601的数据via选座
     *
     * @param providerId
     * @return
     */
    public static String getSp601ByPOI(String providerId) {
        String string = getString("ticket.601" + providerId, "");
        return string;
    }

    /**
     * 601等数据读取后存的时间戳
     * @param providerId
     * @return
     */
    public static long getSp601SaveTimeByPOI(String providerId){
        return getLong("ticket.601.time" + providerId, 0);
    }

    /**
     * 读取602的数据via选座
     *
     * @param providerId
     * @return
     */
    public static String getSp602ByPOI(String providerId) {
        String string = getString("ticket.602" + providerId, "");
        return string;
    }

    /**
     * Updates only the 602 timestamp and leaves the stored string unchanged.
     */
    public static void saveSp602SaveTimeByPOI(String providerId){
        putLong("ticket.602.time" + providerId, System.currentTimeMillis());
    }

    /**
     * 602数据保存的时间戳
     * @param providerId
     * @return
     */
    public static long getSp602SaveTimeByPOI(String providerId){
        return getLong("ticket.602.time" + providerId, 0);
    }

    /**
     * 读取630的数据
     *
     * @param providerId
     * @return
     */
    public static String getSp630ByPOI(String providerId, String roomid) {
        String string = getString("30000" + providerId + roomid, "");
        return string;
    }

    /**
     * 630数据保存的时间戳
     * @param providerId
     * @return
     */
    public static long getSp630SaveTimeByPOI(String providerId, String roomid){
        return getLong("ticket.630.time" + providerId + roomid, 0);
    }

    /**
     * 读取632的数据,更多地点
     *
     * @param providerId
     * @return
     */
    public static String getSp632ByPOI(String providerId) {
        String string = getString("ticket.632" + providerId, "");
        return string;
    }

    /**
     * In-memory cache of orders. It is null until first loaded, loadOrders replaces it with a new
     * list, and clear sets it back to null so the next read reloads from storage.
     */
    static private List<FilmOrderInfo> orders = null;

    /**
     * 根据订单号找到订单，用604的结果更新
     *
     * @param orderno603 603返回的订单号
     * @param response604
     */
    public static void updateOrder604(String orderno603, Result604 response604) {
        // Does nothing for an empty order number or an unsuccessful 604 result. The loop does not
        // break, so every cached order with that number gets the new orderCode and goodsCode.
        // Storage is rewritten only when at least one order matched.
        if (Util.isEmpty(orderno603) == false && response604.success == true) {
            if (orders == null) {
                loadOrders();
            }

            boolean found = false;

            for (FilmOrderInfo order : orders) {
                if (order.orderno603.equals(orderno603)) {
                    order.orderCode = response604.orderCode;
                    order.goodsCode = response604.goodsCode;
                    found = true;
                }
            }

            if (found) {
                saveOrderArray(orders);
            }
        }
    }

    /**
     * 保存数据到本地
     *
     * @param orders
     */
    public static void saveOrderArray(List<FilmOrderInfo> orders) {
        try {
            // Sorts the given list in place, newest first. An order at time 200 comes before one
            // at 100. Equal times keep their existing relative order, because Collections.sort is
            // stable. Since callers pass the cached list, this also reorders the cache.
            Collections.sort(orders, new Comparator<FilmOrderInfo>() {
                @Override
                public int compare(FilmOrderInfo lhs, FilmOrderInfo rhs) {
                    if (lhs.orderTime603 < rhs.orderTime603) {
                        return 1;
                    }
                    if (lhs.orderTime603 > rhs.orderTime603) {
                        return -1;
                    }
                    return 0;
                }

            });

            JSONArray arr = new JSONArray();

            for (FilmOrderInfo order : orders) {
                arr.put(order.toJSONObject());
            }

            String s = arr.toString();
            // Replaces the whole stored array on every save. A JSONException from toJSONObject is
            // caught before this line runs, so the previously stored array stays as it was.
            sp().edit().putString("ticket.order", arr.toString()).commit();
            Log.d(TAG, "save " + orders.size() + " orders: " + s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存订单
     *
     * @param orderno603
     */
    public static void saveOrder(FilmOrderInfo orderno603) {
        if (orders == null) {
            // 首先从本地读取
            loadOrders();
        }

        boolean found = false;

        // First branch: the same object is already cached, presumably changed in place, so nothing
        // is copied and the list is simply saved. Second branch: an order with the same number is
        // found, and only status, price, ticket type, mobile, order code and goods code are
        // copied. Other fields such as orderTime603 keep their old values. The second branch does
        // not break, so duplicates are all updated.
        for (FilmOrderInfo order : orders) {
            if (order == orderno603) {
                // 数据相等的情况
                Log.d(TAG, "Order is the same: " + order + " == " + orderno603);
                found = true;
                break;
            } else if (order.orderno603.equals(orderno603.orderno603)) {
                // ID相等的情况直接修改
                Log.d(TAG, "Order is equals: " + order + " == " + orderno603);
                order.orderStatus = orderno603.orderStatus;
                order.totalPrice = orderno603.totalPrice;
                order.ticketType = orderno603.ticketType;
                order.mobile = orderno603.mobile;
                order.orderCode = orderno603.orderCode;
                order.goodsCode = orderno603.goodsCode;
                found = true;
            }
        }

        // 上面的两层判断如果订单都不存就新建一条
        if (found == false) {
            // The new order is appended at the end, and saveOrderArray then moves it into its
            // newest-first place.
            orders.add(orderno603);
        }

        saveOrderArray(orders);
    }

    /**
     * 获取订单数量
     *
     * @return
     */
    public static int getOrderSize() {
        int size = getOrders().size();
        return size;
    }

    /**
     * 获取到订单数据
     *
     * @return
     */
    public static List<FilmOrderInfo> getOrders() {
        // Returns the cached list itself, not a copy, so additions or removals by callers change
        // the cache and appear in the next save.
        if (orders == null) {
            loadOrders();
        }
        Log.d(TAG, "get " + orders.size() + " orders");
        return orders;
    }

    /**
     * 根据订单号获取订单
     *
     * @param orderno603
     * @return
     */
    public static FilmOrderInfo getOrder(String orderno603) {
        List<FilmOrderInfo> orders = getOrders();

        for (FilmOrderInfo order : orders) {
            // Because the list is sorted newest first, a duplicated order number resolves to the
            // newest entry.
            if (order.orderno603.equals(orderno603)) {
                return order;
            }
        }

        return null;
    }

    /**
     * 获取当前待支付订单
     * @param showTimeId
     * @param ticketType
     * @return
     */
    public static FilmOrderInfo getUnpaidOrder(String showTimeId, String ticketType) {
        List<FilmOrderInfo> orders = getOrders();

        for (FilmOrderInfo order : orders) {
            // Returns the newest order that matches the showtime, the ticket type and status "0",
            // or null if none matches.
            if (order.showTimeId.equals(showTimeId) &&
                    order.orderStatus.equals("0") &&
                    order.ticketType.equals(ticketType)) {
                return order;
            }
        }

        return null;
    }

    /**
     * 获取所有的待支付订单
     * @return
     */
    public static List<FilmOrderInfo> getUnpaidOrders() {
        List<FilmOrderInfo> orders = getOrders();
        List<FilmOrderInfo> unpaidOrders = new ArrayList<>();

        for (FilmOrderInfo order : orders) {
            if (order.orderStatus.equals("0")) {
                unpaidOrders.add(order);
            }
        }

        return unpaidOrders;
    }

    /**
     * 获取状态为0或4的订单
     * @return
     */
    public static List<FilmOrderInfo> getUnpaidAndInvalidOrders() {
        List<FilmOrderInfo> orders = getOrders();
        List<FilmOrderInfo> unpaidOrders = new ArrayList<>();

        for (FilmOrderInfo order : orders) {
            // The result is a new list, so changing its membership does not touch the cache,
            // though its elements are the cached objects.
            if (order.orderStatus.equals("0") || order.orderStatus.equals("4")) {
                unpaidOrders.add(order);
            }
        }

        return unpaidOrders;
    }


    /**
     * 删除订单
     *
     * @param orderno603
     */
    public static void delete(String orderno603) {
        // Acts only on an already loaded cache, so before any load the call does nothing. Breaking
        // right after remove stops iteration over the list that was just changed, which would
        // otherwise fail on the next step. Only the first order with that number is removed.
        if (orders != null) {
            Log.d(TAG, "delete order: " + orderno603);

            for (FilmOrderInfo order : orders) {
                if (order.orderno603.equals(orderno603)) {
                    orders.remove(order);
                    saveOrderArray(orders);
                    break;
                }
            }
        }
    }

    /**
     * Always replaces the cache with a freshly parsed list, which drops any unsaved in-memory
     * changes. A missing key parses as "[]", giving an empty list. Any exception, such as
     * malformed JSON, is caught, so the cache keeps whatever entries were parsed before the
     * failure, unsorted.
     */
    public static void loadOrders() {
        orders = new ArrayList<FilmOrderInfo>();

        try {
            String s = sp().getString("ticket.order", "[]");
            JSONArray arr = new JSONArray(s);
            Log.d(TAG, "load " + arr.length() + " orders:" + s);

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                FilmOrderInfo order = new FilmOrderInfo();
                order.fromJSONObject(obj);

                // Skips entries that have neither an orderno603 nor an orderCode. An entry with
                // only an orderCode is kept.
                if (TextUtils.isEmpty(order.orderno603) == false ||
                        TextUtils.isEmpty(order.orderCode) == false) {
                    orders.add(order);
                }
            }

            Collections.sort(orders, new Comparator<FilmOrderInfo>() {
                @Override
                public int compare(FilmOrderInfo lhs, FilmOrderInfo rhs) {
                    if (lhs.orderTime603 < rhs.orderTime603) {
                        return 1;
                    }
                    if (lhs.orderTime603 > rhs.orderTime603) {
                        return -1;
                    }
                    return 0;
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保留手机号码
     *
     * @param cellphone
     */
    public static void savePhoneNumber(String cellphone) {
        // Written directly with commit. The getter returns "" when no number was saved.
        sp().edit().putString("ticket.cellphone", cellphone).commit();
    }

    /**
     * 获取手机号码
     *
     * @return
     */
    public static String getPhoneNumber() {
        String string = getString("ticket.cellphone", "");
        return string;
    }

    /**
     * 保存是否自动播放设置状态
     * @param auoplay
     */
    public static void saveAutoPlayVideo(boolean auoplay){
        putBoolean("autoplayvideo", auoplay);
    }

    /**
     * 获取是否自动播放视频的设置
     * @return
     */
    public static boolean getAutoPlayVideo(){
        // Defaults to false when the setting was never saved.
        return getBoolean("autoplayvideo", false);
    }

    /**
     * 保存清除数据的时间间隔
     * @param hour
     */
    public static void saveClearCachePeriod(long hour){
        // Stored as given. getClearCachePeriod returns 24 when nothing was saved.
        putLong("clear_period", hour);
    }

    /**
     * 获得清除缓存的时间间隔,默认24
     * @return
     */
    public static long getClearCachePeriod(){
        return getLong("clear_period", 24);
    }

    /**
     * 保存清除数据的开始的时间
     * @param time
     */
    public static void saveClearCacheTime(long time){
         putLong("clear_lasttime", time);
    }

    /**
     * 获得清除缓存的开始时间
     * @return
     */
    public static long getClearCacheLatestTime(){
        // Returns 0 when no clear time has been recorded.
        return getLong("clear_lasttime", 0);
    }

    /**
     * Order numbers come out in cached order, which is newest first after a load or save. Loads
     * the cache first if needed.
     */
    public static JSONArray getOrderNos() {
        JSONArray jsonArray = new JSONArray();

        if (orders == null) {
            loadOrders();
        }

        for (int i = 0; i < orders.size(); i++) {
            jsonArray.put(orders.get(i).orderno603);
        }

        return jsonArray;
    }

    /**
     * Removes only the "ticket.order" key. Notified keys, cached protocol strings, the phone
     * number and the settings stay stored. Because orders becomes null, the next read reloads and
     * gets an empty list.
     */
    public static void clear() {
        if (orders != null) {
            orders.clear();
            orders = null;
        }

        sp().edit().remove("ticket.order").commit();
    }

    //返回所有已支付的订单，
    public static List<FilmOrderInfo> getPayedOrders(){
        // Collects orders with status "2" into a new list, keeping the cache's newest-first order.
        List<FilmOrderInfo> Payorders = new ArrayList<>();
        List<FilmOrderInfo> orders = getOrders();
        for (int i = 0; i < orders.size(); i++) {
            if(orders.get(i).orderStatus.equals("2")){//FilmOrderInfo模型 中2 代表已经支付
                Payorders.add(orders.get(i));
            }
        }
        return  Payorders;
    }

    //返回 未支付 订单
    public static List<FilmOrderInfo> getUnPayedOrders() {
        // Same filter as getUnpaidOrders (status "0"), returning a new list of the cached objects.
        List<FilmOrderInfo> UnPayorders = new ArrayList<>();
        List<FilmOrderInfo> orders = getOrders();
        for (int i = 0; i < orders.size(); i++) {
            if(orders.get(i).orderStatus.equals("0")){//FilmOrderInfo模型 中0 代表未支付
                UnPayorders.add(orders.get(i));
            }
        }

        return  UnPayorders;
    }

}
