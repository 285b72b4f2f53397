package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;
import cursor.CursorGranularity;

/**
 * @ Description: DefaultRead
 */
public class DefaultRead extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null || service.getCursorController() == null) {
      return null;
    }
    // Switches the cursor back to CursorGranularity.DEFAULT. A missing service or cursor controller makes
    // this a no-op.
    service.getCursorController().setFocusMode(CursorGranularity.DEFAULT, true, null);

    return super.run(service, currentNode);
  }
}
