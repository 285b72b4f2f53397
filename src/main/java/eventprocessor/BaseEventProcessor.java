/*
 * Abstract base for accessibility event processors: each subclass keeps the screen reader service
 * given to its constructor and returns true from processEvent when it consumed the event.
 */
package eventprocessor;

import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import tts.EventHandler;

public abstract class BaseEventProcessor {
    protected BaseEventProcessor(ScreenReaderService accessibility_service) {
        this.service = accessibility_service;
    }

    public abstract boolean processEvent(final AccessibilityEvent accessibilityEvent, final String string, final EventHandler.Callback focusCallback);

    protected ScreenReaderService service;
}
