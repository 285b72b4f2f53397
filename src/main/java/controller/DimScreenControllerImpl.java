/*
 * Keeps a black overlay window under two flags: enabled, set by enableDimming and disableDimming,
 * and suspended, set by resume and suspend. The overlay is shown only from enableDimming or
 * resume, and each time only when enabled is true and suspended is false. Either disableDimming or
 * suspend hides it at once. Before each show, the window size is rebuilt from the display's real
 * metrics, and every orientation change pushes freshly built layout params to the overlay.
 */
package controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import app.accessibility.OrientationMonitor;
import overlay.SimpleOverlay;

/**
 * Screen guard as a full-screen black overlay window; it is laid out again when the orientation
 * changes. The overlay shows only while dimming is enabled and the service runs (resume to
 * suspend).
 */
public class DimScreenControllerImpl implements DimScreenController, OrientationMonitor.OrientationListener {
    private final WindowManager windowManager;
    private final SimpleOverlay overlay;
    private boolean enabled;
    /**
     * Starts true, so enableDimming alone shows nothing until the service first calls resume.
     */
    private boolean suspended = true;

    public DimScreenControllerImpl(Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View black = new View(context);
        black.setBackgroundColor(Color.BLACK);
        // Keeps the black view and its descendants out of what accessibility services see.
        black.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        overlay = new SimpleOverlay(context);
        overlay.setContent(black);
    }

    @Override
    public boolean isDimmingEnabled() {
        return enabled;
    }

    @Override
    public void enableDimming() {
        enabled = true;
        if (!suspended) {
            show();
        }
    }

    @Override
    public void disableDimming() {
        enabled = false;
        // Hides whatever the suspended state is; because enabled stays false, a later resume does
        // not show the overlay again.
        overlay.hide();
    }

    @Override
    public void resume() {
        suspended = false;
        if (enabled) {
            show();
        }
    }

    @Override
    public void suspend() {
        suspended = true;
        overlay.hide();
    }

    @Override
    public void shutdown() {
        // Shutdown only clears enabled and hides the overlay; the overlay object is kept.
        disableDimming();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Runs on every rotation, even while the overlay is hidden, so width and height swap to
        // fit the new orientation.
        overlay.updateLayoutParams(createParams());
    }

    private void show() {
        // Params are rebuilt before showing because the display may have rotated while the overlay
        // was hidden.
        overlay.updateLayoutParams(createParams());
        overlay.show();
    }

    /** Covers the whole display in its current orientation, bars included; touches pass through. */
    private WindowManager.LayoutParams createParams() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics give the whole display in its current rotation, e.g. 1080 by 2340 in
        // portrait and 2340 by 1080 after turning to landscape.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new WindowManager.LayoutParams(metrics.widthPixels, metrics.heightPixels,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.OPAQUE);
    }
}
