/*
 * For a non-null service, toggles the "list_mode_in_fullscreen" preference, announces the new
 * state from string resources, and returns what RotorFunction.run returns.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.settings.PreferenceSettings;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * @ Description: ListModeInFullScreen
 */
public class ListModeInFullScreen extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }
    boolean isOpen = PreferenceSettings.getBoolean(service,
      "list_mode_in_fullscreen");
    PreferenceSettings.putBoolean(service,
      "list_mode_in_fullscreen", !isOpen);

    // Example: a stored false is written as true and the open message is announced; a stored true
    // is written as false and the close message is announced.
    if (!isOpen) {
      service.announce(service.getString(R.string.open_list_mode_in_fullscreen),
          2, 0);
    } else {
      service.announce(service.getString(R.string.close_list_mode_in_fullscreen),
          2, 0);
    }
    return super.run(service, currentNode);
  }
}
