/*
 * Parses the special-ticket response into a flat list kept in response order and a per-film index
 * whose lists are then sorted by show time. onParse also reads the booking limit and turns the
 * server time string into a number through parseTime. needUpdate applies the same stored-time
 * check as the listing response, but with a five-minute window, and dump logs every ticket.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import net.zenvotro.winbase.datastruct.MultiHashMap;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class Result602 extends ResultBase {
    // REQUEST_PERIOD 5 minutes
    public static final int REQUEST_PERIOD = 5 * 60 * 1000;
    // ////////////data//////////////
    public String maximumbooknum;
    /**
     * 0 when the response carries no servertime or only blanks.
     */
    public long serverTime;
    public List<SpecialTicketItem> tickets;

    /**
     * Keyed by filmid; several tickets for one film share a key.
     */
    public MultiHashMap<String, SpecialTicketItem> films = new MultiHashMap<String, SpecialTicketItem>();
    public static final String STICKETS = "tickets";
    public static final String SMAXIMUMBOOKNUM = "maximumbooknum";
    public static final String SSERVERTIME = "servertime";

    public static final String SNAME = "name";
    public static final String SSHOWTIMEID = "showtimeid";
    public static final String SSTARTTIME = "starttime";
    public static final String SENDTIME = "endtime";
    public static final String SQUANTITY = "quantity";
    public static final String SFILMID = "filmid";
    public static final String SDPRICE = "dprice";
    public static final String SNOFEEPRICE = "nofeeprice";
    public static final String SMEMBERFEE = "memberfee";
    public static final String SNOMEMBERFEE = "nomemberfee";

    public Result602() {
        tickets = new ArrayList<SpecialTicketItem>(32);
    }

    @Override
    protected void onParse(JSONObject json) throws Exception {
        // Defaults to "10" when the key is absent, which getMaxBookNum then reads as 10.
        maximumbooknum = json.optString(SMAXIMUMBOOKNUM, "10");
        String servertime = json.optString(SSERVERTIME, "");
        if (servertime != null && servertime.trim().length() > 0) {
            serverTime = parseTime("yyyyMMdd HH:mm:ss", servertime);
        } else {
            serverTime = 0;
        }
        tickets.clear();
        films.clear();
        JSONArray arr = json.getJSONArray(STICKETS);
        for (int i = 0; i < arr.length(); ++i) {
            SpecialTicketItem t = new SpecialTicketItem();
            JSONObject obj = arr.getJSONObject(i);
            t.name = obj.getString(SNAME);

            // feetype is taken only when non-empty. The three fee keys are optional, and price is
            // filled from nofeeprice.
            if (obj.has("feetype") && !Util.isEmpty(obj.getString("feetype"))) {
                t.feeType = obj.getString("feetype");
            }

            if (obj.has(SNOFEEPRICE)) {
                t.price = obj.getString(SNOFEEPRICE);
            }

            if (obj.has(SMEMBERFEE)) {
                t.memberFee = obj.getString(SMEMBERFEE);
            }

            if (obj.has(SNOMEMBERFEE)) {
                t.nomemberFee = obj.getString(SNOMEMBERFEE);
            }


            // The remaining keys are required; a missing one throws and stops the parse with
            // tickets and films half filled.
            t.dprice = obj.getString(SDPRICE);
            t.startTime = obj.getString(SSTARTTIME);
            t.endTime = obj.getString(SENDTIME);
            t.quantity = obj.getString(SQUANTITY);
            t.id = obj.getString(SFILMID);
            t.showTimeId = obj.getString(SSHOWTIMEID);
            tickets.add(t);
            // t.id holds the filmid, so this groups tickets by film.
            films.put(t.id, t);
        }

        // sort each film's tickets by show time
        Iterator<String> iterator = films.keySet().iterator();
        ArrayList<SpecialTicketItem> items = null;
        while (iterator.hasNext()) {
            String filmId = iterator.next();
            items = films.get(filmId);
            // Sorts each film's list returned by films.get in ascending getShowTime() order. Equal
            // times compare as 0 and keep their response order, because Collections.sort is
            // stable.
            Collections.sort(items, new Comparator<SpecialTicketItem>() {
                @Override
                public int compare(SpecialTicketItem left, SpecialTicketItem right) {
                    return left.getShowTime() > right.getShowTime() ? 1 : left.getShowTime() < right.getShowTime() ? -1 : 0;
                }
            });
        }


    }

    /**
     * Integer.valueOf throws NumberFormatException when maximumbooknum is not a decimal integer,
     * e.g. an empty string.
     */
    public int getMaxBookNum() {
        return Integer.valueOf(maximumbooknum);
    }

    @Override
    public void clear() {
        super.clear();
        maximumbooknum = "";
        serverTime = 0;
        tickets.clear();
    }

    /**
     * Same check as the listing response but with 300,000 ms. A save time 200,000 ms old gives
     * false.
     */
    @Override
    public boolean needUpdate() {
        long poiId = OrderPersist.getSp602SaveTimeByPOI(LocationHelper.getPOI(WinCRMApp
                .getApplication()));
        return System.currentTimeMillis() - poiId > REQUEST_PERIOD;
    }

    @Override
    public void dump() {
        super.dump();
        XLog.d("Ticket Count:", tickets.size());
        for (TicketItem item : tickets) {
            item.dump();
            XLog.d();
        }
    }
}
