/*
 * Gives the androidx SwitchPreference the same confirm-before-off behaviour. While the stored
 * value is on or unset, a click shows an alert whose positive button sets the switch off;
 * otherwise the normal toggle runs. The message and button labels come from unprefixed XML
 * attributes read at construction, each either a string resource or literal text. Unlike the
 * platform variant, it changes no row views and adds no accessibility handling.
 */
package com.wellelor.screenreader.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.SwitchPreference;

/** 带提示的{@link SwitchPreference}：开关为开启状态时点击会先弹出提示，确认后关闭 */
public class AlertSwitchPreferenceX extends SwitchPreference {

    private String alertText;

    private String positiveButtonText;

    private String negativeButtonText;

    public AlertSwitchPreferenceX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    public AlertSwitchPreferenceX(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    /**
     * attrs is used without a null check, so both constructors need an inflation AttributeSet. A
     * resource reference yields an id of 0 or more, which is resolved. Otherwise the literal value
     * is stored, or null when the attribute is absent.
     */
    private void loadAttributes(AttributeSet attrs) {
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
     * Only the positive button acts; the negative button and cancelling leave the stored value on.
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

    private void resetChecked() {
        setChecked(false);
    }

    @Override
    protected void onClick() {
        // A never-saved switch counts as on here, so it also asks before changing.
        if (getPersistedBoolean(true)) {
            showAlertDialog();
            return;
        }
        super.onClick();
    }
}
