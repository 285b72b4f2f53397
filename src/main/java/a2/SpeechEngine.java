package a2;

import android.content.Context;

/**
 * The text-to-speech engine the TTS service speaks through while the screen reader is off: text
 * with symbols read by their names, on a given audio stream.
 */
public class SpeechEngine {
    private final Context context;
    private int mode;

    public SpeechEngine(Context context) {
        this.context = context;
    }

    /** Loads the symbols and their spoken names (two string-array resources of equal length). */
    public void loadSymbols(int symbolArrayId, int readableArrayId) {
        // PENDING(#10)
    }

    /** Speaks the text on the stream; queueMode 0 flushes, 1 queues. */
    public void speak(String text, int stream, int queueMode) {
        // PENDING(#10)
    }

    public void stop() {
        // PENDING(#10)
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void shutdown() {
        // PENDING(#10)
    }
}
