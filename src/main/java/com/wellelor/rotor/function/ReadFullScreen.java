package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;
import accessibility.focus.RecentFlags;

/**
 * Read full screen
 */
public class ReadFullScreen extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null || service.getCursorController() == null
        || service.getFullScreenReadController() == null) {
      return null;
    }
    // Needs both the cursor and full-screen read controllers. The recent flag is set before
    // reading starts.
    RecentFlags.getInstance().setFlag(16);
    service.readFromTop();

    return null;
  }

  @Override
  public boolean isAsync() {
    return true;
  }
}
