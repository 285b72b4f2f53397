/*
 * Calls the service's disableTouchExploration and returns the result of RotorFunction.run; the
 * service must not be null.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * Pause Touch Exploration
 */
public class PauseTouchExploration extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    service.disableTouchExploration();

    return super.run(service, currentNode);
  }
}
