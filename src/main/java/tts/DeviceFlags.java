package tts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Device kinds and features the screens and gestures adapt to.
 */
public final class DeviceFlags {

    private DeviceFlags() {
    }

    public static boolean isWatch(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    /** Devices whose gesture defaults and focus refresh differ (watches). */
    public static boolean isSpecialDevice(Context context) {
        return isWatch(context);
    }

    /** Watches keep their own theme: the app doesn't switch it by day and night. */
    public static boolean isThemeOverrideDisabled(Context context) {
        return isWatch(context);
    }

    public static boolean isDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Multi-finger gestures and two-finger pass-through (service flags 0x1000 and 0x2000). */
    public static boolean supportsMultiFingerGestures() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
