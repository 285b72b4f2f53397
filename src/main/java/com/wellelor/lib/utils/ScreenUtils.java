package com.wellelor.lib.utils;

import android.content.Context;

import telrozo.util.CommonUtils;

/**
 * Screen measures in pixels.
 */
public class ScreenUtils {

	public static int getStatusBarHeight(Context context) {
		return CommonUtils.getStatusBarHeight(context);
	}

	public static int getNavigationBarHeight(Context context) {
		return CommonUtils.getNavigationBarHeight(context);
	}

	/** The full screen height, bars included, in portrait. */
	public static int getScreenRealHeight(Context context) {
		return CommonUtils.getScreenHeight(context);
	}
}
