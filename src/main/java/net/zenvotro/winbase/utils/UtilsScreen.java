/*
 * Converts density-independent pixels to device pixels.
 */
package net.zenvotro.winbase.utils;

import android.content.Context;

public class UtilsScreen {

	/**
	 * dp to pixels at the display density, rounded: 260 dp at density 3.0 gives 780.
	 */
	public static int dip2pix(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// The + 0.5f rounds to nearest for positive values, because the int cast truncates: 7 dp
		// at density 1.5 is 10.5 and becomes 11, not 10.
		return (int) (dp * density + 0.5f);
	}
}
