/*
 * Holds one member card's account data and its list of recharge packages, and converts both to and
 * from org.json objects. fromJSONObject fills every string field with optString, so a missing key
 * becomes an empty string, and it appends nested Rechargesuite objects built the same way.
 * toJSONObject writes the same keys back and always adds a rechargesuites array. getRechargeSuite
 * searches the package list that fromJSONObject filled, and clear blanks only the card-facing
 * fields.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员信息
 */
public class MemberInfo {

    /**
     * 表示充值开通
     */
    public static final String RECHARGEALLOWED_OK = "1";

    /**
     * 表示充值未开通
     */
    public static final String RECHARGEALLOWED_NO = "0";
    /**
     * 可使用余额支付
     */
    public static final String CANBUYWITHONLINEPAY = "canbuywithonlinepay";

    /**
     * 会员价格
     */
    public static final String EXTRA_KEY_MEMBER_PRICE = "member_price";
    
    /**
     * 当前callerId
     */
    public static final String CALLERID = "callerid";
    
    /**
     * 当前选中会员卡
     */
    public static final String SCARDNO = "card";
    public static final int ACCESS_TOKEN_EXPIRE = 311700;
    /**
     * 会员卡号
     */
    public String cardno;

    /**
     * 余额
     */
    public String balance;

    /**
     * 用户名;
     */
    public String username;

    /**
     * 可用积分
     */
    public String avaiablepoint;

    /**
     * 有效期
     */
    public String period;

    /**
     * 会员卡级别
     */
    public String cardlevel;

    /**
     * 折扣
     */
    public String discount;

    /**
     * 刷新时间;
     */
    public String refreshTime = "";

    /**
     * 购票总次数
     */
    public String buyticketsnum;

    /**
     * 最少充值金额
     */
    public String minaddmoney;

    /**
     * 是否开通充值标志位
     */
    public String rechargeallowed;

    /**
     * 是否可用会员卡系统余额支付
     */
    public String canbuywithonlinepay;
    
    /**
     * 当前会员卡callerid
     */
    public String callerid;
    /**
     * Starts as an empty list, so fromJSONObject can append to it without a null check.
     */
    public List<Rechargesuite> rechargesuites = new ArrayList<MemberInfo.Rechargesuite>();

    /**
     * Scans the list and returns the first package whose id equals the argument exactly
     * (case-sensitive, unlike Rechargesuite.equals); returns null when nothing matches or the list
     * is null.
     */
    public Rechargesuite getRechargeSuite(String id) {
        if (rechargesuites != null) {
            for (Iterator<Rechargesuite> it = rechargesuites.iterator(); it.hasNext();) {
                Rechargesuite rs = it.next();
                if (rs.id.equals(id)) {
                    return rs;
                }
            }
        }
        return null;
    }

    /**
     * Only these nine fields become empty strings; refreshTime, buyticketsnum, minaddmoney,
     * rechargeallowed and rechargesuites keep their values.
     */
    public void clear() {
        this.cardno = "";
        this.balance = "";
        this.username = "";
        this.avaiablepoint = "";
        this.period = "";
        this.cardlevel = "";
        this.discount = "";
        this.canbuywithonlinepay = "";
        this.callerid = "";
    }

    /**
     * A missing key yields "" through optString instead of an exception; JSONException comes only
     * from a rechargesuites value that is not an array, or an element that is not an object.
     */
    public void fromJSONObject(JSONObject obj) throws JSONException {
        this.refreshTime = obj.optString("refreshTime");
        // The JSON key is "card", not "cardno"; toJSONObject writes the same key, so the card
        // number survives a round trip.
        this.cardno = obj.optString("card");
        this.balance = obj.optString("balance");
        this.username = obj.optString("username");
        this.avaiablepoint = obj.optString("avaiablepoint");
        this.period = obj.optString("period");
        this.cardlevel = obj.optString("cardlevel");
        this.discount = obj.optString("discount");
        this.buyticketsnum = obj.optString("buyticketsnum");
        this.minaddmoney = obj.optString("minaddmoney");
        this.rechargeallowed = obj.optString("rechargeallowed");
        this.canbuywithonlinepay = obj.optString("canbuywithonlinepay");
        this.callerid = obj.optString("callerid");

        // Packages are appended to the existing list, so calling this twice on one object with a
        // two-element array leaves four entries.
        if (obj.has("rechargesuites")) {
            JSONArray array = obj.getJSONArray("rechargesuites");
            for (int i = 0; i < array.length(); i++) {
                Rechargesuite re = new Rechargesuite();
                re.fromJSONObject(array.getJSONObject(i));
                this.rechargesuites.add(re);
            }

        }
    }

    /**
     * JSONObject.put drops a key whose value is null, and fromJSONObject reads it back as "", so a
     * round trip turns null fields into empty strings.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("card", cardno);
        obj.put("balance", balance);
        obj.put("username", username);
        obj.put("avaiablepoint", avaiablepoint);
        obj.put("period", period);
        obj.put("cardlevel", cardlevel);
        obj.put("discount", discount);
        obj.put("refreshTime", this.refreshTime);
        obj.put("buyticketsnum", this.buyticketsnum);
        obj.put("minaddmoney", this.minaddmoney);
        obj.put("rechargeallowed", this.rechargeallowed);
        obj.put("canbuywithonlinepay", this.canbuywithonlinepay);
        obj.put("callerid", this.callerid);
        // The array is written even when the list is empty or null, so the has("rechargesuites")
        // check in fromJSONObject always succeeds on this output.
        JSONArray array = new JSONArray();
        if (this.rechargesuites != null) {
            for (int i = 0; i < this.rechargesuites.size(); i++) {
                Rechargesuite re = this.rechargesuites.get(i);
                array.put(re.toJSONObject());
            }
        }
        obj.put("rechargesuites", array);

        return obj;
    }

    /**
     * One recharge package offered for the card, read from and written to a flat object with the
     * keys id, name, money, desc and expired.
     */
    public static class Rechargesuite {

        public String id;
        public String name;
        public String money;
        public String desc;
        public String expired;

        public void fromJSONObject(JSONObject obj) throws JSONException {
            this.id = obj.optString("id");
            this.name = obj.optString("name");
            this.money = obj.optString("money");
            this.desc = obj.optString("desc");
            this.expired = obj.optString("expired");
        }

        public JSONObject toJSONObject() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("id", this.id);
            obj.put("name", this.name);
            obj.put("money", this.money);
            obj.put("desc", this.desc);
            obj.put("expired", this.expired);
            return obj;
        }

        /**
         * Two packages are equal when their ids match ignoring case; a null or non-Rechargesuite
         * argument, or a null id here, throws inside the try, and that exception is printed and
         * gives false.
         */
        @Override
        public boolean equals(Object o) {
            boolean res = false;
            try {
                Rechargesuite rs = (Rechargesuite)o;
                res = id.equalsIgnoreCase(rs.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        /**
         * The hash comes straight from id, so a package with a null id throws here.
         */
        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

}
