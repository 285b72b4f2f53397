package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.settings.PreferenceSettings;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * @ Description: CloseSound
 */
public class CloseSound extends RotorFunction {
  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null || service.getFeedbackController() == null) {
      return null;
    }
    // Inverts the live sound setting and saves the same value under "gesture_sound", so the
    // controller and the stored preference stay in step.
    boolean isOpen = service.getFeedbackController().isAuditoryEnabled();
    service.getFeedbackController().setAuditoryEnabled(!isOpen);
    PreferenceSettings.putBoolean(
        service, "gesture_sound",
        !isOpen);
    if (!isOpen) {
      service.announce(service.getString(R.string.open_sound), 2,
          0);
    } else {
      service.announce(service.getString(R.string.close_sound),
          2, 0);
    }

    return null;
  }
}
