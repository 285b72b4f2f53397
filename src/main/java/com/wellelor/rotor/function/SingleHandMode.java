/*
 * Switches the system single hand mode, which is stored in Settings.Global under
 * "single_hand_mode". When the setting is null or empty, run shows a dialog listing the modes and
 * writes the chosen mode's value. Otherwise it writes an empty string to turn the mode off, and
 * announces that only if the write succeeded. Every write goes through applySingleHandMode, which
 * reports whether it succeeded.
 */
package com.wellelor.rotor.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

import tts.SdkCheck;
import tts.Logger;

import app.screenreader.ThemeUtils;

/**
 * @ Description: SingleHandMode
 */
public class SingleHandMode extends RotorFunction {
  /**
   * Returns the result of Settings.Global.putString, or false when the write throws a
   * SecurityException for lack of permission. An empty value is logged as turning the mode off.
   */
  private boolean applySingleHandMode(ScreenReaderService service, String value) {
    try {
      boolean result = Settings.Global.putString(service.getContentResolver(), "single_hand_mode", value);
      if (TextUtils.isEmpty(value)) {
        Logger.info("SingleHandMode", "Turn off single hand mode, result: %b", result);
      } else {
        Logger.info("SingleHandMode", "Set single hand mode to: %s, result: %b", value, result);
      }
      return result;
    } catch (SecurityException securityException) {
      Logger.info("SingleHandMode", "Set single hand mode occurred exception: %s", securityException);
      return false;
    }
  }

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    String current = Settings.Global.getString(service.getContentResolver(), "single_hand_mode");
    // TextUtils.isEmpty treats both a missing setting (null) and an empty string as the mode being
    // off.
    if (TextUtils.isEmpty(current)) {
      Logger.debug("SingleHandMode", "Single hand mode is not enabled.");
      final AlertDialog.Builder builder = new AlertDialog.Builder(service, ThemeUtils.getAlertDialogTheme(service));
      builder.setTitle(R.string.set_single_hand_mode_title);
      builder.setItems(R.array.single_hand_mode_titles, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // single_hand_mode_titles and single_hand_mode_values are parallel arrays, so list item
          // i writes values[i]. The result of this write is not announced.
          final String[] values = service.getResources().getStringArray(R.array.single_hand_mode_values);
          applySingleHandMode(service, values[i]);
        }
      });
      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          dialogInterface.dismiss();
        }
      });
      AlertDialog dialog = builder.create();
      // From Oreo on, a dialog owned by the service needs the accessibility overlay window type;
      // older versions use the system error type.
      if (SdkCheck.isAtLeastOreo()) {
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY);
      } else {
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
      }
      dialog.show();
    } else {
      Logger.info("SingleHandMode", "Current single hand mode: %s", current);
      // Example: any non-empty current value leads to writing "", and the disabled hint is spoken
      // only when putString returns true.
      if (applySingleHandMode(service, "")) {
        service.announce(service.getString(R.string.single_hand_mode_disabled_hint),
            2,
            6);
      }
    }

    return null;
  }
}
