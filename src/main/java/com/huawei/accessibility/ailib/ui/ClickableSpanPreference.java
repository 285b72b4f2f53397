/*
 * Preference whose summary is rebuilt on every bind from a template string with three positional
 * placeholders. The network word is styled as a permission label. The agreement and privacy words
 * become clickable spans for the terms and the privacy statement. onBindViewHolder finds the
 * standard summary TextView and passes it to setupSummaryView. That method sets the styled text
 * and a link movement method so taps reach the spans.
 */
package com.huawei.accessibility.ailib.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.huawei.accessibility.ailib.R;

import lanbetor.TermsAndPrivacyClickableSpan;
import telrozo.util.SafeUtils;
import telrozo.util.TextStyleUtils;

public class ClickableSpanPreference extends Preference {
    public static final String TAG = "ClickableSpanPreference";
    /**
     * These placeholders must appear in R.string.asr_summary_info_new. TextStyleUtils replaces
     * each one with the matching localized word.
     */
    public static final String NETWORK_PLACEHOLDER = "%1$s";
    public static final String AGREEMENT_PLACEHOLDER = "%2$s";
    public static final String PRIVACY_PLACEHOLDER = "%3$s";
    public TextView summaryView;
    public Context context;

    public ClickableSpanPreference(Context context) {
        this(context, null);
    }

    public ClickableSpanPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public final void setupSummaryView(TextView summaryView) {
        Log.i(TAG, "setupSummaryView");
        String preferenceTitle = SafeUtils.getSafeString(context, R.string.asr_summary_info_new);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(preferenceTitle);

        TextStyleUtils.setPermissionStyle(
                context,
                stringBuilder,
                NETWORK_PLACEHOLDER,
                SafeUtils.getSafeString(context, R.string.net_work));

        // These keys are the same values AgreementActivity.buildUrl distinguishes:
        // "key-privacy-statement" selects the statement, and any other value selects the terms.
        TermsAndPrivacyClickableSpan agreementClickableSpan =
                new TermsAndPrivacyClickableSpan(
                        context,
                        "key-terms");
        TextStyleUtils.setClickStyle(
                context,
                stringBuilder,
                AGREEMENT_PLACEHOLDER,
                SafeUtils.getSafeString(context, R.string.asr_agreement),
                agreementClickableSpan);

        TermsAndPrivacyClickableSpan privacyClickableSpan =
                new TermsAndPrivacyClickableSpan(
                        context,
                        "key-privacy-statement");
        TextStyleUtils.setClickStyle(
                context,
                stringBuilder,
                PRIVACY_PLACEHOLDER,
                SafeUtils.getSafeString(context, R.string.asr_privacy),
                privacyClickableSpan);

        // LinkMovementMethod is what lets taps trigger ClickableSpan. Without it the spans are
        // drawn but do not respond.
        summaryView.setText(stringBuilder);
        TextStyleUtils.setTextViewStyle(summaryView, LinkMovementMethod.getInstance(), false, false, false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (holder == null) {
            Log.e(TAG, "onBindViewHolder holder is null");
            return;
        }
        View summary = holder.findViewById(android.R.id.summary);

        // A missing or non-TextView summary is only logged, and the summary keeps whatever the
        // default bind gave it.
        if (summary instanceof TextView) {
            summaryView = (TextView) summary;
            setupSummaryView(summaryView);
        } else {
            Log.e(TAG, "Type mismatch");
        }
    }
}
