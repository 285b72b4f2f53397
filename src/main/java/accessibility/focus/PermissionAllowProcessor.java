/*
 * When accessibility focus lands on the package installer's permission allow button while dimming
 * is enabled, this places a TouchExploreOverlay over the button's screen bounds and keeps the
 * node. When the overlay reports an explore action, the node is clicked. A window change or
 * cleared focus drops the node and hides the overlay. While a node is held, each delivered event,
 * including touch start and end, is forwarded to the overlay. updateAutoAllow adds or removes this
 * handler on the service.
 */
package accessibility.focus;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityEventCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.accessibility.TouchExploreOverlay;
import controller.DimScreenController;
import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.NodeActions;
import tts.SdkCheck;

/**
 * 应用权限允许确认按钮的辅助触屏处理器。<br/>
 */
public class PermissionAllowProcessor implements AccessibilityEventHandler, TouchExploreOverlay.ExploreCallback {
    /**
     * Evaluated once when the class loads; if false, updateAutoAllow never registers the handler.
     */
    private static final boolean autoAllowEnabled = SdkCheck.isSupported() && !SdkCheck.isLegacy();
    private final TouchExploreOverlay permissionAllower;
    private AccessibilityNodeInfoCompat pendingNode = null;  // pending node to be auto allowed
    private DimScreenController settings;
    /**
     * Tracks registration so that addHandler and removeHandler are called only when the state
     * changes.
     */
    private boolean autoAllowActive = false;

    public PermissionAllowProcessor(ScreenReaderService service) {
        settings = service.getDimScreenController();
        permissionAllower = new TouchExploreOverlay(service, this);
    }

    /**
     * 释放资源
     */
    private void clearPendingNode() {
        // hide is called even when no node is held.
        permissionAllower.hide();

        if (pendingNode != null) {
            pendingNode.recycle();
            pendingNode = null;
        }
    }

    /**
     * Callback when perform action requested.
     *
     * @param callback The callback to get result.
     */
    @Override
    public void onExploreAction(EventHandler.Callback callback) {
        // The click is performed once, then the node is released. Further explore actions do
        // nothing until focus returns to the button.
        if (pendingNode != null) {
            NodeActions.performAction(pendingNode,
                    AccessibilityNodeInfoCompat.ACTION_CLICK, callback);
            pendingNode.recycle();
            pendingNode = null;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                // Any earlier node is released first, so at most one node is held at a time.
                clearPendingNode();
                AccessibilityNodeInfoCompat source = AccessibilityEventCompat.asRecord(event).getSource();
                // We only care about the allow button
                if (source != null) {
                    if ("com.android.packageinstaller:id/permission_allow_button".equals(source.getViewIdResourceName()) &&
                            settings.isDimmingEnabled()) {
                        Rect bounds = new Rect();
                        source.getBoundsInScreen(bounds);
                        permissionAllower.updateBounds(bounds);

                        // The node is kept without recycling; clearPendingNode or onExploreAction
                        // recycles it later.
                        pendingNode = source;
                    } else {
                        source.recycle();
                    }
                }
                break;
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                clearPendingNode();
                break;
            default:  // do nothing
        }
        // Forward events if needed
        if (pendingNode != null) {
            permissionAllower.onAccessibilityEvent(event, callback);
        }
    }

    /**
     * 根据触摸浏览状态注册或移除本处理器
     */
    public void updateAutoAllow(ScreenReaderService service) {
        boolean shouldEnable = autoAllowEnabled &&
                TouchExploreOverlay.isExploreByTouchEnabled(service);

        // Removal also releases any held node. When shouldEnable is unchanged, neither branch
        // runs.
        if (autoAllowActive && !shouldEnable) {
            service.removeHandler(this);
            clearPendingNode();
            autoAllowActive = false;
        } else if (!autoAllowActive && shouldEnable) {
            service.addHandler(this);
            autoAllowActive = true;
        }
    }

    /**
     * @return The event type flags this event handler concerns.
     */
    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED |
                AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED |
                AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED |
                AccessibilityEvent.TYPE_TOUCH_INTERACTION_START |
                AccessibilityEvent.TYPE_TOUCH_INTERACTION_END;
    }
}
