package tts;

/**
 * Raw resources read by id outside the app's own package.
 */
public final class RawResourceIds {
    /** Key material of the event file (see BaoyiKeys); read as bytes, never decoded here. */
    public static final int eventFileKey = R.raw.event_file_key;

    private RawResourceIds() {
    }
}
