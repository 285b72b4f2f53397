package controller;

import android.content.Context;

import app.accessibility.OrientationMonitor;

/**
 * Screen guard as a full-screen black overlay window; it is laid out again when the orientation
 * changes.
 */
public class DimScreenControllerImpl implements DimScreenController, OrientationMonitor.OrientationListener {
    private final Context context;
    private boolean enabled;

    public DimScreenControllerImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean isDimmingEnabled() {
        return enabled;
    }

    @Override
    public void enableDimming() {
        enabled = true; // PENDING(#12): show the overlay
    }

    @Override
    public void disableDimming() {
        enabled = false; // PENDING(#12): remove the overlay
    }

    @Override
    public void resume() {
        // PENDING(#12)
    }

    @Override
    public void suspend() {
        // PENDING(#12)
    }

    @Override
    public void shutdown() {
        // PENDING(#12)
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // PENDING(#12)
    }
}
