/*
 * Prints all of the service's accessibility windows with AccessibilityNodeUtils.printWindows,
 * recycles each window object, and then announces a fixed completion message.
 */
package com.wellelor.rotor.function;

import android.view.accessibility.AccessibilityWindowInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.settings.AccessibilityNodeUtils;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

import java.util.List;

/**
 * @ Description: LogRootInfo
 */
public class LogRootInfo extends RotorFunction {
  @Override
  public boolean isAsync() {
    return true;
  }

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    List<AccessibilityWindowInfo> windows = service.getWindows();
    // A null window list returns early, with nothing printed and no announcement.
    if (windows == null) {
      return null;
    }
    AccessibilityNodeUtils.printWindows(windows);
    // Recycling comes after printing so that printWindows never reads recycled windows. A failure
    // on one window is ignored so the remaining windows are still recycled.
    for (AccessibilityWindowInfo window : windows) {
      try {
        window.recycle();
      } catch (Exception ignored) {
      }
    }
    service.announce("Print node tree finished.", 2, 0);

    return null;
  }
}
