package com.wellelor.accessibility.compositor;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader.VoiceActionMonitor;

import cursor.CursorController;
import cursor.FocusCursor;
import cursor.SpeechEventQueue;
import tts.EventHandler;
import util.InputHistory;

/**
 * Echoes what the user types: characters, words, both or nothing, as the keyboard-echo setting
 * says.
 */
public class KeyboardEchoController {
    private final Compositor compositor;
    private final Context context;
    private final FocusCursor focusCursor;
    private final CursorController cursorController;
    private final SpeechEventQueue inputModeTracker;
    private final InputHistory inputHistory;
    private final GlobalVariables globalVariables;
    private VoiceActionMonitor voiceActionMonitor;
    private int keyboardEcho;

    public KeyboardEchoController(Compositor compositor, Context context, FocusCursor focusCursor,
            CursorController cursorController, SpeechEventQueue inputModeTracker, InputHistory inputHistory,
            GlobalVariables globalVariables) {
        this.compositor = compositor;
        this.context = context;
        this.focusCursor = focusCursor;
        this.cursorController = cursorController;
        this.inputModeTracker = inputModeTracker;
        this.inputHistory = inputHistory;
        this.globalVariables = globalVariables;
    }

    public void setVoiceActionMonitor(VoiceActionMonitor voiceActionMonitor) {
        this.voiceActionMonitor = voiceActionMonitor;
    }

    /** The keyboard-echo setting's value. */
    public void setKeyboardEcho(int keyboardEcho) {
        this.keyboardEcho = keyboardEcho;
    }

    /** Echoes a text-change or selection event of an edit field. */
    public void onTextEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // PENDING(#10)
    }
}
