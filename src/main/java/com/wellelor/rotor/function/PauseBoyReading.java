/*
 * Suspends the screen reader through suspendWithNotification, passing null, then speaks the
 * suspend message and returns the base RotorFunction.run result. The service must be non-null.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * @ Description: PauseBoyReading
 */
public class PauseBoyReading extends RotorFunction {
  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    service.suspendWithNotification(null);
    service.announce(service.getString(R.string.shortcut_suspend_boyreading),
        2, 0);
    return super.run(service, currentNode);
  }
}
