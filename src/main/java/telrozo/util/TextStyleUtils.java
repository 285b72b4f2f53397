/*
 * Styles text from theme attributes. getThemeColor and getThemeTypefaceSpan resolve named
 * attributes through the context's theme into a color or a TypefaceSpan. setPermissionStyle and
 * setClickStyle find a marker substring in a SpannableStringBuilder, replace it with display text
 * and span that text with spans built from those getters. setTextViewStyle sets a TextView's
 * movement method and click flags so ClickableSpans can respond.
 */
package telrozo.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextUtils
 */
public class TextStyleUtils {
    private static final String TAG = "TextUtils";

    /**
     * get theme color
     *
     * @param resName theme attribute name
     * @param context context
     * @return color, or -1 on failure
     */
    public static int getThemeColor(String resName, Context context) {
        // -1 is also the int for opaque white (0xFFFFFFFF), so a failure cannot be told apart from
        // that color.
        int color = -1;
        if (resName == null || context == null) {
            Log.e(TAG, "error: resource name or context is null");
            return color;
        }
        final TypedValue value = new TypedValue();
        // An unknown name only logs and leaves value.resourceId at its default of 0, which the
        // getColor call below then uses.
        switch (resName) {
            case "textColorPrimary":
                context.getTheme().resolveAttribute(
                        android.R.attr.textColorPrimary, value, true);
                break;
            /** 33620228 --- R.attr.textColorSecondaryActivated. */
            case "textColorSecondaryActivated":
                context.getTheme().resolveAttribute(
                        33620228, value, true);
                break;
            case "textColorSecondary":
                context.getTheme().resolveAttribute(
                        android.R.attr.textColorSecondary, value, true);
                break;
            case "textColorLink":
                context.getTheme().resolveAttribute(
                        android.R.attr.textColorLink, value, true);
                break;
            default:
                Log.e(TAG, "error: no color resource");
                break;
        }

        try {
            // The color comes from the resource the attribute resolved to (value.resourceId); a
            // NotFoundException leaves -1.
            color = context.getResources().getColor(value.resourceId, context.getTheme());
        } catch (Resources.NotFoundException exception) {
            Log.e(TAG, "getColor: Resources notFoundException");
        }
        return color;
    }

    /**
     * get ForegroundColorSpan
     *
     * @param context context
     * @return ForegroundColorSpan
     */
    public static ForegroundColorSpan getPrimaryColorSpan(Context context) {
        if (context == null) {
            Log.e(TAG, "getColorSpan: resource name or context is null");
            return null;
        }
        return new ForegroundColorSpan(getThemeColor("textColorPrimary", context));
    }

    public static void setPermissionStyle(Context context, SpannableStringBuilder sb,
                                          String perAffectFunc, String perInfo) {
        if (context == null || perAffectFunc == null || sb == null
                || !sb.toString().contains(perAffectFunc)) {
            Log.e(TAG, "setPermissionStyle: params is invalid");
            return;
        }
        // Only the first occurrence of the marker is used; in "Allow [m] for [m]" only the first
        // "[m]" is replaced.
        int startIndex = sb.toString().indexOf(perAffectFunc);
        // The end is measured from the replacement text, since after replace the span must cover
        // perInfo, not the marker. For example, marker "[m]" at index 5 replaced by "camera" gives
        // a span over 5..11. With a null perInfo the text stays unchanged and the span is empty.
        int endIndex = (perInfo == null ? 0 : perInfo.length()) + startIndex;
        if (perInfo != null) {
            // The replacement must happen before setSpan so the offsets refer to the new text.
            sb.replace(startIndex, startIndex + perAffectFunc.length(), perInfo);
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from picking up the style.
        sb.setSpan(getPrimaryColorSpan(context), startIndex, endIndex, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(getThemeTypefaceSpan("textFontFamilyMedium", context),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * setClickStyle
     *
     * @param context        context
     * @param sb             sb
     * @param perAffectFunc  perAffectFunc
     * @param perInfo        perInfo
     * @param clickableSpan  clickableSpan
     */
    public static void setClickStyle(Context context, SpannableStringBuilder sb,
                                     String perAffectFunc, String perInfo, ClickableSpan clickableSpan) {
        if (context == null || perAffectFunc == null || sb == null
                || !sb.toString().contains(perAffectFunc)) {
            Log.e(TAG, "setClickStyle: params is invalid");
            return;
        }
        int startIndex = sb.toString().indexOf(perAffectFunc);
        int endIndex = (perInfo == null ? 0 : perInfo.length()) + startIndex;
        if (perInfo != null) {
            sb.replace(startIndex, startIndex + perAffectFunc.length(), perInfo);
        }
        // Uses the same replacement and offsets as setPermissionStyle, but applies a font span and
        // the caller's clickable span instead of a color span.
        sb.setSpan(getThemeTypefaceSpan("textFontFamilyMedium", context), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * setTextViewStyle
     *
     * @param textView         textView
     * @param movementMethod   movementMethod
     * @param isFocusable      isFocusable
     * @param clickable        clickable
     * @param isLongClickable  isLongClickable
     */
    public static void setTextViewStyle(TextView textView, MovementMethod movementMethod,
                                        boolean isFocusable, boolean clickable, boolean isLongClickable) {
        if (textView == null) {
            Log.e(TAG, "setTextViewStyle: textView == null");
            return;
        }
        // A ClickableSpan receives taps only when a movement method such as LinkMovementMethod is
        // set here.
        textView.setMovementMethod(movementMethod);
        textView.setFocusable(isFocusable);
        textView.setClickable(clickable);
        textView.setLongClickable(isLongClickable);
    }

    /**
     * get TypefaceSpan
     *
     * @param resName resource name
     * @param context context
     * @return TypefaceSpan, or null on invalid input
     */
    public static TypefaceSpan getThemeTypefaceSpan(String resName, Context context) {
        if (resName == null || context == null) {
            Log.e(TAG, "error: resource name or context is null");
            return null;
        }
        final TypedValue value = new TypedValue();
        // An unknown name only logs and leaves value.resourceId at 0 for the lookup below.
        switch (resName) {
            case "textFontFamilyMedium":
                /** 33620208 --- R.attr.textFontFamilyMedium. */
                context.getTheme().resolveAttribute(
                        33620208, value, true);
                break;
            case "textFontFamilyRegular":
                /** 33620207 --- R.attr.textFontFamilyRegular. */
                context.getTheme().resolveAttribute(
                        33620207, value, true);
                break;
            default:
                Log.e(TAG, "error: no color resource");
                break;
        }
        // The resolved resource id is read as a string through SafeUtils and used as the font
        // family name, so a missing resource yields a span with family "".
        return new TypefaceSpan(SafeUtils.
                getSafeFormattedString(context, value.resourceId, context.getTheme()));
    }
}
