package accessibility;

/**
 * Switches for optional features.
 */
public final class FeatureFlags {
    /**
     * Lets repeated taps on the About screen's version label turn log mode on and off.
     */
    public static boolean logSwitchEnabled = true;
}
