/*
 * Speaks typed text through the compositor's speaker, based on each text-change or selection event
 * of an edit field. Between events, onTextEvent keeps the last text and the last cursor position.
 * These let it tell a one-character cursor move apart from the cursor that follows typing. Both
 * are updated even when nothing is spoken, so the next event is compared with the real previous
 * state.
 */
package com.wellelor.accessibility.compositor;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader.VoiceActionMonitor;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import cursor.CursorController;
import cursor.FocusCursor;
import cursor.SpeechEventQueue;
import tts.EventHandler;
import util.InputHistory;

/**
 * Echoes what the user types as the keyboard-echo setting says: 1 each character typed or deleted,
 * 2 each word when it is finished, 0 nothing. A cursor moved by one character says that character.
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
    /**
     * The text of the previous event and the cursor it left; -1 means no cursor is known yet, so
     * no cursor move can match it.
     */
    private String lastText;
    private int lastCursor = -1;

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
        // Only the first entry of the event text is used; an empty list counts as no text.
        CharSequence text = event.getText().isEmpty() ? null : event.getText().get(0);
        String previous = lastText;
        // The baseline is refreshed before the early return, so an event with echo off or a hidden
        // password still becomes the next event's previous text.
        lastText = text == null ? null : text.toString();
        if (keyboardEcho == 0 || text == null || (event.isPassword() && !globalVariables.isSpeakPasswords())) {
            return;
        }
        // In a selection event this is the selection start; in a text change it is where the
        // change begins.
        int from = event.getFromIndex();
        CharSequence echo = null;
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
            // Selection the reader set itself, or the cursor following typed text, is not echoed.
            if (!globalVariables.checkAndClearFlag(10) && text.toString().equals(previous) && from == event.getToIndex()
                    && Math.abs(from - lastCursor) == 1) {
                // Math.min picks the character the cursor crossed: moving right from 3 to 4 and
                // moving left from 4 to 3 both read the character at index 3.
                echo = character(text.charAt(Math.min(from, lastCursor)));
            }
            // The cursor is recorded even when the move is not echoed, so the next one-step move
            // is measured from here.
            lastCursor = from;
        } else if (event.getRemovedCount() > 0 && event.getAddedCount() == 0 && event.getBeforeText() != null) {
            // The removed text is cut from the text before the change; removing 2 characters from
            // index 5 takes before-text indices 5 and 6.
            CharSequence removed = event.getBeforeText().subSequence(from, from + event.getRemovedCount());
            // Deletions are spoken only in per-character mode; word mode stays silent but still
            // moves the cursor.
            if (keyboardEcho == 1) {
                echo = context.getString(R.string.template_text_removed, removed.length() == 1
                        ? character(removed.charAt(0)) : removed);
            }
            lastCursor = from;
        } else if (event.getAddedCount() > 0) {
            int end = from + event.getAddedCount();
            CharSequence added = text.subSequence(from, end);
            // A word is finished when the last added character is neither a letter nor a digit,
            // such as a space or punctuation.
            boolean wordEnd = !Character.isLetterOrDigit(added.charAt(added.length() - 1));
            if (keyboardEcho == 1) {
                echo = added.length() == 1 ? character(added.charAt(0)) : added;
            } else if (wordEnd && end > 1) {
                int start = end - 1;
                // Walks back over letters and digits from the character before the separator; in
                // "hi there " with the space added at 8, end is 9 and start moves from 8 down to
                // 3, so "there" is spoken.
                while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) {
                    start--;
                }
                echo = text.subSequence(start, end - 1);
            }
            // After typing, the cursor sits at end, so the selection event that follows has a
            // distance of 0, not 1, and is not echoed.
            lastCursor = end;
        }
        // TextUtils.isEmpty covers both null and an empty word, such as two separators in a row.
        if (!TextUtils.isEmpty(echo)) {
            compositor.getSpeaker().speak(echo, 0, 0, null, callback);
        }
    }

    /** A capital letter says so; a symbol says its name. */
    private CharSequence character(char ch) {
        if (Character.isUpperCase(ch)) {
            return context.getString(R.string.template_capital_letter, Character.toString(ch));
        }
        // Symbol names come from the rotor controller only when the context is the running
        // service, looked up by the user's locale; otherwise the character is spoken as it is.
        CharSequence name = !(context instanceof ScreenReaderService) ? null : ((ScreenReaderService) context)
                .getRotorController().getSymbolDescription(compositor.getUserLocale().toString(), String.valueOf(ch));
        return name != null ? name : String.valueOf(ch);
    }
}
