/*
 * A serializable film record holding its show times, with fields stored as strings as received;
 * the numeric getters parse them on each call. Show times for a date come either from
 * showTimeHashMap, which this class only reads, or from a scan of showTimes.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class Film implements Serializable {
	/**
	 * A fixed serialVersionUID keeps older serialized instances readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 2880306353198770259L;
	
	public String id;
	public String name;
	public String showtime;
	public String detail;
	public String playbill; // 海报
	public String director;
	public String type;
	public String actors;
	public String duration;
	public String country;
	public String rpoint; // 评分
	public String lat;
	public String lot;
	public String rscope;
	public String price; // 最低票价
	public String screenwriter;
    public String flanguage;
	public List<FilmShowTime> showTimes = new ArrayList<FilmShowTime>(8);
	
	public HashMap<String, List<FilmShowTime>> showTimeHashMap = new HashMap<String, List<FilmShowTime>>();


	{
		rpoint = "0";
	}

	/**
	 * Double.valueOf throws NumberFormatException for text that is not a number and
	 * NullPointerException when lat is null; the same holds for the other two getters.
	 */
	public double getLat() {
		return Double.valueOf(lat);
	}

	public double getLot() {
		return Double.valueOf(lot);
	}

	public double getRScope() {
		return Double.valueOf(rscope);
	}
	
	/**
	 * A linear search that returns the first show time with this id, or null if none matches.
	 */
	public FilmShowTime getShowTime(String showTimeId) {
		for (FilmShowTime time : showTimes) {
			if (time.id.equals(showTimeId)) {
				return time;
			}
		}
		return null;
	}

	/**
	 * Returns the map's own list for that date, or null when the map holds no entry for it.
	 */
	public List<FilmShowTime> getShowTimes4everyDate(String date) {
		List<FilmShowTime> newShowTimes = new ArrayList<FilmShowTime>();
		newShowTimes = showTimeHashMap.get(date);
		return newShowTimes;
	}

	/**
	 * Builds a new list on each call by exact date match; the list is empty, not null, when
	 * nothing matches.
	 */
	public List<FilmShowTime> getShowTimes4Date(String date) {
		List<FilmShowTime> newShowTimes = new ArrayList<FilmShowTime>();
		for (FilmShowTime showtime : showTimes) {
			if (showtime.date.equals(date)) {
				newShowTimes.add(showtime);
			}
		}
		return newShowTimes;
	}

	public List<FilmShowTime> getShowTimes() {
		return showTimes;
	}

	public void dump() {
		XLog.d("Film:", 
				"id:", id, 
				"name:", name, 
				"showtime:", showtime,
				"detail:", detail,
				"playbill:", playbill,
				"director:", director,
				"type:", type,
				"actors:", actors,
				"duration:", duration,
				"country:", country,
				"rpoint:", rpoint,
				"lat:", lat,
				"lot:", lot,
				"rscope:", rscope,
				"price:", price,
				"screenwriter:", screenwriter,
				"flanguage:", flanguage
				);
		for(FilmShowTime st: showTimes) {
			st.dump();
		}
	}
}
