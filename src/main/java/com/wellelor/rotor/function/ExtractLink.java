/*
 * Asks the service to show its links menu and returns null; when the service is null it returns
 * null without making the call.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * Extract Link
 */
public class ExtractLink extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }
    service.showLinksMenu();
    return null;
  }
}
