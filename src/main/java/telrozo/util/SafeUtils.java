/*
 * Wraps common Context and Activity calls so that null arguments and selected exceptions are
 * logged instead of thrown. The string lookups return "" when the context is null or the resource
 * id is missing. Finishing or starting an activity returns quietly after a log on failure. Each
 * method picks its log message by which branch ran.
 */
package telrozo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.BadParcelableException;
import android.util.Log;

/**
 * SafeUtils
 */
public class SafeUtils {
    private static final String TAG = "SafeUtils";

    /**
     * get String by resId
     *
     * @param context context
     * @param id      resId
     * @return the string, or "" on failure
     */
    public static String getSafeString(Context context, int id) {
        // Also returned for a null context, so callers cannot tell a missing context from an empty
        // string resource.
        String str = "";
        if (context == null) {
            Log.e(TAG, "getString: context is null");
            return str;
        }
        try {
            str = context.getString(id);
        } catch (Resources.NotFoundException exception) {
            Log.e(TAG, "getString()->>NotFoundException");
        }
        return str;
    }

    /**
     * getSafeFormattedString
     *
     * @param context context
     * @param id      id
     * @param formats formats
     * @return String
     */
    public static String getSafeFormattedString(Context context, int id, Object... formats) {
        String str = "";
        if (context == null) {
            Log.e(TAG, "getString: context is null");
            return str;
        }
        try {
            // Only NotFoundException is caught; a format mismatch, such as %d with a String
            // argument, throws IllegalFormatException out of this method.
            str = context.getString(id, formats);
        } catch (Resources.NotFoundException exception) {
            Log.e(TAG, "getString: NotFoundException");
        }
        return str;
    }

    /**
     * safeFinishActivity
     *
     * @param activity activity
     */
    public static void safeFinishActivity(final Activity activity) {
        if (activity == null) {
            Log.e(TAG, "finish activity activity is null");
            return;
        }
        // This default is logged when IllegalStateException is caught, since that branch assigns
        // nothing; the return inside the try keeps the log off the success path.
        String excMsg = "IllegalState Exception";
        try {
            activity.finish();
            return;
        } catch (BadParcelableException exception) {
            excMsg = "finish activity parcelable exception";
        } catch (IllegalStateException exception) {
            // ignore
        }
        Log.e(TAG, excMsg);
    }

    /**
     * start activity
     *
     * @param context context
     * @param intent  intent
     */
    public static void safeStartActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "safeStartActivity: invalid input parameter");
            return;
        }
        // Same pattern as safeFinishActivity: ActivityNotFoundException replaces this message,
        // IllegalStateException keeps it, and other exceptions such as SecurityException
        // propagate.
        String excMessage = "start activity failed, message: IllegalStateException";
        try {
            context.startActivity(intent);
            return;
        } catch (ActivityNotFoundException e) {
            excMessage = "the target activity is not found: ActivityNotFoundException";
        } catch (IllegalStateException e) {
            // ignore
        }
        Log.e(TAG, excMessage);
    }
}
