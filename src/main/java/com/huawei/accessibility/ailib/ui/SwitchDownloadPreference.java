/*
 * Switch preference that changes how screen readers present it while a download runs, and that
 * enlarges its card margins at extra-large font scales. setDownloadingStatus stores the state and
 * posts updateSwitchDescription to the row view. While downloading, that method gives the row the
 * downloading description and hides the switch from accessibility; otherwise it clears the
 * description and exposes the switch again. onBindViewHolder caches the switch, card and row
 * views, then reapplies the description and the margins. The setters only reach the screen once a
 * bind has cached those views.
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

import java.util.concurrent.atomic.AtomicBoolean;

public class SwitchDownloadPreference extends SwitchPreference {
    public static final String TAG = "SwitchDownloadPreference";
    public View switchPreferenceView;
    /**
     * The write can happen on the caller's thread, while the read runs later on the view's thread
     * through post.
     */
    public AtomicBoolean downloadingStatus = new AtomicBoolean(false);
    public CharSequence downloadingDescription;
    public View switchCardView;
    public View switchView;
    public Context context;

    public SwitchDownloadPreference(Context context) {
        this(context, null);
    }

    public SwitchDownloadPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the context from getContext and turns the current font scale into a level for
     * applyFontScaleMargins.
     */
    public final void applyFontScale() {
        this.context = getContext();
        if (context == null) {
            Log.e(TAG, "mContext is null so return");
            return;
        }
        applyFontScaleMargins(FontScaleUtils.getFontScaleLevel(FontScaleUtils.getFontScale(context)));
    }

    public final void applyFontScaleMargins(int level) {
        if (switchCardView == null) {
            Log.e(TAG, "mSwitchCardView is null so return");
            return;
        }
        ViewGroup.LayoutParams layoutParams = switchCardView.getLayoutParams();
        if (layoutParams == null) {
            Log.e(TAG, "layoutParams is null so return");
            return;
        }
        LinearLayout.LayoutParams summaryParams = null;
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            summaryParams = (LinearLayout.LayoutParams) layoutParams;
        }
        // getExtraLargeFontSize maps the level to a margin in dp. A result of 8 dp means
        // extra-large mode is off, and the layout is left as it is. floatEquals compares the float
        // values instead of ==.
        final float dipData = CommonUtils.getExtraLargeFontSize(level);
        if (FontScaleUtils.floatEquals(dipData, 8.0F)) {
            Log.i(TAG, "not currently in extra large font mode");
            return;
        }

        // summaryParams is null when the card does not sit in a LinearLayout; setCardMargins then
        // only logs.
        setCardMargins(summaryParams, dipData);
    }

    public final void setCardMargins(LinearLayout.LayoutParams summaryParams,
                                                         float dipData) {
        if (context == null || summaryParams == null || switchCardView == null) {
            Log.e(TAG,
                    "mContext is null or summaryParams is null or mSwitchCardView is null so return");
            return;
        }
        // Top and bottom get the same converted value. setLayoutParams makes the view lay itself
        // out again with the new margins.
        summaryParams.topMargin = CommonUtils.dipToPx(context, dipData);
        summaryParams.bottomMargin = CommonUtils.dipToPx(context, dipData);
        switchCardView.setLayoutParams(summaryParams);
    }

    /**
     * set downloading page description
     *
     * @param description String
     */
    public void setDownloadingDescription(CharSequence description) {
        // A null description is stored as "" so updateSwitchDescription never sets a null content
        // description.
        if (description == null) {
            downloadingDescription = "";
            Log.e(TAG, "setDownloadingDescription params is null");
            return;
        }
        downloadingDescription = description;
    }

    /**
     * set downloading status
     *
     * @param downloading boolean
     */
    public void setDownloadingStatus(boolean downloading) {
        // The flag is stored even when no view is bound yet, so the next bind shows the correct
        // state.
        downloadingStatus.set(downloading);

        if (switchPreferenceView == null) {
            Log.e(TAG, "setDownloadingStatus mSwitchPreferenceView is null");
            return;
        }
        // Posting runs the update on the view's own thread.
        switchPreferenceView.post(
                () -> {
                    updateSwitchDescription();
                });
    }

    /**
     * update switch description
     */
    public final void updateSwitchDescription() {
        // Both views come from onBindViewHolder; before the first bind this only logs.
        if (switchPreferenceView == null || switchView == null) {
            Log.e(TAG, "updateSwitchDescription mSwitchView or mSwitchPreferenceView is null");
            return;
        }

        if (downloadingStatus.get()) {
            switchPreferenceView.setContentDescription(downloadingDescription);
            // While downloading, the switch is hidden from accessibility, so the row's description
            // is read instead of the switch state.
            switchView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            switchPreferenceView.setContentDescription("");
            switchView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (holder == null) {
            Log.e(TAG, "onBindViewHolder holder is null");
            return;
        }
        // switchCardView may be null at this point; the margin code then only logs.
        switchView = holder.findViewById(android.R.id.switch_widget);
        switchCardView = holder.findViewById(R.id.switch_card);
        if (switchView == null) {
            Log.e(TAG, "onBindViewHolder mSwitchView is null");
            return;
        }
        switchPreferenceView = holder.itemView;
        if (switchPreferenceView == null) {
            Log.e(TAG, "onBindViewHolder mSwitchPreferenceView is null");
            return;
        }
        // The description is applied first and the margins second, and both need the views cached
        // just above.
        updateSwitchDescription();
        applyFontScale();
    }
}
