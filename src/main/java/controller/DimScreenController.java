package controller;

/**
 * Dims the screen with a black overlay while the screen reader runs (screen guard).
 */
public interface DimScreenController {
    boolean isDimmingEnabled();

    void enableDimming();

    void disableDimming();

    /** Shows the overlay again when dimming is enabled (the service resumed). */
    void resume();

    /** Hides the overlay while the service is suspended. */
    void suspend();

    void shutdown();
}
