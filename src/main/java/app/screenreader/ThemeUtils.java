/*
 * Picks light or dark themes from the current UI night mode, unless a device flag disables theme
 * overriding.
 */
package app.screenreader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.wellelor.lib.utils.StatusBarUtil;
import com.wellelor.screenreader_huawei.R;

import tts.DeviceFlags;

public class ThemeUtils {
  /**
   * Returns the app's dialog style only in day mode with overriding allowed; every other case
   * returns 4.
   */
  public static int getAlertDialogTheme(Context context) {
    // 0x30 masks the night mode bits, 16 means night mode is off
    if (!DeviceFlags.isThemeOverrideDisabled(context) && (context.getResources().getConfiguration().uiMode & 0x30) == 16) {
      return R.style.MyAlertDialogStyle;
    }
    return 4;
  }



  /**
   * Does nothing for a null activity or null resources, or when overriding is disabled. Day mode
   * gets the light theme, plus a white status bar if requested; any other night setting gets the
   * dark theme. Android applies setTheme only before the activity inflates its content.
   */
  public static void applyTheme(Activity activity, boolean changeStatusBarColor) {
    if (activity == null)
      return;
    Resources resources = activity.getResources();
    if (resources == null)
      return;
    if(!DeviceFlags.isThemeOverrideDisabled(activity)){
      if ((resources.getConfiguration().uiMode & 0x30) == 16) {
        activity.setTheme(R.style.AppTheme);
        if(changeStatusBarColor){
          StatusBarUtil.setWindowStatusBarColor(activity, R.color.white,true);
        }
      } else {
        activity.setTheme(R.style.AppThemeDark);
      }
    }

  }

}
