/*
 * Runs a type-to-search mode. While it is active, unmodified key presses build a query in
 * TextSearchController. Arrow keys step between matches, or move the cursor controller when no
 * matches are pending. Enter either finishes and activates the current node or cancels.
 * startSearch saves the focused node in cursorHolder, and cancelSearch restores accessibility
 * focus to it or clears focus. A hint is spoken after 5 seconds without action and reads out the
 * query and the current selection. Window state changes cancel the search. Content changes restart
 * it when matches are pending.
 */
package app.accessibility;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.screenreader.TextSearchController;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.hotkeys.HotkeyManager;
import speech.Speaker;
import tts.AccessibilityEventHandler;
import tts.AccessibilityFocusFinder;
import tts.EventHandler;
import util.KeyHandler;
import tts.NodeActions;
import util.NodeRef;
import tts.NodeUtils;

public class SearchModeController implements KeyHandler, HotkeyManager.ShortcutListener, AccessibilityEventHandler {

    private final ScreenReaderService service;
    /**
     * Passed to TextSearchController and also used by the hint to read the focused node's text.
     */
    private final com.wellelor.screenreader.labeling.LabelManager labeler;
    private final TextSearchController searchBuffer;
    private final Speaker speaker;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * hint runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Node that held focus when the search started, used by cancelSearch to put focus back.
     */
    private final NodeRef cursorHolder = new NodeRef();
    /**
     * Set by any arrow or shortcut move since the search started. Together with hasPendingNodes,
     * it decides whether Enter finishes or cancels and whether the hint reads the selection.
     */
    private boolean moved;

    @Override
    public boolean processWhenServiceSuspended() {
        return false;
    }

    public SearchModeController(ScreenReaderService service, com.wellelor.screenreader.labeling.LabelManager labeler) {
        this.service = service;
        this.labeler = labeler;

        final TextSearchController.TextProvider textProvider = new TextSearchController.TextProvider() {
            @Override
            public String translate(String text) {
                return service.getString(R.string.search_dialog_label, text);
            }

            @Override
            public float getFontSize() {
                // getDimensionPixelSize returns an int, which is widened to float here.
                return service.getResources().getDimensionPixelSize(R.dimen.search_text_font_size);
            }
        };

        searchBuffer = new TextSearchController(service, labeler, textProvider);

        speaker = service.getSpeechController();
    }

    /**
     * Stops the hint, clears the query and speaks the cancel message, then puts focus back where
     * it was when the search started.
     */
    private void cancelSearch(EventHandler.Callback eventCallback) {
        handler.removeCallbacks(hintRunnable);
        searchBuffer.reset();

        speaker.speak(
                service.getString(R.string.search_mode_cancel), 2, 6, null,
                eventCallback);

        final androidx.core.view.accessibility.AccessibilityNodeInfoCompat node = AccessibilityFocusFinder.getFocusedNode(service, false);
        // With nothing focused, it returns before the saved node is refreshed, so focus is left
        // alone.
        if (node == null) {
            return;
        }

        NodeRef cursor = cursorHolder;
        try {
            // The saved node is refreshed so its focus state is current. If the node no longer
            // exists, the holder becomes null.
            cursor.reset(NodeUtils.refreshNode(
                    cursor.get()));

            // If the saved node still exists and lacks focus, focus is moved back to it. If it is
            // gone, focus is cleared from the node that has it now.
            if (!NodeRef.isNull(cursorHolder)) {
                if (!cursorHolder.get().isAccessibilityFocused()) {
                    NodeActions.performAction(
                            cursorHolder.get(), AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, eventCallback);
                }
            } else {
                NodeActions.performAction(
                        node, AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS,
                        eventCallback);
            }
        } finally {
            // The node from getFocusedNode is recycled in finally, even when an action throws. The
            // saved node is not recycled here.
            node.recycle();
        }
    }

    /**
     * Unlike cancelSearch, focus is left on whatever node the search reached.
     */
    private void finishSearch(EventHandler.Callback eventCallback) {
        handler.removeCallbacks(hintRunnable);
        searchBuffer.reset();

        speaker.speak(
                service.getString(R.string.search_mode_finish), 2, 6, null,
                eventCallback);
    }

    /**
     * Direction -1 moves up, and any other value moves down. Callers ignore the returned result.
     */
    private boolean moveVertical(int direction, EventHandler.Callback eventCallback) {
        final boolean moveResult;
        scheduleHintReset();

        if (searchBuffer.hasPendingNodes()) {
            // With pending matches, the direction goes straight to the match search instead of the
            // cursor controller.
            moveResult = searchBuffer.searchNodes(direction, eventCallback);
        } else {
            if (direction == -1) {
                moveResult = service.getCursorController().moveUp(1, eventCallback);
            } else {
                moveResult = service.getCursorController().moveDown(1, eventCallback);
            }
        }

        // Set even when the move fails, so a later Enter finishes instead of cancelling.
        moved = true;

        return moveResult;
    }

