package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;
import accessibility.focus.RecentFlags;

/**
 * Reading from next node
 */
public class ReadingFromNextNode extends RotorFunction {

  @Override
  public boolean isAsync() {
    return true;
  }

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {

    // Sets the same recent flag as ReadFullScreen before reading from the cursor. There is no null
    // check on service.
    RecentFlags.getInstance().setFlag(16);
    service.readFromCursor();

    return null;
  }
}
