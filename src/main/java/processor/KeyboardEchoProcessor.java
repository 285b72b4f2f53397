/*
 * A dispatcher handler whose mask admits only text-change and text-selection-change events; each
 * event passes straight to the echo controller with the dispatcher's callback, with no filtering
 * here.
 */
package processor;

import android.view.accessibility.AccessibilityEvent;

import com.wellelor.accessibility.compositor.KeyboardEchoController;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import tts.AccessibilityEventHandler;
import tts.EventHandler;

/**
 * Hands text-change and selection events of edit fields to the keyboard echo.
 */
public class KeyboardEchoProcessor implements AccessibilityEventHandler {
    private final KeyboardEchoController echoController;
    private final ScreenReaderService service;

    public KeyboardEchoProcessor(KeyboardEchoController echoController, ScreenReaderService service) {
        this.echoController = echoController;
        this.service = service;
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED | AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // Whether and what to speak is left to the controller; this handler keeps no state between
        // events.
        echoController.onTextEvent(event, callback);
    }
}
