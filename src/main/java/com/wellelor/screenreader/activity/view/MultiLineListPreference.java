/*
 * Platform list preference whose row title and summary take line limits from integer resources
 * with single-line mode turned off. Its choice dialog gets a title view inflated from its own
 * layout.
 */
package com.wellelor.screenreader.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellelor.screenreader_huawei.R;

import helper.PreferenceViewHelper;

public class MultiLineListPreference extends ListPreference {

    public MultiLineListPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MultiLineListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiLineListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineListPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // PreferenceViewHelper can return null for either view, for example in a layout without a
        // summary; that step is then skipped.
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

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Runs after the superclass has filled in the entries and buttons, then swaps the
        // builder's title for a custom view. The layout's root must be a TextView or the cast
        // throws; getDialogTitle supplies its text.
        super.onPrepareDialogBuilder(builder);
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.list_preference_dialog_title, null);
        view.setText(getDialogTitle());
        builder.setCustomTitle(view);
    }
}
