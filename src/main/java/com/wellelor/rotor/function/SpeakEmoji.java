/*
 * Toggles the "speak_emoji" preference, announces the new state, and returns the result of
 * RotorFunction.run. A null service, or EmojiSupport.isSupported() returning false, returns null
 * and leaves the preference unchanged.
 */
package com.wellelor.rotor.function;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.settings.PreferenceSettings;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.function.RotorFunction;

import app.screenreader.EmojiSupport;

/**
 * Speak Emoji
 */
public class SpeakEmoji extends RotorFunction {

  @Override
  public Object run(ScreenReaderService service, AccessibilityNodeInfoCompat currentNode) {
    if (service == null) {
      return null;
    }
    if (!EmojiSupport.isSupported()) {
      return null;
    }
    boolean isOpen =
      PreferenceSettings.getBoolean(service, "speak_emoji");
    PreferenceSettings.putBoolean(
      service, "speak_emoji", !isOpen);

    // isOpen is the value from before the write, so false means emoji speaking has just been
    // enabled.
    if (!isOpen) {
      service.announce(service.getString(R.string.speak_emoji_on),
        2, 0);
    } else {
      service.announce(service.getString(R.string.speak_emoji_off),
        2, 0);
    }
    return super.run(service, currentNode);
  }
}
