/*
 * Toggles the boolean "audio_focus" preference, announces the new state, and returns the result of
 * the base RotorFunction.run.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.settings.PreferenceSettings;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * Focus Sound
 */
public class FocusSound extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }
    boolean isOpen =
        PreferenceSettings.getBoolean(service, "audio_focus");
    PreferenceSettings.putBoolean(
        service, "audio_focus", !isOpen);

    // isOpen holds the value from before the toggle, so false means the setting has just been
    // turned on and the open message is spoken.
    if (!isOpen) {
      service.announce(service.getString(R.string.open_fouse_sound),
              2, 0);
    } else {
      service.announce(service.getString(R.string.close_fouse_sound),
              2, 0);
    }
    return super.run(service, currentNode);
  }
}
