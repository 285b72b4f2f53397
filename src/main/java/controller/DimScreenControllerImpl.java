package controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import app.accessibility.OrientationMonitor;

/**
 * Screen guard as a full-screen black overlay window; it is laid out again when the orientation
 * changes. The overlay shows only while dimming is enabled and the service runs (resume to
 * suspend).
 */
public class DimScreenControllerImpl implements DimScreenController, OrientationMonitor.OrientationListener {
    private final Context context;
    private final WindowManager windowManager;
    private View overlay;
    private boolean enabled;
    private boolean suspended = true;

    public DimScreenControllerImpl(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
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
        hide();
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
        hide();
    }

    @Override
    public void shutdown() {
        disableDimming();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (overlay != null) {
            windowManager.updateViewLayout(overlay, createParams());
        }
    }

    private void show() {
        if (overlay != null) {
            return;
        }
        overlay = new View(context);
        overlay.setBackgroundColor(Color.BLACK);
        overlay.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        windowManager.addView(overlay, createParams());
    }

    private void hide() {
        if (overlay != null) {
            windowManager.removeViewImmediate(overlay);
            overlay = null;
        }
    }

    /** Covers the whole display in its current orientation, bars included; touches pass through. */
    private WindowManager.LayoutParams createParams() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new WindowManager.LayoutParams(metrics.widthPixels, metrics.heightPixels,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.OPAQUE);
    }
}
