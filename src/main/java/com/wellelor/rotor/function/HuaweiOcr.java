/*
 * Runs text recognition through AiAbilityCenter.doOcr on an accessibility node and speaks the
 * recognized text if there is any. It uses the node passed in, or the cursor node as a fallback.
 * Only the fallback node is recycled, because this method obtained it; a node passed in is left to
 * the caller.
 */
package com.wellelor.rotor.function;

import android.text.TextUtils;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;

import app.function.RotorFunction;

import tts.Logger;

/**
 * @ Description: HuaweiOcr
 */
public class HuaweiOcr extends RotorFunction {
  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    boolean needRecycled = false;
    if (currentNode == null) {
      // Requires a non-null service that has a cursor controller; a null cursor ends the action
      // without running OCR.
      currentNode = service.getCursorController().getCursor();
      needRecycled = true;
    }
    if (currentNode == null) {
      return null;
    }
    Logger.info("ScreenReaderAI", "Image node: %s", currentNode);
    String result = AiAbilityCenter.getInstance(service).doOcr(currentNode.unwrap());
    Logger.info("ScreenReaderAI", "doOcr result: %s", result);
    if (!TextUtils.isEmpty(result)) {
      service.announce(result, 0,
          260);
    }
    // Recycle errors are swallowed so they cannot interrupt an action that has otherwise finished.
    if (needRecycled) {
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
