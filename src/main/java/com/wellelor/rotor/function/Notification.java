/*
 * Shows a dialog of radio buttons for choosing the "speak_notification_state" preference and
 * stores the choice when a button is clicked. run builds the buttons from two parallel string
 * arrays, one of labels and one of stored values. It keeps the service, the values and the dialog
 * in fields, so onClick depends on run having been called first on the same instance.
 */
package com.wellelor.rotor.function;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.settings.PreferenceSettings;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

import tts.SdkCheck;

/**
 * Notification
 */
public class Notification extends RotorFunction implements View.OnClickListener {

  /**
   * Holds the values from R.array.speak_notice_item_value, indexed by radio button id.
   */
  private String[] values;
  private ScreenReaderService service;
  private AlertDialog dialog;

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }
    try {
      this.service = service;
      AlertDialog.Builder dialog1 = new AlertDialog.Builder(service);
      dialog1.setTitle(service.getResources().getString(
          R.string.setting_item_speak_notification));
      String oldValue =
          PreferenceSettings.getString(service, "speak_notification_state");
      RadioGroup group =
          (RadioGroup) LayoutInflater.from(service).inflate(R.layout.setting_speak_notice_dialog, null);
      // The inflated layout is cleared so that only the buttons built below appear.
      group.removeAllViews();
      String[] keys = this.service.getResources().getStringArray(R.array.speak_notice_item_name);
      values = this.service.getResources().getStringArray(R.array.speak_notice_item_value);
      // Each button's id is its index, so values must have at least as many entries as keys. The
      // button whose value matches the stored value is checked; when nothing matches, no button is
      // checked.
      for (int i = 0; i < keys.length; i++) {
        RadioButton button = new RadioButton(this.service);
        button.setId(i);
        button.setText(keys[i]);
        if (TextUtils.equals(oldValue ,values[i])) {
          button.setChecked(true);
        } else {
          button.setChecked(false);
        }
        button.setOnClickListener(this);
        group.addView(button, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
      }
      dialog1.setView(group);
      dialog = dialog1.create();
      // From Oreo on, the accessibility overlay window type lets the service show the dialog
      // without an activity; older versions use the system alert type.
      if (SdkCheck.isAtLeastOreo()) {
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY);
      } else {
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
      }
      dialog.show();
    } catch (Exception e) {
    }
    // If building or showing the dialog throws, the exception is caught and the base run result is
    // still returned.
    return super.run(service, currentNode);
  }

  @Override
  public void onClick(View v) {
    // v.getId() is the index set in run, so clicking the second button (id 1) stores values[1];
    // the dialog is then cancelled if it is still showing.
    PreferenceSettings.putString(service, "speak_notification_state",
        values[v.getId()] + "");
    if (dialog != null && dialog.isShowing()) {
      dialog.cancel();
    }
  }
}
