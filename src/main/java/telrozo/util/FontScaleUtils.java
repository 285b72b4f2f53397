package telrozo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Log;

/**
 * get font scale settings.
 */
public class FontScaleUtils {
    private static final String TAG = "FontScaleUtils";
    private static final float FONT_SCALE_NORMAL = 1.0f;
    private static final float FONT_SIZE_LARGE = 1.75f;
    private static final float FONT_SIZE_EXTRA_LARGE = 2.0f;
    private static final float FONT_SIZE_SUPER_LARGE = 3.2f;
    private static final float FONT_SCALE_ADJUSTED = 2.0f;
    private static final float FLOAT_ACCURACY = 0.000001f;

    /**
     * get font scale.
     *
     * @param context context
     */
    public static float getFontScale(Context context) {
        // Returns 0.0 for a null context, which is below every preset level. Returns 1.0 when the
        // setting is unset.
        if (context == null) {
            Log.e(TAG, "getFontScale : context == null");
            return 0.0f;
        }
        return Settings.System.getFloat(context.getContentResolver(),
                Settings.System.FONT_SCALE, FONT_SCALE_NORMAL);
    }

    /**
     * Get the level by font scale.
     *
     * @param fontScale font scale.
     */
    public static int getFontScaleLevel(float fontScale) {
        // Only exact preset scales map to levels 1 to 3; an intermediate scale such as 1.3 gives
        // 0.
        if (floatEquals(fontScale, FONT_SIZE_LARGE)) {
            return 1;
        } else if (floatEquals(fontScale, FONT_SIZE_EXTRA_LARGE)) {
            return 2;
        } else if (floatEquals(fontScale, FONT_SIZE_SUPER_LARGE)) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * get new context by font scale.
     *
     * @param context       context
     * @param shouldAdjust if the font scale need to adjust.
     */
    public static Context adjustFontSize(Context context, boolean shouldAdjust) {
        // A null context is returned as is, so the caller receives null.
        if (context == null) {
            Log.e(TAG, "adjustFontSize : context == null");
            return context;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // shouldAdjust forces a scale of 2.0; otherwise the current system font scale is applied
        // to the returned context.
        configuration.fontScale = shouldAdjust
                ? FONT_SCALE_ADJUSTED : getFontScale(context);
        return context.createConfigurationContext(configuration);
    }

    /**
     * 判断两个浮点数是否相等.
     *
     * @param floatA 浮点数.
     * @param floatB 浮点数.
     */
    public static boolean floatEquals(float floatA, float floatB) {
        // The comparison is strict, so a difference of exactly 0.000001 counts as unequal.
        if (Math.abs(floatA - floatB) < FLOAT_ACCURACY) {
            return true;
        } else {
            return false;
        }
    }
}
