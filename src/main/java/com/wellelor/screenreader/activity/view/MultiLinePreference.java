/*
 * Plain platform preference that, on each bind, gives its title and summary a maximum line count
 * from integer resources and takes them out of single-line mode.
 */
package com.wellelor.screenreader.activity.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.wellelor.screenreader_huawei.R;

import helper.PreferenceViewHelper;

public class MultiLinePreference extends Preference {

    public MultiLinePreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MultiLinePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiLinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLinePreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // This runs on every bind, so a reused row view gets the same settings again. A null from
        // PreferenceViewHelper, such as a layout without that view, skips the step.
        final TextView titleView = PreferenceViewHelper.getTitleView(view);
        if (titleView != null) {
            titleView.setMaxLines(getContext().getResources().getInteger(R.integer.prefs_title_max_lines));
            titleView.setSingleLine(false);
        }
        final TextView summaryView = PreferenceViewHelper.getSummaryView(view);
        if (summaryView != null) {
            summaryView.setMaxLines(getContext().getResources().getInteger(R.integer.prefs_summary_max_lines));
            summaryView.setSingleLine(false);
        }
    }
}
