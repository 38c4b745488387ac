/*
 * Parses the film-listing response into films, each with its showtimes and per-section extra
 * prices, plus a list of gifts. onParse rebuilds both lists only on a zero error code and hands
 * each array element to fillFilm or fillGift. fillFilm in turn indexes every showtime by its date
 * through getList. needUpdate decides whether a fresh request is due by comparing the clock with a
 * save time stored per POI.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class Result601 extends ResultBase {

    public String dataversion;
    public List<Film> films;
    public List<Gift> gifts;

    /**
     * 600 * 1000 ms is ten minutes, the age the stored save time must exceed before needUpdate
     * returns true.
     */
    public static final int REQUEST_PERIOD = 600 * 1000; // 600s

    public Result601() {
        films = new ArrayList<Film>();
        gifts = new ArrayList<Gift>();
    }

    @Override
    protected void onParse(JSONObject json) throws Exception {
        WinLog.d(json);
        // Lists are cleared and refilled only on success. A required key missing from a film,
        // showtime or gift makes getString throw and abandons the parse part way, leaving the
        // lists partly filled.
        if (this.errCode == 0) {
            films.clear();
            dataversion = json.optString("dataversion", "");
            JSONArray filmArr = json.getJSONArray("films");
            for (int i = 0; i < filmArr.length(); ++i) {
                Film film = new Film();
                fillFilm(film, filmArr.getJSONObject(i));
                films.add(film);
            }
            gifts.clear();
            JSONArray giftArr = json.getJSONArray("gifts");
            for (int i = 0; i < giftArr.length(); ++i) {
                Gift gift = new Gift();
                fillGift(gift, giftArr.getJSONObject(i));
                gifts.add(gift);
            }
        }
        // Code 60199 is reported to callers as success, but the branch above was skipped, so films
        // and gifts keep whatever they held before this response.
        if (this.errCode == 60199){
            this.errCode = 0;
        }
    }

    /**
     * Copies the required fields, then builds each FilmShowTime and stores the same objects twice:
     * in the ordered showTimes list and in showTimeHashMap grouped by showdate.
     */
    private void fillFilm(Film f, JSONObject json) throws Exception {
        f.name = json.getString("name");
        f.id = json.getString("filmid");
        f.showtime = json.getString("showtime");
        f.detail = json.getString("detail");
        f.playbill = json.getString("playbill");
        f.director = json.getString("director");
        f.type = json.getString("type");
        f.actors = json.getString("actors");
        f.duration = json.getString("duration");
        f.country = json.getString("country");
        f.rpoint = json.getString("rpoint");
        f.lat = json.getString("lat");
        f.lot = json.getString("lot");
        f.rscope = json.getString("rscope");
        f.price = json.getString("price");
        f.screenwriter = json.getString("screenwriter");
        f.flanguage = json.getString("flanguage");

        f.showTimes.clear();
        JSONArray arr = json.getJSONArray("showtimes");
        for (int i = 0; i < arr.length(); ++i) {
            JSONObject ob = arr.getJSONObject(i);
            FilmShowTime s = new FilmShowTime();

            s.filmId = f.id;
            s.date = ob.getString("showdate");
            s.time = ob.getString("showtime");
            s.week = ob.getString("showweek");
            s.id = ob.getString("showtimeid");
            // Optional price and fee keys are copied only when present, so absent ones leave the
            // FilmShowTime's default in place.
            if (ob.has("memberprice")) {
                s.memberPrice = ob.optString("memberprice");
            }

            if (ob.has("price")) {
                s.price = ob.getString("price");
            }

            if (ob.has("marketprice")) {
                s.marketprice = ob.getString("marketprice");
            }

            if (ob.has("lowestprice")) {
                s.lowestprice = ob.getString("lowestprice");
            }


            if (ob.has("nofeeprice")) {
                s.nofeePrice = ob.getString("nofeeprice");
            }

            // An empty feetype, memberfee or nomemberfee is treated like a missing one.
            if (ob.has("feetype") && !Util.isEmpty(ob.getString("feetype"))) {
                s.feeType = ob.getString("feetype");
            }

            if (ob.has("memberfee") && Util.notEmpty(ob.getString("memberfee"))) {
                s.memberFee = ob.getString("memberfee");
            }

            if (ob.has("nomemberfee") && Util.notEmpty(ob.getString("nomemberfee"))) {
                s.nomemberFee = ob.getString("nomemberfee");
            }

            s.showRoom = ob.getString("showroom");
            s.showRoomId = ob.getString("showroomid");
            s.showType = ob.getString("showtype");
            s.showLan = ob.getString("showlan");
            // Each extprices entry must carry all eight section keys, or the whole parse throws.
            if (ob.has("extprices")) {
                s.extprices.clear();
                JSONArray arry = ob.getJSONArray("extprices");
                for (int k = 0; k < arry.length(); k++) {
                    JSONObject object = arry.getJSONObject(k);
                    Extprice extprice = new Extprice();
                    extprice.sectionid = object.getString("sectionid");
                    extprice.sectionname = object.getString("sectionname");
                    extprice.feetype = object.getString("feetype");
                    extprice.lowestprice = object.getString("lowestprice");
                    extprice.marketprice = object.getString("marketprice");
                    extprice.memberfee = object.getString("memberfee");
                    extprice.nofeeprice = object.getString("nofeeprice");
                    extprice.nomemberfee = object.getString("nomemberfee");
                    s.extprices.add(extprice);
                }
            }
            // The object is added before its time is shortened, so the cut below also shows in
            // showTimes and in the date map.
            f.showTimes.add(s);
            // Keeps the first eight characters, e.g. "19:30:00.0" becomes "19:30:00"; shorter
            // values are left alone.
            if (s.time != null && s.time.length() > 8) {
                s.time = s.time.substring(0, 8);
            }
            // Shows that share a showdate land in the same list, in response order.
            List<FilmShowTime> showtimes = getList(f.showTimeHashMap, s.date);
            showtimes.add(s);
        }
    }

    /**
     * Returns the list for date, creating and storing an empty one on first use so the caller can
     * always append. A null date is also accepted as a HashMap key.
     */
    private List<FilmShowTime> getList(HashMap<String, List<FilmShowTime>> showTimeHashMap,
                                       String date) {
        if (!showTimeHashMap.containsKey(date)) {
            List<FilmShowTime> showTimes = new ArrayList<FilmShowTime>();
            showTimeHashMap.put(date, showTimes);
        }
        return showTimeHashMap.get(date);
    }

    private void fillGift(Gift gift, JSONObject json) throws Exception {
        gift.id = json.getString("giftid");
        gift.name = json.getString("giftname");
        gift.price = json.getString("giftprice");
        gift.image = json.getString("giftimg");
    }

    @Override
    public void clear() {
        super.clear();
        films.clear();
        gifts.clear();
    }

    /**
     * poiId holds the millisecond save time recorded for the current POI. For example, a time
     * saved 700,000 ms ago gives 700,000 > 600,000, so a refresh is due.
     */
    @Override
    public boolean needUpdate() {
        long poiId = OrderPersist.getSp601SaveTimeByPOI(LocationHelper.getPOI(WinCRMApp
                .getApplication()));
        return System.currentTimeMillis() - poiId > REQUEST_PERIOD;
    }

    @Override
    public void dump() {
        super.dump();
    }

}
