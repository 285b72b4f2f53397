/*
 * Calls the service's handleCurrentFocus as an async rotor action and returns null; it does
 * nothing when the service is null.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * Label Adaption
 */
public class LabelAdaption extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }
    service.handleCurrentFocus();
    return null;
  }

  @Override
  public boolean isAsync() {
    return true;

  }
}
