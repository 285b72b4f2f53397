/*
 * Chooses the spoken label for a shortcut: the screen-guard entry reads as enable or disable
 * depending on whether dimming is on, every other class keeps its default label, and a null
 * service or class also yields the default.
 */
package app.rotor;

import android.text.TextUtils;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

public class ShortcutLabels {

  public static String getLabel(ScreenReaderService context, String clazz, String defaultLabel) {
    if (context == null || clazz == null) {
      return defaultLabel;
    }
    if (TextUtils.equals("ScreenGuard", clazz)) {
      if (context.getDimScreenController() != null && context.getDimScreenController().isDimmingEnabled()) {
        return context.getString(R.string.shortcut_disable_screen_guard);
      }
      return context.getString(R.string.shortcut_enable_screen_guard);
    }
    return defaultLabel;
  }
}
