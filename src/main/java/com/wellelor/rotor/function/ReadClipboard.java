/*
 * Speaks the clipboard text, or a clipboard-empty message when the clipboard holds no text, using
 * the text-only android.text.ClipboardManager. The action is async and returns null, and the
 * service must be non-null.
 */
package com.wellelor.rotor.function;

import android.content.Context;
import android.text.ClipboardManager;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * @ Description: ReadClipboard
 */
public class ReadClipboard extends RotorFunction {
  @Override
  public boolean isAsync() {
    return true;
  }

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    ClipboardManager clipboard =
        (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
    // The empty check and the read are separate steps, so each message is spoken only when its own
    // condition holds.
    if(!clipboard.hasText()){
      service.announce(service.getString(R.string.clip_board_empty),
              1, 0);
    }
    if (clipboard.getText() != null) {
      service.announce(clipboard.getText().toString(), 1, 0);
    }

    return null;
  }
}
