/*
 * Screens each accessibility event before it reaches the compositor. Window-state changes from the
 * in-call UI package (com.android.incallui) are dropped. When the service reports AI support,
 * announcements from one named package are also dropped if their Bundle data carries a non-empty
 * "UtteranceId" string. Every other non-null event goes to compositor.dispatch with the caller's
 * callback.
 */
package accessibility.focus;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.wellelor.accessibility.compositor.Compositor;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import tts.AccessibilityEventHandler;
import tts.EventHandler;

 // 事件过滤类
public class EventFilter implements AccessibilityEventHandler{

    private Compositor compositor; // 事件组合器

    private ScreenReaderService service;

    public EventFilter(Compositor compositor, ScreenReaderService service) {
        this.compositor = compositor;
        this.service = service;
    }

    // 此处对event进行过滤处理
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        if (event == null) {
            return;
        }
        // The event type decides which rule applies. An announcement on a device without AI
        // support meets neither rule and is dispatched.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (TextUtils.equals(event.getPackageName(), "com.android.incallui")) {
                return;
            }
        } else if (service.isDeviceSupportAi() && event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
            if (TextUtils.equals(event.getPackageName(), "com.huawei.accessibilitylook")) {
                Parcelable parcelableData = event.getParcelableData();
                if (parcelableData != null && parcelableData instanceof Bundle) {
                    if (!TextUtils.isEmpty(((Bundle) parcelableData).getString("UtteranceId"))) {
                        return;
                    }
                }
            }
        }
        // 将事件发送给特定类型的处理类
        compositor.dispatch(event, callback);
    }

    /**
     * Asks for every event type, so all the filtering happens in onAccessibilityEvent.
     */
    @Override
    public int getEventMask() {
        // 返回全部事件
        return AccessibilityEvent.TYPES_ALL_MASK;
    }
}
