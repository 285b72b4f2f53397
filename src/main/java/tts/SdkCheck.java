/*
 * Each feature question compares Build.VERSION.SDK_INT with a platform version code through one
 * helper. Several methods share a threshold under different names, so they always agree, and
 * nothing is cached between calls.
 */
package tts;

import android.os.Build;

/**
 * Platform-level checks: which accessibility features this Android version has.
 */
public final class SdkCheck {

    private SdkCheck() {
    }

    /**
     * The comparison is inclusive, so the named release itself counts as supported.
     */
    private static boolean atLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isMarshmallowOrLater() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastN() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isAtLeastOreo() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isOreoOrLater() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isAtLeastR() {
        return atLeast(Build.VERSION_CODES.R);
    }

    /** Window lists and window ids of nodes (Lollipop on). */
    public static boolean isSupported() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean supportsWindowInfo() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean supportsInteractiveWindows() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /** Before Nougat, without gesture dispatch and magnification control. */
    public static boolean isLegacy() {
        // The exact negation of isAtLeastN and supportsMagnification, so exactly one side holds on
        // any device.
        return !atLeast(Build.VERSION_CODES.N);
    }

    public static boolean supportsMagnification() {
        return atLeast(Build.VERSION_CODES.N);
    }

    /** Focus events that carry the focused node reliably (Oreo on). */
    public static boolean isModernFocusSupported() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean supportsAccessibilityVolume() {
        return atLeast(Build.VERSION_CODES.O);
    }

    /**
     * One step above LOLLIPOP: a device on LOLLIPOP itself has window info and interactive windows
     * but not the overlay.
     */
    public static boolean supportsAccessibilityOverlay() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static boolean isAccessibilityOverlaySupported() {
        return supportsAccessibilityOverlay();
    }

    /**
     * Q is the highest threshold in this class.
     */
    public static boolean supportsInteractiveTimeout() {
        return atLeast(Build.VERSION_CODES.Q);
    }
}
