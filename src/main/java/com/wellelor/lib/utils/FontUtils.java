/*
 * Reads the system font scale and maps it to an activity title size of 20 dip up to a scale of
 * 1.45, and 29 dip above that.
 */
package com.wellelor.lib.utils;

import android.content.Context;
import android.provider.Settings;

public class FontUtils {

	public static final float NORMAL_FONT_SCALE = 1.0f;
	public static final float HUGE_FONT_SCALE = 1.45f;
	public static final int ACTIVITY_TITLE_NORMAL_TEXT_SIZE_IN_DIP = 20;
	public static final int ACTIVITY_TITLE_HUGE_2_TEXT_SIZE_IN_DIP = 29;

	public static float getFontScale(Context context){
		if (context == null)return NORMAL_FONT_SCALE;
		// A null context, or a font-scale setting that is not present, gives 1.0.
		return Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
	}
	 public static int getActivityTitleTextSizeInDIP(float fontScale){
		 if (fontScale <= HUGE_FONT_SCALE){
			 return ACTIVITY_TITLE_NORMAL_TEXT_SIZE_IN_DIP;
		 }else{
			 return ACTIVITY_TITLE_HUGE_2_TEXT_SIZE_IN_DIP;
		 }
	 }
}
