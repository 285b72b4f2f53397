/*
 * Opens RotorActivity in a new task from the service context and returns the result of
 * RotorFunction.run. A null service returns null without starting anything.
 */
package com.wellelor.rotor.function;

import android.content.Intent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader.activity.RotorActivity;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * @ Description: RotorSetting
 */
public class RotorSetting extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }
    Intent intent = new Intent();
    intent.setClass(service, RotorActivity.class);
    // A service has no activity task, so the new-task flag is required to start the activity from
    // it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    service.startActivity(intent);

    return super.run(service, currentNode);
  }
}
