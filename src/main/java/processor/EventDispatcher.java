package processor;

import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader.RingerModeAndScreenMonitor;
import com.wellelor.screenreader.VoiceActionMonitor;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.EventTextUtil;

/**
 * Hands each accessibility event to the handlers whose event mask holds its type, in the order
 * they were added. Handlers may be added or removed while an event is handed on.
 */
public class EventDispatcher {
    private final ScreenReaderService service;
    private final List<AccessibilityEventHandler> handlers = new CopyOnWriteArrayList<>();
    private boolean eventFilterEnabled;
    private boolean selfRefreshFocus;
    private VoiceActionMonitor voiceActionMonitor;
    private RingerModeAndScreenMonitor screenMonitor;

    public EventDispatcher(ScreenReaderService service) {
        this.service = service;
    }

    /** Adds a handler once; adding it again keeps its place. */
    public void addEventHandler(AccessibilityEventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeEventHandler(AccessibilityEventHandler handler) {
        handlers.remove(handler);
    }

    public void dispatchEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // PENDING(#10): event filter, self-refresh focus, voice-action and screen-state gates.
        for (AccessibilityEventHandler handler : handlers) {
            if (EventTextUtil.matchesEventMask(event, handler.getEventMask())) {
                handler.onAccessibilityEvent(event, callback);
            }
        }
    }

    public void setEventFilterEnabled(boolean enabled) {
        eventFilterEnabled = enabled;
    }

    public void setSelfRefreshFocus(boolean selfRefreshFocus) {
        this.selfRefreshFocus = selfRefreshFocus;
    }

    public void setVoiceActionMonitor(VoiceActionMonitor voiceActionMonitor) {
        this.voiceActionMonitor = voiceActionMonitor;
    }

    public void setRingerModeAndScreenMonitor(RingerModeAndScreenMonitor screenMonitor) {
        this.screenMonitor = screenMonitor;
    }
}
