/*
 * Asks the service to show the actions for the current node as an async rotor action; it returns
 * null and skips the call when the service is null.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * Node Menu
 */
public class NodeMenu extends RotorFunction {

  @Override
  public boolean isAsync() {
    return true;
  }

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }
    service.showNodeActions();
    return null;
  }
}
