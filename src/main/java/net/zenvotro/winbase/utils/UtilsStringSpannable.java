/*
 * Colors parts of a string by wrapping it in a SpannableString and adding ForegroundColorSpan
 * ranges.
 */
package net.zenvotro.winbase.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 为字符串的指定区间设置文字颜色, 区间为 [start, end).
 */
public class UtilsStringSpannable {

    public static CharSequence setStrCorlor(String str, int color, int start, int end) {
        SpannableString ss = new SpannableString(str);
        // start and end must satisfy 0 <= start <= end <= str.length(), or setSpan throws.
        // EXCLUSIVE_EXCLUSIVE leaves text inserted later at either edge uncolored.
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static CharSequence setStrCorlorAndColor(String str, int color1, int start1, int end1,
            int color2, int start2, int end2) {
        // The cast holds because setStrCorlor returns the SpannableString it built. The second
        // span is added on top of it, so the two ranges can take different colors.
        SpannableString ss = (SpannableString) setStrCorlor(str, color1, start1, end1);
        ss.setSpan(new ForegroundColorSpan(color2), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
