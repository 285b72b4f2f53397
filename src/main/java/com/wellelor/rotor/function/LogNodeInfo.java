/*
 * Prints the node tree under a node with AccessibilityNodeUtils.printNodeTree, then speaks a fixed
 * completion message. When no node is passed it falls back to the cursor node, and it recycles
 * only that fallback node.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.settings.AccessibilityNodeUtils;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * @ Description: LogNodeInfo
 */
public class LogNodeInfo extends RotorFunction {
  @Override
  public boolean isAsync() {
    return true;
  }

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    boolean needRecycled = false;
    if (currentNode == null) {
      // This path needs a non-null service and cursor controller; a null cursor ends the action
      // before anything is printed.
      currentNode = service.getCursorController().getCursor();
      needRecycled = true;
    }
    if (currentNode == null) {
      return null;
    }
    AccessibilityNodeUtils.printNodeTree(currentNode.unwrap());
    service.announce("Print node info finished.", 2, 0);
    if (needRecycled) {
      try {
        currentNode.recycle();
      } catch (Exception ignored) {
      }
    }

    return null;
  }
}
