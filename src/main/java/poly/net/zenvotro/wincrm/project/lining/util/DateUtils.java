/*
 * Formats and parses the app's dates with a new SimpleDateFormat on every call, because one
 * formatter must not be shared between threads. Parsed dates feed the differences: timeSub counts
 * seconds, while time2Sub and dayDiffCurr count whole days through days. getWeekOfDate maps a day
 * to its name through Calendar.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the schedule and order screens. Days are "yyyy-MM-dd", show times
 * "yyyy-MM-dd HH:mm:ss"; the device's time zone is used throughout.
 */
public class DateUtils {

    private static final String DAY = "yyyy-MM-dd";
    private static final String DAY_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so the array starts with Sunday, which is
     * DAY_OF_WEEK 1.
     */
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String dateToString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /**
     * Null when the text does not parse with the format.
     */
    public static Date stringtoDate(String text, String format) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getyyyyMMdd(long time) {
        return dateToString(new Date(time), DAY);
    }

    /**
     * month is zero-based, as a DatePicker gives it.
     */
    public static String getyyyyMMdd(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the time fields, so the result is midnight of that day. Calendar is
        // lenient, so month 12 rolls into January of the next year.
        c.clear();
        c.set(year, month, day);
        return dateToString(c.getTime(), DAY);
    }

    public static String getyyyyMMddHHmmss(long time) {
        return dateToString(new Date(time), DAY_TIME);
    }

    public static String getHHmmss(long time) {
        return dateToString(new Date(time), "HH:mm:ss");
    }

    /**
     * The device's present time, "yyyy-MM-dd HH:mm:ss".
     */
    public static String getNow() {
        return getyyyyMMddHHmmss(System.currentTimeMillis());
    }

    public static Date nextDay(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adding to DAY_OF_MONTH carries across months and years. A negative days value goes back,
        // and the time of day is kept.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static String currDay() {
        return getyyyyMMdd(System.currentTimeMillis());
    }

    public static String afterDay() {
        return dateToString(nextDay(new Date(), 1), DAY);
    }

    public static String afterTomorrow() {
        return dateToString(nextDay(new Date(), 2), DAY);
    }

    /**
     * The weekday of a "yyyy-MM-dd" day, "星期一".."星期日"; "" when it does not parse.
     */
    public static String getWeekOfDate(String day) {
        Date d = stringtoDate(day, DAY);
        if (d == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Example: a Sunday gives DAY_OF_WEEK 1, which is index 0, 星期日.
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Seconds from the show time start to end, both "yyyy-MM-dd HH:mm:ss" (negative when end is
     * earlier); 0 when either does not parse.
     */
    public static long timeSub(String start, String end) {
        Date s = stringtoDate(start, DAY_TIME);
        Date e = stringtoDate(end, DAY_TIME);
        if (s == null || e == null) {
            return 0;
        }
        // Example: 10:00:00 to 12:30:00 on the same day gives 9000.
        return (e.getTime() - s.getTime()) / 1000;
    }

    /**
     * Whole days from day start to day end, both "yyyy-MM-dd"; 0 when either does not parse.
     */
    public static long time2Sub(String start, String end) {
        Date s = stringtoDate(start, DAY);
        Date e = stringtoDate(end, DAY);
        if (s == null || e == null) {
            return 0;
        }
        return days(s, e);
    }

    /**
     * Today minus the day: 0 today, -1 tomorrow, 1 yesterday.
     */
    public static long dayDiffCurr(String day) {
        return time2Sub(day, currDay());
    }

    // Rounded, so that a day with a daylight-saving change still counts as one.
    private static long days(Date start, Date end) {
        // Example: across a 23-hour day the difference is 82,800,000 ms, or 0.958 days, which
        // rounds to 1. Plain truncating division would give 0.
        return Math.round((end.getTime() - start.getTime()) / (24d * 3600 * 1000));
    }
}