    private boolean moveHorizontal(int direction, EventHandler.Callback eventCallback) {
        final boolean moveResult;
        scheduleHintReset();

        if (searchBuffer.hasPendingNodes()) {
            moveResult = searchBuffer.searchNodes(direction, eventCallback);
        } else {
            if (direction == -1) {
                moveResult = service.getCursorController().movePrevious(
                        false, true, false, 1, eventCallback);
            } else {
                moveResult = service.getCursorController().moveNext(
                        false, true, false, 1, eventCallback);
            }
        }

        moved = true;

        return moveResult;
    }

    /**
     * Restarts the 5-second countdown. Removing first keeps only one hint pending. Example: keys
     * pressed at 0 s and 3 s give one hint, at 8 s.
     */
    private void scheduleHintReset() {
        handler.removeCallbacks(hintRunnable);
        handler.postDelayed(hintRunnable, 5000);
    }

    private void startSearch(EventHandler.Callback eventCallback) {
        final androidx.core.view.accessibility.AccessibilityNodeInfoCompat node = AccessibilityFocusFinder.getFocusedNode(service, true);
        // The focused node, or null, is saved for cancelSearch.
        cursorHolder.reset(node);
        moved = false;

        searchBuffer.activate();

        speaker.speak(
                service.getString(R.string.search_mode_open), 3, 6, null,
                eventCallback);

        handler.postDelayed(hintRunnable, 5000);
    }

    /**
     * Returns whether a search was active, so the caller can treat the key or gesture as used.
     */
    public boolean closeIfActive(EventHandler.Callback eventCallback) {
        if (searchBuffer.isActive()) {
            cancelSearch(eventCallback);
            return true;
        }

        return false;
    }

    void toggleSearch(EventHandler.Callback eventCallback) {
        if (searchBuffer.isActive()) {
            cancelSearch(eventCallback);
        } else {
            startSearch(eventCallback);
        }
    }

