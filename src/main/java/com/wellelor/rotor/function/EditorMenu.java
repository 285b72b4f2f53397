/*
 * Hands control to the service's edit-node handling as an async rotor action; it returns null and
 * makes no call when the service is null.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * Editor menu
 */
public class EditorMenu extends RotorFunction {
  @Override
  public boolean isAsync() {
    return true;
  }

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }
    service.handleEditNodeAction();
    return null;
  }
}
