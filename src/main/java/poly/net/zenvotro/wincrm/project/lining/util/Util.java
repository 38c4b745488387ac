/*
 * Stateless helpers used across the screens. The version, price and date helpers never throw on
 * badly formed text; they fall back to 0 or to the input. Bitmap loading first decodes only the
 * bounds, then picks a power-of-two sample size from them and decodes again, so a large picture is
 * decoded already reduced. saveStreamToFile does the disk writing for UIUtil.imageDownload.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.utils.UtilsDate;

/**
 * Small checks and conversions shared by the screens: empty tests, phone numbers, versions,
 * prices, show dates and count-downs, screen sizes and bitmap loading bounded to a size.
 */
public class Util {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * An eleven-digit mainland mobile number starting with 1 and a second digit from 3 to 9.
     */
    public static boolean isMobileNO(String mobile) {
        // Example: 13912345678 matches, 12912345678 fails on its second digit, and 139123456789
        // fails because matches must cover the whole string.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * True when remote is newer than local. Versions are compared segment by segment as
     * numbers ("1.10" is newer than "1.9"); a missing segment counts as 0, and only the leading
     * digits of a segment count. A null on either side is never newer.
     */
    public static boolean versionCompare(String local, String remote) {
        if (local == null || remote == null) {
            return false;
        }
        String[] l = local.trim().split("\\.");
        String[] r = remote.trim().split("\\.");
        // Example: local 1.9 against remote 1.10 compares 1 with 1, then 9 with 10, giving true.
        // 1.2 against 1.2.0 pads the missing segment with 0, ends equal and gives false.
        for (int i = 0; i < Math.max(l.length, r.length); i++) {
            long lv = i < l.length ? leadingNumber(l[i]) : 0;
            long rv = i < r.length ? leadingNumber(r[i]) : 0;
            if (lv != rv) {
                return rv > lv;
            }
        }
        return false;
    }

    private static long leadingNumber(String s) {
        int j = 0;
        // At most 18 digits are read so the value fits in a long; "3beta" gives 3 and "beta" gives
        // 0.
        while (j < s.length() && j < 18 && Character.isDigit(s.charAt(j))) {
            j++;
        }
        return j == 0 ? 0 : Long.parseLong(s.substring(0, j));
    }

    /**
     * Compares two prices as numbers; an empty or unreadable price counts as 0.
     */
    public static int comparePrice(String price1, String price2) {
        return Double.compare(parsePrice(price1), parsePrice(price2));
    }

    private static double parsePrice(String price) {
        // Any exception, such as a NullPointerException for null or a NumberFormatException for
        // "abc", maps to 0, so "abc" and "0" compare equal.
        try {
            return Double.parseDouble(price.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A show date "yyyy-MM-dd" as "M月d日"; text in another form is returned unchanged.
     */
    public static String formatDate(String date) {
        try {
            // A month of 03 and a day of 07 come out as 3月7日, without leading zeros.
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
            return new SimpleDateFormat("M月d日", Locale.CHINA).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * A count-down in seconds as "HH:mm:ss" (hours go past 24).
     */
    public static String formatTime(long seconds) {
        // UtilsDate takes milliseconds, hence the factor 1000: 3725 seconds are passed as 3725000.
        return UtilsDate.getHHmmssBetween(seconds * 1000);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The film list drawer takes two thirds of the screen width.
     */
    public static int getDrawerWidth(Context context) {
        // Integer division: a 1080 px screen gives 720, a 1000 px screen gives 666.
        return getScreenWidth(context) * 2 / 3;
    }

    /**
     * Copies the stream into the file (creating its folder) and closes the stream. False when
     * anything fails; a partly written file is deleted.
     */
    public static boolean saveStreamToFile(InputStream is, File file) {
        OutputStream os = null;
        try {
            File dir = file.getParentFile();
            // The result of mkdirs is not checked here; when the folder is missing, opening the
            // stream throws and the method returns false.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            os = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Only an IOException lands here. The partial file is deleted, and the finally block
            // closes both streams on every path, so the caller's stream always ends up closed.
            file.delete();
            return false;
        } finally {
            UtilsClose.close(os);
            UtilsClose.close(is);
        }
    }

    /**
     * Decodes the file, sampled down by powers of two as long as it stays at least maxWidth x
     * maxHeight. Null when the file is missing or is no image.
     */
    public static Bitmap loadBitmapFromFile(File file, int maxWidth, int maxHeight) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // In this pass only outWidth and outHeight are filled and no pixel memory is allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        opts.inSampleSize = sampleSize(opts, maxWidth, maxHeight);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }

    public static Bitmap loadBitmapFromResource(Context context, int resId, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, opts);
        opts.inSampleSize = sampleSize(opts, maxWidth, maxHeight);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, opts);
    }

    private static int sampleSize(BitmapFactory.Options opts, int maxWidth, int maxHeight) {
        int sample = 1;
        // The sample doubles while both halved sides still reach the limits. Example: a 2000x1500
        // file with limits of 400x400 reaches 2 (1000x750); 4 would give a height of 375, so the
        // result is 2 and the decoded picture never falls below the limits.
        while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }
}
