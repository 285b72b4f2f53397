package a2;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The text-to-speech engine the TTS service speaks through while the screen reader is off: a text
 * that is one symbol is read by the symbol's name, on a given audio stream. Text handed on before
 * the engine is ready waits for it.
 */
public class SpeechEngine {
    private final Context context;
    private final TextToSpeech tts;
    private final Map<String, String> symbols = new HashMap<>();
    private final List<Bundle> waiting = new ArrayList<>();
    private boolean ready;
    private int mode;
    private int nextId;

    public SpeechEngine(Context context) {
        this.context = context;
        tts = new TextToSpeech(context, status -> {
            ready = status == TextToSpeech.SUCCESS;
            for (Bundle request : new ArrayList<>(waiting)) {
                speak(request.getString("text"), request.getInt("stream"), 1);
            }
            waiting.clear();
        });
    }

    /** Loads the symbols and their spoken names (two string-array resources of equal length). */
    public void loadSymbols(int symbolArrayId, int readableArrayId) {
        String[] keys = context.getResources().getStringArray(symbolArrayId);
        String[] names = context.getResources().getStringArray(readableArrayId);
        for (int i = 0; i < Math.min(keys.length, names.length); i++) {
            symbols.put(keys[i], names[i]);
        }
    }

    /** Speaks the text on the stream; queueMode 0 flushes, 1 queues. */
    public void speak(String text, int stream, int queueMode) {
        if (!ready) {
            if (queueMode == 0) {
                waiting.clear();
            }
            Bundle request = new Bundle();
            request.putString("text", text);
            request.putInt("stream", stream);
            waiting.add(request);
            return;
        }
        String name = symbols.get(text.trim());
        Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, stream);
        tts.speak(name != null ? name : text, queueMode == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD,
                params, "byhd_" + nextId++);
    }

    public void stop() {
        waiting.clear();
        if (ready) {
            tts.stop();
        }
    }

    /** The audio mode the service last saw the phone in (2: a call rang). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void shutdown() {
        waiting.clear();
        tts.shutdown();
    }
}
