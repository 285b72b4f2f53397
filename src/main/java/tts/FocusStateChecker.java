package tts;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

/**
 * What the device lets the screen reader do: televisions are driven by a D-pad (no explore by
 * touch, menus open directly), and watches and televisions are limited devices.
 */
public class FocusStateChecker {
    private final boolean television;
    private final boolean watch;

    private FocusStateChecker(Context context) {
        PackageManager pm = context.getPackageManager();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        television = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                || (uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
        watch = DeviceFlags.isWatch(context);
    }

    public static FocusStateChecker getInstance(Context context) {
        return new FocusStateChecker(context);
    }

    public static FocusStateChecker forService(Context service) {
        return new FocusStateChecker(service);
    }

    public boolean isTelevision() {
        return television;
    }

    public boolean isLimitedDevice() {
        return television || watch;
    }

    /** Focus moves by the D-pad only: no explore by touch, and menus open directly. */
    public boolean isActive() {
        return television;
    }

    /** D-pad keys of a television are remapped to the screen reader's navigation keys. */
    public boolean shouldRemapKeys() {
        return television;
    }

    /** Televisions draw focus changes slower after a window change. */
    public boolean isFocusStateDelayed() {
        return television;
    }

    /** A limited device has no way back from a stored suspension, so it starts active. */
    public boolean ignoreSuspendedState() {
        return isLimitedDevice();
    }

    /** The accessibility stream has its own volume (Oreo on), so speech volume isn't set here. */
    public static boolean isAccessibilityVolumeSeparate(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** The secure speak-password setting exists. */
    public static boolean isSecureSettingsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSpeakPasswordAvailable() {
        return isSecureSettingsSupported();
    }
}
