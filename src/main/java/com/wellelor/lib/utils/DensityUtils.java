/*
 * Converts dp to pixels with the display density, rounding to the nearest whole pixel.
 */
package com.wellelor.lib.utils;

import android.content.Context;

public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
