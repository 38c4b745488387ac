/*
 * Parses the order-confirmation response: a required order code, optional goods and discount
 * values, the film and gift code lists, the server time and the raw promoteinfos value. Only
 * ordercode, filmcodes and giftcodes are required, and a missing one throws and ends the parse.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class Result604 extends ResultBase {
    public String orderCode;
    public String goodsCode;
    public String goodsDiscount;
    public String discountPrice;
    public String promoteinfoJSON;

    public List<String> filmCodes;
    public List<String> giftCodes;
    public String servertime = "";

    public Result604() {
        super();
        filmCodes = new ArrayList<String>();
        giftCodes = new ArrayList<String>();
    }

    @Override
    protected void onParse(JSONObject json) throws Exception {
        orderCode = json.getString("ordercode");
        if (json.has("goodscode")) {
            goodsCode = json.getString("goodscode");
        }

        if (json.has("goodsdiscount")) {
            goodsDiscount = json.getString("goodsdiscount");
        }

        if (json.has("discountprice")) {
            discountPrice = json.getString("discountprice");
        }

        // Codes are appended in response order. Each film element must be an object carrying
        // fcode, and each gift element an object carrying gcode.
        JSONArray arrFilm = json.getJSONArray("filmcodes");
        for (int i = 0; i < arrFilm.length(); ++i) {
            JSONObject obj = arrFilm.getJSONObject(i);
            String fcode = obj.getString("fcode");
            filmCodes.add(fcode);
        }
        JSONArray arrGift = json.getJSONArray("giftcodes");
        for (int i = 0; i < arrGift.length(); ++i) {
            JSONObject obj = arrGift.getJSONObject(i);
            String gcode = obj.getString("gcode");
            giftCodes.add(gcode);
        }
        // optString yields an empty string for a missing key. promoteinfos is kept as a string
        // rather than parsed here.
        servertime = json.optString("servertime");
        promoteinfoJSON = json.optString("promoteinfos");
    }

    @Override
    public void dump() {
        super.dump();
        XLog.d("orderCode:", orderCode);
        XLog.d("goodsCode:", goodsCode);
    }
}
