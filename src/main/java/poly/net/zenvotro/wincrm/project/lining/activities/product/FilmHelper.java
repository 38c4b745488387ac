/*
 * Static helpers that read a Film's showings and release date. They list its distinct show dates,
 * count showings on a given date or on today's device date, and decide whether the film counts as
 * new: not yet released, or released at most DATE_DELTA days before the server time. setFilmLevel
 * then shows a "new" or "hot" tag image, or hides it.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.product;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Film;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.FilmShowTime;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.ResultBase;

public class FilmHelper {
	
	/**
	 * Number of whole days after the release date during which isNewFilm still returns true.
	 */
	public static final int DATE_DELTA = 3;
	
	public static List<String> getShowDates(Film film) {
		
		List<String> dateList = new ArrayList<String>();
		
		for (int i = 0; i < film.showTimes.size(); i++) {
			
			FilmShowTime fileShowTime = film.showTimes.get(i);
			
			// Keeps dates in first-seen order and drops duplicates.
			if (!dateList.contains(fileShowTime.date)) {
				
				dateList.add(fileShowTime.date);
			}
		}
		
		return dateList;
	}
	
	public static int getShowTimesByDate(Film film, String currentDate) {
		
		int result = 0;
		
		for (int i = 0; i < film.showTimes.size(); i++) {
			
			FilmShowTime filmShowTime = film.showTimes.get(i);
			
			// Dates are compared as strings, ignoring case, so currentDate must use the same text
			// format as FilmShowTime.date.
			if (currentDate.compareToIgnoreCase(filmShowTime.date) == 0) {
			
				result++;
			}
		}
		
		return result;
	}
	
	public static int getShowTimesByCurrentDate(Film film) {
		
		int result = 0;
		
		// Today comes from the device clock in the "yyyy-MM-dd" format, unlike isNewFilm, which
		// measures against ResultBase.getServerTime().
		String currentDate = getCurrentDate();
		
		for (int i = 0; i < film.showTimes.size(); i++) {
			
			FilmShowTime filmShowTime = film.showTimes.get(i);
			
			if (currentDate.compareToIgnoreCase(filmShowTime.date) == 0) {
			
				result++;
			}
		}
		
		return result;
	}	
	
	public static String getCurrentDate() {
		
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		return sdf.format(date);
	}
	
	public static boolean hasFilmSchduleInCurrentDate(Film film) {
		
		boolean result = false;
		List<String> showDates = getShowDates(film);
		String currentDate = getCurrentDate();
		
		for (int i = 0; i < showDates.size(); i++) {
			
			if (currentDate.equals(showDates.get(i))) {
				
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public static boolean isNewFilm(Film film) {

		// A missing release date counts as new. A release date that fails to parse ends in the
		// final false.
		boolean result = true;

		try {
			
			if (TextUtils.isEmpty(film.showtime)) {
				
				return result;
			}

			long filmDate = ResultBase.parseTime(
					"yyyy-MM-dd",
					film.showtime);
			
			long serviceDate = ResultBase.getServerTime();
			
			if (filmDate > serviceDate) {
				
				return result;
			}

			// Integer division by the length of a day truncates. For example, 3.9 days after
			// release gives 3, so the film is still new, while exactly 4 days gives 4 and false.
			if ((ResultBase.getServerTime() - filmDate) / (1000L * 60L * 60L
							* 24L) <= DATE_DELTA)
				return result;

		} catch (ParseException e) {

			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean setFilmLevel(Film item, View view) {
		// Returns true only when a tag image was shown. A view that is not an ImageView is left
		// untouched and gives false.
		boolean result = true;
		if (view instanceof ImageView) {
			ImageView imgView = (ImageView) view;
			if (FilmHelper.isNewFilm(item)) {
				imgView.setVisibility(View.VISIBLE);
				imgView.setImageResource(R.drawable.film_tag_new);
				return result;
			} else {
				double level = 0;
				try {
					// A rating that does not parse as a number leaves level at 0, so the film gets
					// no "hot" tag.
					level = Double.valueOf(item.rpoint.trim());
				} catch (NumberFormatException e) {
				}
				if (level >= 8.f) {
					imgView.setVisibility(View.VISIBLE);
					imgView.setImageResource(R.drawable.film_tag_hot);
					return result;
				} else {
					// INVISIBLE rather than GONE, so the tag keeps its layout space.
					imgView.setVisibility(View.INVISIBLE);
				}
			}
		}
		return false;
	}
}
