package processor;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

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
    private static final int SPOKEN_TYPES = AccessibilityEvent.TYPE_ANNOUNCEMENT
            | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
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
        if (!shouldDispatch(event)) {
            return;
        }
        for (AccessibilityEventHandler handler : handlers) {
            if (EventTextUtil.matchesEventMask(event, handler.getEventMask())) {
                handler.onAccessibilityEvent(event, callback);
            }
        }
    }

    /**
     * With the screen off only notifications and announcements pass; those two are dropped while
     * a voice action blocks speech and, with the event filter on, when they have nothing to say.
     * Without self-refresh focus, a content change of the focused node is dropped.
     */
    private boolean shouldDispatch(AccessibilityEvent event) {
        int type = event.getEventType();
        if ((type & SPOKEN_TYPES) == 0) {
            if (screenMonitor != null && !screenMonitor.isScreenOn()) {
                return false;
            }
            if (selfRefreshFocus || type != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                return true;
            }
            AccessibilityNodeInfo source = event.getSource();
            if (source == null) {
                return true;
            }
            boolean focused = source.isAccessibilityFocused();
            source.recycle();
            return !focused;
        }
        if (voiceActionMonitor != null && voiceActionMonitor.isSpeechBlocked()) {
            return false;
        }
        return !eventFilterEnabled || !TextUtils.isEmpty(EventTextUtil.getEventText(event));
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
