/*
 * Parses the order-creation response: order identifiers, prices, the booked seats, the allowed
 * payment methods and an optional Alipay block. Non-empty Alipay account and key values are kept
 * on the object and also written to LocalData under the same key names. The order info and
 * signature stay private and are exposed only joined together by getAlipayParams.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Seat;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class Result603 extends ResultBase {

    public String orderno;
    public String filmid;
    public String showtimeid;
    public String totalPrice;
    public String bargainPrice;
    public String winningNum;
    public List<Seat> seats;
    public String[] payMethod; // 注意：后台返回的是数组
    public String alipayParter; // 合作者身份ID
    public String alipaySeller; // 卖家支付宝账号
    public String alipayPrivateKey; // 商户的私钥
    public String alipayPublicKey; // 服务器的公钥
    private String alipayOrderInfo;
    private String alipayOrderSignature;

    public Result603() {
        seats = new ArrayList<Seat>();
    }

    @Override
    protected void onParse(JSONObject json) throws Exception {
        orderno = json.getString("orderno");
        filmid = json.optString("filmid");
        showtimeid = json.getString("showtimeid");
        totalPrice = json.getString("totalprice");
        // bargainPrice falls back to an empty string and winningNum to "0" when absent.
        bargainPrice = json.optString("bargainPrice", "");
        winningNum = json.optString("winningNum", "0");
        // Seats are appended to the list in response order, and each needs cineseatid, row and
        // column.
        JSONArray arr = json.getJSONArray("seatinfo");
        for (int i = 0; i < arr.length(); ++i) {
            JSONObject obj = arr.getJSONObject(i);
            Seat seat = new Seat();
            seat.cineSeatId = obj.getString("cineseatid");
            seat.row = obj.getString("row");
            seat.column = obj.getString("column");
            seats.add(seat);
        }

        // payMethod stays null when the key is absent; an empty array gives a zero-length array.
        if (json.has("paymethod")) {
            JSONArray array = json.getJSONArray("paymethod");
            payMethod = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                payMethod[i] = array.getString(i);
            }
        }

        if (json.has("alipay")) {
            JSONObject jsonObject = json.getJSONObject("alipay");
            // Each of these four values is stored only when present and non-empty, so an empty
            // value overwrites neither the field nor the LocalData entry.
            if (jsonObject.has("alipayparter") && !TextUtils.isEmpty(jsonObject.getString("alipayparter"))) {
                alipayParter = jsonObject.getString("alipayparter");
                Log.i("Result603", alipayParter);
                LocalData.put("alipayparter", alipayParter);
            }

            if (jsonObject.has("alipayseller") && !TextUtils.isEmpty(jsonObject.getString("alipayseller"))) {
                alipaySeller = jsonObject.getString("alipayseller");
                Log.i("Result603", alipaySeller);
                LocalData.put("alipayseller", alipaySeller);
            }

            if (jsonObject.has("alipayprivatekey") && !TextUtils.isEmpty(jsonObject.getString("alipayprivatekey"))) {
                alipayPrivateKey = jsonObject.getString("alipayprivatekey");
                LocalData.put("alipayprivatekey", alipayPrivateKey);
            }

            if (jsonObject.has("alipaypublickey") && !TextUtils.isEmpty(jsonObject.getString("alipaypublickey"))) {
                alipayPublicKey = jsonObject.getString("alipaypublickey");
                LocalData.put("alipaypublickey", alipayPublicKey);
            }

            // Unlike the values above, these two are copied even when empty.
            if (jsonObject.has("alipayorderinfo")) {
                alipayOrderInfo = jsonObject.getString("alipayorderinfo");
            }

            if (jsonObject.has("alipayordersignature")) {
                alipayOrderSignature = jsonObject.getString("alipayordersignature");
            }
        }
    }

    /**
     * Joins the stored order info with the quoted signature. For example, info a=1 and signature
     * xyz give a=1&sign="xyz"&sign_type="RSA". If either was never set, string concatenation
     * writes null in its place.
     */
    public String getAlipayParams() {
        return alipayOrderInfo + "&sign=\"" + alipayOrderSignature + "\"&sign_type=\"RSA\"";
    }

    @Override
    public void dump() {
        super.dump();
        XLog.d("orderno:", orderno);
    }
}
