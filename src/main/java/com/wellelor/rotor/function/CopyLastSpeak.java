/*
 * Copies the text the screen reader spoke most recently to the system clipboard, then speaks a
 * confirmation that includes that text.
 */
package com.wellelor.rotor.function;

import android.content.ClipData;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

/**
 * @ Description: CopyLastSpeak
 */
public class CopyLastSpeak extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    // Nothing is copied or spoken when the speech settings are missing or the last spoken text is
    // null or empty, and the result is null in every case.
    if (service.getSpeechSettings() != null) {
      CharSequence text = service.getSpeechSettings().getLastSpokenText();
      if (!TextUtils.isEmpty(text)) {
        android.content.ClipboardManager clip = (android.content.ClipboardManager)
            service.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, and the template string places the copied text into the
        // spoken confirmation.
        clip.setPrimaryClip(ClipData.newPlainText(null, text));
        service.announce(service.getString(R.string.template_text_copied, text),
                2, 0);
      }
    }

    return null;
  }
}
