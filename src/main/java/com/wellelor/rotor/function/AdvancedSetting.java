/*
 * Opens ScreenReaderSettingsActivity from the accessibility service as an async rotor action, and
 * returns null whether or not the screen was started.
 */
package com.wellelor.rotor.function;

import android.content.Intent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader.activity.ScreenReaderSettingsActivity;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * @ Description: AdvancedSetting
 */
public class AdvancedSetting extends RotorFunction {
  @Override
  public boolean isAsync() {
    return true;
  }

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }
    Intent intent = new Intent();
    intent.setClass(service, ScreenReaderSettingsActivity.class);
    // A service context has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed for
    // Android to start the activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    service.startActivity(intent);
    return null;
  }
}
