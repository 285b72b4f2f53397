/*
 * Switch preference that widens the top and bottom margins of its summary card when the system
 * font scale is extra-large. onBindViewHolder caches the card view and calls applyFontScale, which
 * turns the font scale into a level. applyFontScaleMargins converts that level to a dp margin and
 * skips the normal 8 dp value. setCardMargins writes the same margin above and below the card and
 * reapplies the params. The card must sit in a LinearLayout for the margins to be set.
 */
package com.huawei.accessibility.ailib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.huawei.accessibility.ailib.R;

import telrozo.util.CommonUtils;
import telrozo.util.FontScaleUtils;

public class SwitchSummaryPreference extends SwitchPreference {
    public static final String TAG = "SwitchSummaryPreference";
    /**
     * Set on each bind; until the first bind every margin method returns early.
     */
    public View summaryCardView;
    public Context context;

    /**
     * SwitchSummaryPreference init function
     *
     * @param context Context
     */
    public SwitchSummaryPreference(Context context) {
        this(context, null);
    }

    public SwitchSummaryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void applyFontScale() {
        this.context = getContext();
        if (context == null) {
            Log.e(TAG, "mContext is null so return");
            return;
        }
        applyFontScaleMargins(FontScaleUtils.getFontScaleLevel(FontScaleUtils.getFontScale(context)));
    }

    public final void applyFontScaleMargins(int level) {
        if (summaryCardView == null) {
            Log.e(TAG, "mSwitchCardView is null so return");
            return;
        }
        ViewGroup.LayoutParams layoutParams = summaryCardView.getLayoutParams();
        if (layoutParams == null) {
            Log.e(TAG, "layoutParams is null so return");
            return;
        }
        LinearLayout.LayoutParams summaryParams = null;
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            summaryParams = (LinearLayout.LayoutParams) layoutParams;
        }
        // 8 dp marks the case that is not extra-large; floatEquals compares the float values
        // instead of ==.
        final float dipData = CommonUtils.getExtraLargeFontSize(level);
        if (FontScaleUtils.floatEquals(dipData, 8.0F)) {
            Log.i(TAG, "not currently in extra large font mode");
            return;
        }

        setCardMargins(summaryParams, dipData);
    }

    public final void setCardMargins(LinearLayout.LayoutParams summaryParams,
                                                         float dipData) {
        if (context == null || summaryParams == null || summaryCardView == null) {
            Log.e(TAG,
                    "mContext is null or summaryParams is null or mSummaryCardView is null so return");
            return;
        }
        // The same dp value is converted once for each side, and setLayoutParams makes the card
        // lay itself out again.
        summaryParams.topMargin = CommonUtils.dipToPx(context, dipData);
        summaryParams.bottomMargin = CommonUtils.dipToPx(context, dipData);
        summaryCardView.setLayoutParams(summaryParams);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (holder == null) {
            Log.e(TAG, "onBindViewHolder holder is null");
            return;
        }
        summaryCardView = holder.findViewById(R.id.summary_switch);
        // Without the card, binding ends before any font-scale handling.
        if (summaryCardView == null) {
            Log.e(TAG, "onBindViewHolder mSummaryCardView is null");
            return;
        }
        applyFontScale();
    }
}
