/*
 * When speech settings exist, sets a recent flag, puts the speech controller into repeat mode and
 * replays from those settings. It then returns the base RotorFunction.run result.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;
import accessibility.focus.RecentFlags;

/**
 * Repeat last utternace
 */
public class RepeatLastUtterance extends RotorFunction {

  @Override
  public boolean isAsync() {
    return true;
  }

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    // The service must be non-null; without speech settings nothing is replayed.
    if (service.getSpeechSettings() != null) {
      RecentFlags.getInstance().setFlag(16);
      service.getSpeechController().setRepeatMode(true);
      service.getSpeechController().repeatFromSettings(service.getSpeechSettings());
    }
    return super.run(service, currentNode);
  }
}
