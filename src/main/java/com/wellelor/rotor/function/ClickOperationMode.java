/*
 * Flips the stored "single_tap" preference, speaks the matching on or off message, and then
 * returns whatever the base RotorFunction.run returns.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.settings.PreferenceSettings;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * @ Description: ClickOperationMode
 */
public class ClickOperationMode extends RotorFunction {
  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    // The service is used here without a null check, so callers must pass a non-null service.
    boolean isOpen =
        PreferenceSettings.getBoolean(service, "single_tap");
    // Example: a stored true is written as false and the off message is spoken; a stored false is
    // written as true and the on message is spoken.
    if (isOpen) {
      PreferenceSettings.putBoolean(
          service, "single_tap", false);
      service.announce(service.getString(R.string.rotor_single_tap_mode_off),
          2, 0);
    } else{
        PreferenceSettings.putBoolean(
                service, "single_tap", true);
        service.announce(service.getString(R.string.rotor_single_tap_mode_on),
                2, 0);
    }

    return super.run(service, currentNode);
  }
}
