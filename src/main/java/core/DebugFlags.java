package core;

/**
 * Build-time switches of the service.
 */
public final class DebugFlags {
    /** Whether the service logs through tts.Logger from its start. */
    public static final boolean LOGGING = false;

    private DebugFlags() {
    }
}
