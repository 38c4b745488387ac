/*
 * Parses the cinema directory: the data version, the default cinema's POI and a list of areas,
 * each holding its cinemas. A cinema requires only name, poi and effictive. Every other field is
 * copied only when its key is present, which otherwise leaves the Cinema's default in place.
 * Coordinates go through parseDouble, so an empty string becomes 0.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Area;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class Result631 extends ResultBase {

    public String dataversion;
    public List<Area> areas;
    public String defaultCinemapoi;

    public Result631() {
        areas = new ArrayList<Area>();
    }

    @Override
    protected void onParse(JSONObject json) throws Exception {
        dataversion = json.optString("dataversion", "");
        // The defaultcienmas object is required even though its poi is optional.
        JSONObject obejct = json.getJSONObject("defaultcienmas");
        if (obejct.has("poi")) {
            defaultCinemapoi = obejct.getString("poi");
        }
        // areas is emptied first, so a repeated parse replaces the list rather than appending to
        // it.
        areas.clear();
        JSONArray arr = json.getJSONArray("areas");
        for (int i = 0; i < arr.length(); ++i) {
            Area area = new Area();
            JSONObject obj = arr.getJSONObject(i);
            area.areaname = obj.getString("areaname");
            // An area without cienmas is still added, with no cinemas added to it.
            if (obj.has("cienmas")) {
                JSONArray arrs = obj.getJSONArray("cienmas");
                for (int j = 0; j < arrs.length(); j++) {
                    JSONObject objj = arrs.getJSONObject(j);
                    Cinema cinema = new Cinema();
                    cinema.name = objj.getString("name");
                    cinema.poi = objj.getString("poi");
                    cinema.effictive = objj.getString("effictive");
                    if (objj.has("latitude")) {
                        cinema.latitude = parseDouble(objj.getString("latitude"));
                    }
                    if (objj.has("platformtype")) {
                        cinema.platformtype = objj.getString("platformtype");
                    }
                    if (objj.has("longitude")) {
                        cinema.longitude = parseDouble(objj.getString("longitude"));
                    }
                    if (objj.has("externalid")) {
                        cinema.cinemaId = objj.getString("externalid");
                    }
                    if (objj.has("address")) {
                        cinema.address = objj.getString("address");
                    }
                    if (objj.has("addrimg")) {
                        cinema.addressImg = objj.getString("addrimg");
                    }
                    if (objj.has("busline")) {
                        cinema.busline = objj.getString("busline");
                    }
                    if (objj.has("customerservicephone")) {
                        // For the three counts below, a value that cannot be read as an int
                        // becomes 1, while an absent key leaves the field untouched.
                        cinema.customerServicePhone = objj.optString("customerservicephone", "");
                    }
                    if (objj.has("customerservicetime")) {
                        cinema.customerServiceTime = objj.optString("customerservicetime", "");
                    }
                    if (objj.has("memberticketnum")) {
                        cinema.memberTicketNum = objj.optInt("memberticketnum", 1);
                    }
                    if (objj.has("orderticketnum")) {
                        cinema.orderTicketNum = objj.optInt("orderticketnum", 1);
                    }
                    if (objj.has("orderticketgrabnum")) {
                        cinema.orderTicketGrabnum = objj.optInt("orderticketgrabnum", 1);
                    }
                    area.cienmas.add(cinema);
                }
            }
            areas.add(area);
        }
    }

    /**
     * Converts text to a double and returns 0 for a value Util.isEmpty reports as empty. For
     * example, "31.2" gives 31.2, while a non-numeric value throws NumberFormatException and
     * aborts the parse.
     */
    private double parseDouble(String value) {
        return !Util.isEmpty(value) ? Double.parseDouble(value) : 0;
    }

    @Override
    public void dump() {
        super.dump();
        XLog.d("areas Count:", areas.size());
        for (Area item : areas) {
            item.dump();
            XLog.d();
        }
    }

}
