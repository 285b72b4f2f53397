package cursor;

import android.view.KeyEvent;

import tts.EventHandler;
import util.KeyHandler;

/**
 * Tracks how the user drives the screen reader: by touch (0) or by keyboard (1); -1 before any
 * input. Key events set keyboard mode and pass on.
 */
public class SpeechEventQueue implements KeyHandler {
    private int inputMode = -1;

    public void post(int mode) {
        inputMode = mode;
    }

    public int getInputMode() {
        return inputMode;
    }

    public void clear() {
        inputMode = -1;
    }

    @Override
    public boolean processWhenServiceSuspended() {
        return false;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event, EventHandler.Callback callback) {
        inputMode = 1;
        return false;
    }
}
