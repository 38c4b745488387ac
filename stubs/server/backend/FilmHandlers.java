/*
 * Stand-in for the backend's film requests, per cinema (the request's "poi"), from film.json:
 * - 601 films with their showtimes and gifts. A showtime is either "in" minutes after this
 *   handler's start or on "day" days after the request's day at "time"; a film's release date is
 *   "release" days from the request's day. The dataversion names the data, the start and the day;
 *   a request that sends the same one is answered 60199 (unchanged).
 * - 602 special tickets: sale from "start" to "end" minutes after the start, for a showtime of 601.
 * - 632 the normal tickets: one per showtime, with the showtime's price and the hall's seats.
 * A cinema missing from the data has no films and no tickets.
 */
package backend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilmHandlers {

    public static final File DATA = new File("stubs/server/backend/film.json");
    public static final int UNCHANGED_601 = 60199;
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final JSONObject mData;
    /** The moment the "in" and "start"/"end" minutes count from. */
    public final long mStart = System.currentTimeMillis();

    public FilmHandlers(JSONObject data) {
        mData = data;
    }

    public static FilmHandlers register(BackendServer server) throws Exception {
        final FilmHandlers films = new FilmHandlers(
                BackendServer.read(DATA));
        server.register(601, (info, file) -> films.films601(info));
        server.register(602, (info, file) -> films.tickets602(info));
        server.register(632, (info, file) -> films.tickets632(info));
        return films;
    }

    private JSONObject cinema(JSONObject info) throws JSONException {
        JSONObject cinema = mData.getJSONObject("cinemas").optJSONObject(info.optString("poi"));
        return cinema != null ? cinema : new JSONObject().put("films", new JSONArray())
                .put("gifts", new JSONArray()).put("tickets", new JSONArray());
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The day the request falls on, plus days, at midnight. */
    private static Calendar day(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /** When a showtime of the data begins. */
    public Date begin(JSONObject showtime) throws Exception {
        if (showtime.has("in")) {
            return new Date(mStart + showtime.getLong("in") * 60000);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
                format("yyyy-MM-dd", day(showtime.getInt("day")).getTime()) + " " + showtime.getString("time"));
    }

    public Object films601(JSONObject info) throws Exception {
        String version = mData.getString("dataversion") + "." + mStart / 1000 + "."
                + format("yyyyMMdd", new Date());
        if (version.equals(info.optString("dataversion"))) {
            throw new BackendServer.Failure(UNCHANGED_601, "{}");
        }
        JSONObject cinema = cinema(info);
        JSONArray films = new JSONArray();
        for (int i = 0; i < cinema.getJSONArray("films").length(); i++) {
            JSONObject data = cinema.getJSONArray("films").getJSONObject(i);
            JSONObject film = new JSONObject(data.toString());
            film.remove("release");
            film.put("showtime", format("yyyy-MM-dd", day(data.getInt("release")).getTime()));
            JSONArray showtimes = new JSONArray();
            for (int j = 0; j < data.getJSONArray("showtimes").length(); j++) {
                JSONObject s = data.getJSONArray("showtimes").getJSONObject(j);
                Date begin = begin(s);
                Calendar c = Calendar.getInstance();
                c.setTime(begin);
                JSONObject showtime = new JSONObject(cinema.getJSONObject("prices").toString())
                        .put("showtimeid", s.getString("showtimeid"))
                        .put("showdate", format("yyyy-MM-dd", begin)).put("showtime", format("HH:mm:ss", begin))
                        .put("showweek", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1])
                        .put("showroomid", s.getString("room"))
                        .put("showroom", cinema.getJSONObject("rooms").getString(s.getString("room")))
                        .put("showtype", s.optString("showtype", "2D")).put("showlan", data.getString("flanguage"));
                showtimes.put(showtime);
            }
            films.put(film.put("showtimes", showtimes));
        }
        return new JSONObject().put("dataversion", version).put("films", films).put("gifts", cinema.getJSONArray("gifts"));
    }

    private String name(JSONObject cinema, String filmId) throws JSONException {
        for (int i = 0; i < cinema.getJSONArray("films").length(); i++) {
            JSONObject film = cinema.getJSONArray("films").getJSONObject(i);
            if (film.getString("filmid").equals(filmId)) {
                return film.getString("name");
            }
        }
        return "";
    }

    public Object tickets602(JSONObject info) throws Exception {
        JSONObject cinema = cinema(info);
        JSONObject prices = cinema.optJSONObject("prices");
        JSONArray tickets = new JSONArray();
        for (int i = 0; i < cinema.getJSONArray("tickets").length(); i++) {
            JSONObject t = cinema.getJSONArray("tickets").getJSONObject(i);
            tickets.put(new JSONObject().put("name", name(cinema, t.getString("filmid")))
                    .put("filmid", t.getString("filmid")).put("showtimeid", t.getString("showtimeid"))
                    .put("dprice", t.getString("dprice")).put("nofeeprice", t.getString("dprice"))
                    .put("feetype", prices.getString("feetype")).put("memberfee", prices.getString("memberfee"))
                    .put("nomemberfee", prices.getString("nomemberfee")).put("quantity", t.getString("quantity"))
                    .put("starttime", format("yyyy-MM-dd HH:mm:ss", new Date(mStart + t.getLong("start") * 60000)))
                    .put("endtime", format("yyyy-MM-dd HH:mm:ss", new Date(mStart + t.getLong("end") * 60000))));
        }
        return new JSONObject().put("maximumbooknum", mData.getString("maximumbooknum")).put("tickets", tickets);
    }

    public Object tickets632(JSONObject info) throws Exception {
        JSONObject cinema = cinema(info);
        JSONArray tickets = new JSONArray();
        for (int i = 0; i < cinema.getJSONArray("films").length(); i++) {
            JSONObject film = cinema.getJSONArray("films").getJSONObject(i);
            for (int j = 0; j < film.getJSONArray("showtimes").length(); j++) {
                JSONObject s = film.getJSONArray("showtimes").getJSONObject(j);
                tickets.put(new JSONObject().put("name", film.getString("name")).put("filmid", film.getString("filmid"))
                        .put("showtimeid", s.getString("showtimeid"))
                        .put("price", cinema.getJSONObject("prices").getString("price"))
                        .put("quantity", String.valueOf(mData.getInt("seats"))));
            }
        }
        return new JSONObject().put("maximumbooknum", mData.getString("maximumbooknum")).put("tickets", tickets);
    }
}
