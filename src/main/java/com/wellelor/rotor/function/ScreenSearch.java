/*
 * Calls the service's showTutorial as an async rotor action and returns null; the service must be
 * non-null.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * Screen Search
 */
public class ScreenSearch extends RotorFunction {

  @Override
  public boolean isAsync() {
    return true;
  }

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {

    service.showTutorial();
    return null;
  }

}
