/*
 * Toggles the service's dimmed screen and returns the base RotorFunction.run result; the service
 * must be non-null.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * Screen guard
 */
public class ScreenGuard extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {

    service.toggleDimScreen();

    return super.run(service, currentNode);
  }
}
