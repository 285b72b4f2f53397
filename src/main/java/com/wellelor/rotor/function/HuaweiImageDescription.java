/*
 * Asks AiAbilityCenter for a caption of an accessibility node and speaks the caption when it is
 * non-empty. It uses the node passed in, or the cursor node when none is passed. Only a node
 * fetched here is recycled afterwards, because the caller keeps ownership of a node it passes in.
 * The action is async and returns null.
 */
package com.wellelor.rotor.function;

import android.text.TextUtils;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;

import app.function.RotorFunction;

import tts.Logger;

/**
 * @ Description: HuaweiImageDescription
 */
public class HuaweiImageDescription extends RotorFunction {
  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    boolean needRecycled = false;
    if (currentNode == null) {
      // On this path the service and its cursor controller must be non-null; a null cursor ends
      // the action at the next check.
      currentNode = service.getCursorController().getCursor();
      needRecycled = true;
    }
    if (currentNode == null) {
      return null;
    }
    Logger.info("ScreenReaderAI", "Image node: %s", currentNode);
    String result = AiAbilityCenter.getInstance(service).getImageCaption(currentNode.unwrap());
    Logger.info("ScreenReaderAI", "getImageCaption result: %s", result);
    if (!TextUtils.isEmpty(result)) {
      service.announce(result, 0,
          260);
    }
    if (needRecycled) {
      // Any error while recycling is ignored so the action still finishes.
      try {
        currentNode.recycle();
      } catch (Exception ignored) {
      }
    }

    return null;
  }

  @Override
  public boolean isAsync() {
    return true;
  }
}
