/*
 * Wraps a platform switch preference so that turning it off needs confirmation. A click while the
 * stored value is on (or unset) opens an alert whose positive button clears the switch, while a
 * click while off toggles it normally. The dialog texts are read once from the inflating XML
 * attributes. Binding also lets the title and summary span several lines, makes the switch speak
 * its state as on/off text, reads the row as title, switch, summary, and routes accessibility
 * clicks into the same click logic.
 */
package com.wellelor.screenreader.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;
import android.widget.TextView;

import com.wellelor.screenreader_huawei.R;

import helper.PreferenceViewHelper;

public class AlertSwitchPreference extends SwitchPreference {

    /**
     * Dialog message, null when the preference is built without attributes or the attribute is
     * absent; the two button labels follow the same rule.
     */
    private String alertText;

    private String positiveButtonText;

    private String negativeButtonText;

    public AlertSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    public AlertSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public AlertSwitchPreference(Context context) {
        this(context, null);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        int id = attrs.getAttributeResourceValue(null, "alertText", -1);
        if (id < 0) {
            alertText = attrs.getAttributeValue(null, "alertText");
        } else {
            alertText = getContext().getResources().getString(id);
        }
        id = attrs.getAttributeResourceValue(null, "positiveButton", -1);
        if (id < 0) {
            positiveButtonText = attrs.getAttributeValue(null, "positiveButton");
        } else {
            positiveButtonText = getContext().getResources().getString(id);
        }
        id = attrs.getAttributeResourceValue(null, "negativeButton", -1);
        if (id < 0) {
            negativeButtonText = attrs.getAttributeValue(null, "negativeButton");
        } else {
            negativeButtonText = getContext().getResources().getString(id);
        }
    }

    /**
     * A new dialog is built on every call; only the positive button changes state, while the
     * negative button or cancelling leaves the switch on.
     */
    private void showAlertDialog() {
        AlertDialog dialog =
                new AlertDialog.Builder(getContext())
                        .setMessage(alertText)
                        .setPositiveButton(
                                positiveButtonText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        resetChecked();
                                    }
                                })
                        .setNegativeButton(
                                negativeButtonText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                        .create();
        TextView tv = new TextView(getContext());
        tv.setInputType(2);
        dialog.setView(tv);
        dialog.show();
    }

    /**
     * setChecked updates the checked state and, when persistent, the stored boolean, so the next
     * onClick sees false and toggles normally.
     */
    private void resetChecked() {
        setChecked(false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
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
        final Switch switchView = PreferenceViewHelper.getSwitchView(view);
        if (switchView != null) {
            // The switch node text is chosen from isChecked each time the node is built, so the
            // spoken value follows the current position.
            switchView.setAccessibilityDelegate(
                    new View.AccessibilityDelegate() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(
                                View host, AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            if (switchView.isChecked()) {
                                info.setText(host.getContext().getString(R.string.value_on));
                            } else {
                                info.setText(host.getContext().getString(R.string.value_off));
                            }
                        }
                    });
        }
        view.setAccessibilityDelegate(
                new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(
                            View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClickable(true);
                        // Reordering happens only when the row node has exactly three children;
                        // any other layout keeps the platform's order.
                        if (info.getChildCount() == 3) {
                            info.removeChild(titleView);
                            info.removeChild(summaryView);
                            info.removeChild(switchView);
                            // 调换Switch和Summary的位置，即读title, switch, summary
                            info.addChild(titleView);
                            info.addChild(switchView);
                            info.addChild(summaryView);
                        }
                    }

                    @Override
                    public boolean performAccessibilityAction(
                            View host, int action, Bundle args) {
                        // An accessibility click runs this preference's onClick directly, so the
                        // confirmation also applies to screen-reader activation. It then clicks
                        // the row and returns that result; other actions use default handling.
                        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                            onClick();
                            return host.performClick();
                        }
                        return super.performAccessibilityAction(host, action, args);
                    }
                });
    }

    @Override
    protected void onClick() {
        // getPersistedBoolean(true) treats a missing stored value as on. When on, the dialog
        // replaces the toggle entirely; when off, the superclass toggles it on.
        if (getPersistedBoolean(true)) {
            showAlertDialog();
            return;
        }
        super.onClick();
    }
}
