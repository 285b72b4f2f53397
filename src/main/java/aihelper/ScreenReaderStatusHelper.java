/*
 * Reads two secure system settings to decide whether the screen reader and VQA are switched on.
 * Each check counts as on only when its value is exactly 1; a missing setting reads as 0, and a
 * null context always gives false.
 */
package aihelper;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import telrozo.util.CommonUtils;

public class ScreenReaderStatusHelper {
    private static final String TAG = "ScreenReaderStatusHelper";

    public static boolean isScreenReaderEnabled(Context context) {
        if (context == null) {
            Log.e(TAG, "isScreenReaderEnabled: context == null");
            return false;
        }
        int screenReaderEnabledStatus = Settings.Secure.getInt(
                context.getContentResolver(),
                "accessibility_screenreader_enabled", 0);
        return 1 == screenReaderEnabledStatus;
    }

    /**
     * Each check runs twice, once for the log and once for the result; && skips the VQA setting
     * when the screen reader is off.
     */
    public static boolean isVqaAndScreenReaderEnabled(Context context) {
        Log.i(TAG, "isVqaAndScreenReaderEnable: "
                + "isScreenReaderEnable + isVqaEnable = "
                + isScreenReaderEnabled(context) + isVqaEnabled(context));
        return isScreenReaderEnabled(context) && isVqaEnabled(context);
    }

    public static boolean isVqaEnabled(Context context) {
        if (context == null) {
            Log.e(TAG, "isVqaEnable: context == null");
            return false;
        }
        // On a device without VQA support the stored setting is never read.
        if (!CommonUtils.isSupportVqa()) {
            return false;
        }

        int ansStatus = Settings.Secure.getInt(
                context.getContentResolver(),
                "question_and_answer_enabled", 0);
        return 1 == ansStatus;
    }
}
