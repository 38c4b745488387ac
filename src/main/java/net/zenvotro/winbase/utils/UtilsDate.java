/*
 * Formats epoch milliseconds into fixed date patterns and parses one of those patterns back, all
 * in the device's default time zone. It also renders a duration as hours, minutes and seconds.
 */
package net.zenvotro.winbase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts: getyyyyMMddHHmmss for logs, _f1 for file names, _f2 for the times sent to the
 * server and parsed back by getLongFromyyyyMMddHHmmss.
 */
public class UtilsDate {

    /**
     * A new SimpleDateFormat is made per call because that class keeps mutable state and is not
     * meant to be shared across threads. Locale.US keeps the digits ASCII whatever the device
     * language is.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    public static String getyyyyMMddHHmmss(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String getyyyyMMddHHmmss_f1(long time) {
        return format("yyyyMMdd_HHmmss", time);
    }

    public static String getyyyyMMddHHmmss_f2(long time) {
        return format("yyyyMMddHHmmss", time);
    }

    public static String getTimeStamps() {
        return format("yyyy-MM-dd HH:mm:ss.SSS", System.currentTimeMillis());
    }

    /**
     * Returns 0 for a text that is not yyyyMMddHHmmss.
     */
    public static long getLongFromyyyyMMddHHmmss(String text) {
        // Parsing is lenient by default, so out-of-range fields roll over instead of failing, and
        // any text after the 14 digits is ignored. Only a ParseException gives 0.
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getHHmmssBetween(long millis) {
        // The sign is dropped and any part under a second is truncated: 3,725,400 ms gives 3725 s,
        // which prints as 01:02:05. Hours do not wrap at 24, so 90,000 s prints as 25:00:00.
        long seconds = Math.abs(millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