    @Override
    public int getEventMask() {
        // Matches the two event types that onAccessibilityEvent handles.
        return AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event, EventHandler.Callback eventCallback) {
        // Only key-down events with no modifiers are taken while active, so key combinations and
        // all key-up events pass through unhandled.
        if ((event.getModifiers() == 0) && searchBuffer.isActive() && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER: {
                    // If nothing moved and no matches are pending, the search is cancelled and
                    // focus goes back. Otherwise it finishes and the current node is activated.
                    if (!moved && !searchBuffer.hasPendingNodes()) {
                        cancelSearch(eventCallback);
                    } else {
                        finishSearch(eventCallback);
                        service.getCursorController().activateCurrent(eventCallback);
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_DEL: {
                    scheduleHintReset();
                    final String oldText = searchBuffer.getTypedText();
                    // Backspace on an empty query closes the search.
                    if (oldText.isEmpty()) {
                        cancelSearch(eventCallback);
                    } else {
                        // This is the last character, the one about to be removed. For "ab" it is
                        // "b", which is then spoken.
                        final String newText = oldText.substring(oldText.length() - 1);
                        searchBuffer.deleteLastChar();

                        speaker.speak(
                                service.getString(R.string.template_text_removed, newText), 3, 6, null,
                                eventCallback);
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    moveHorizontal(-1, eventCallback);
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    moveHorizontal(1, eventCallback);
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    moveVertical(-1, eventCallback);
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    moveVertical(1, eventCallback);
                    return true;
                }
                case KeyEvent.KEYCODE_SPACE: {
                    scheduleHintReset();
                    // When appendText refuses the character, an end sound plays instead of speech.
                    if (searchBuffer.appendText(" ", eventCallback)) {
                        speaker.speak(
                                service.getString(R.string.symbol_space), 3, 6, null,
                                eventCallback);
                    } else {
                        service.getFeedbackController().playAuditory(R.raw.end);
                    }
                    return true;
                }
                default: {
                    // Non-printing keys fall through to return false. For printing keys the
                    // display label is used and spoken in lower case, so a key labelled 'A' is
                    // spoken as "a".
                    if (event.isPrintingKey()) {
                        scheduleHintReset();
                        final String newText = String.valueOf(event.getDisplayLabel());
                        if (searchBuffer.appendText(newText, eventCallback)) {
                            speaker.speak(
                                    newText.toLowerCase(), 3, 6, null,
                                    eventCallback);
                        } else {
                            service.getFeedbackController().playAuditory(R.raw.end);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback eventCallback) {
        if (!searchBuffer.isActive()) {
            return;
        }

        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED: {
                // Any window change ends the search and restores the saved focus.
                cancelSearch(eventCallback);
                break;
            }
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED: {
                if (searchBuffer.hasPendingNodes()) {
                    // Only a search with pending matches is restarted. A plain typed query with no
                    // matches is left as it is.
                    searchBuffer.restartSearch(eventCallback);
                }
            }
        }
    }

    @Override
    public boolean onShortcut(int shortcut, EventHandler.Callback eventCallback) {
        /* If not active - only looks for shortcut to activate search. */
        if (shortcut == 15) {
            // This toggle runs whether or not a search is active, so the same shortcut opens and
            // cancels it.
            toggleSearch(eventCallback);
            return true;
        }

        if (!searchBuffer.isActive()) {
            return false;
        }

        final boolean handled;
        switch (shortcut) {
            // Shortcut 1 moves right and 2 moves left, 3 moves up and 4 moves down, and 5 acts
            // like the Enter key. Any other shortcut is reported unhandled.
            case 1: {
                moveHorizontal(1, eventCallback);
                handled = true;
                break;
            }
            case 2: {
                moveHorizontal(-1, eventCallback);
                handled = true;
                break;
            }
            case 3: {
                moveVertical(-1, eventCallback);
                handled = true;
                break;
            }
            case 4: {
                moveVertical(1, eventCallback);
                handled = true;
                break;
            }
            case 5: {
                if (!moved && !searchBuffer.hasPendingNodes()) {
                    cancelSearch(eventCallback);
                } else {
                    finishSearch(eventCallback);
                    service.getCursorController().activateCurrent(eventCallback);
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        return handled;
    }

    /**
     * Builds a start phrase plus the query spelled character by character with ", " between them.
     * Whitespace is replaced by the space word, so "a b" becomes "a, <space>, b". It then adds the
     * focused node's text or a no-selection phrase.
     */
    private final Runnable hintRunnable = new Runnable() {
        @Override
        public void run() {
            String startStr = service.getString(R.string.search_mode_hint_start) + " ";
            final String searchStrHint;
            final String searchString = searchBuffer.getTypedText();
            if (searchString.isEmpty()) {
                searchStrHint = startStr + service.getString(R.string.search_mode_hint_no_query);
            } else {
                String searchStrParam = "";
                final int searchStrSize = searchString.length();
                for (int pos = 0; pos < searchStrSize; pos++) {
                    Character ch = searchString.charAt(pos);
                    if (Character.isWhitespace(ch)) {
                        searchStrParam += service.getString(R.string.symbol_space);
                    } else {
                        searchStrParam += ch;
                    }
                    searchStrParam += ", ";
                }

                // Cuts the trailing ", ". A non-empty query always added at least one separator.
                searchStrParam = searchStrParam.substring(0, searchStrParam.length() - 2);
                searchStrHint = startStr + service.getString(R.string.search_mode_hint_query, searchStrParam);
            }

            final String startAnnounce = searchStrHint + " ";
            // The empty callback is used because the hint runs from the handler, outside any
            // event.
            final EventHandler.Callback nullCallback = EventHandler.EMPTY_CALLBACK;
            // The selection is read only after a move or while matches are pending. Otherwise the
            // no-selection phrase is used even if a node is focused.
            if (moved || searchBuffer.hasPendingNodes()) {
                final androidx.core.view.accessibility.AccessibilityNodeInfoCompat cursor = AccessibilityFocusFinder.getFocusedNode(service, false);
                CharSequence cursorText = cursor == null ? null : com.wellelor.screenreader.labeling.LabelManager.getNodeText(cursor, labeler);
                // A null focused node and one with empty label text both count as no selection.
                if (cursorText == null || cursorText.length() <= 0) {
                    String hint1 = startAnnounce + service.getString(R.string.search_mode_hint_no_selection);
                    speaker.speak(hint1, 3, 6, null,
                            nullCallback);
                } else {
                    String hint2 = startAnnounce + service.getString(R.string.search_mode_hint_selection, cursorText);
                    speaker.speak(hint2, 3, 6, null, nullCallback);
                }
            } else {
                String hint3 = startAnnounce + service.getString(R.string.search_mode_hint_no_selection);
                speaker.speak(hint3, 3, 6, null, nullCallback);
            }
        }
    };
}
