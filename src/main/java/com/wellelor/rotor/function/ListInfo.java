/*
 * Flips the "speak_list_info" preference, speaks whether list information is now on or off, and
 * returns the base RotorFunction.run result. A null service returns null and leaves the preference
 * unchanged.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.settings.PreferenceSettings;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * @ Description: ListInfo
 */
public class ListInfo extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }

    boolean isOpen =
        PreferenceSettings.getBoolean(service, "speak_list_info");
    PreferenceSettings.putBoolean(
        service, "speak_list_info",
        !isOpen);

    // The branch tests the old value: an old value of false means the setting is now true, so the
    // open message is spoken.
    if (!isOpen) {
      service.announce(service.getString(R.string.open_list_speak),
          2, 0);
    } else {
      service.announce(service.getString(R.string.close_list_speak),
          2, 0);
    }
    return super.run(service, currentNode);
  }
}
