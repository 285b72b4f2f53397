/*
 * Turns touch exploration over the bottom navigation bar into actions. Hovering onto a node whose
 * window is a system window docked at the screen bottom, exactly the bar's height, schedules a
 * long press 1.5 s later. If the touch ends before then, the focused node is clicked. Hover-enter
 * and touch-end events are copied and handled 100 ms later through NavigationBarHandler, which
 * calls back into checkNavigationBarEvent and handleGestureEnd. longPressDispatched and
 * hasHoverEnteredNavBar carry state from the hover check to the end of the gesture.
 */
package accessibility.focus;

import android.graphics.Rect;
import android.os.Message;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityWindowInfoCompat;

import com.wellelor.lib.utils.ScreenUtils;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.Logger;
import tts.MessageHandler;
import tts.NodeActions;

/**
 * 导航栏处理器。<br/>
 * 悬停在导航栏上时安排长按，触摸结束时若未长按则执行点击。
 */
public class NavigationBarProcessor implements AccessibilityEventHandler {

    private ScreenReaderService service;
    private NavigationBarHandler detectHandler;
    private int screenHeight;
    /**
     * Zero means no bar is shown; onAccessibilityEvent ignores events until it reads a nonzero
     * height.
     */
    private int navigationBarHeight;
    private boolean longPressDispatched = false;  // 是否长按，避免点击事件被覆盖
    private boolean hasHoverEnteredNavBar = false;  // Hover 进入下端的导航栏区域

    public NavigationBarProcessor(ScreenReaderService service) {
        this.service = service;
        // Both heights are read here. The screen height is read again on each check, and a zero
        // bar height is read again on later events.
        screenHeight = ScreenUtils.getScreenRealHeight(service);
        navigationBarHeight = ScreenUtils.getNavigationBarHeight(service);
        Logger.info("NavigationBarProcessor", "Screen height: %d, Navigation bar height: %d.", screenHeight, navigationBarHeight);

        detectHandler = new NavigationBarHandler(this);
    }

    /**
     * 检查悬停进入的节点是否在导航栏上，是则安排长按
     */
    private void checkNavigationBarEvent(AccessibilityEvent event) {
        if (event == null) return;

        // Each new hover cancels the long press scheduled by the previous hover and clears the
        // dispatched flag, so only the node under the latest hover can be long-pressed.
        detectHandler.cancelLongPress();
        longPressDispatched = false;

        // The cursor node is read when the delayed message runs, not when the hover arrived. It is
        // recycled below on both outcomes.
        AccessibilityNodeInfoCompat node = service.getCursorController().getCursor();
        if (isNavigationBar(event, node)) {
            detectHandler.scheduleLongPress();
            hasHoverEnteredNavBar = true;
        } else {
            hasHoverEnteredNavBar = false;
        }
        if (node != null) {
            try {
                node.recycle();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 触发长按屏事件
     */
    private void triggerLongPressAction() {
        // This flag tells handleGestureEnd that the long press already acted, so no click follows.
        service.longPressFocusedNode();
        longPressDispatched = true;
    }

    /**
     * 判断节点所在窗口是否为底部导航栏
     */
    private boolean isNavigationBar(AccessibilityEvent event, AccessibilityNodeInfoCompat node) {
        // Only a null text list fails this check; an empty list passes.
        if (event == null || event.getText() == null || node == null) {
            Logger.debug("NavigationBarProcessor",
                    "isNavigationBar(), false, empty text or node.");
            return false;
        }

        try {
            AccessibilityWindowInfoCompat window = node.getWindow();
            if (window == null) {
                Logger.debug("NavigationBarProcessor",
                        "isNavigationBar(), false, empty window info.");
                return false;
            }
            if (window.getType() != AccessibilityWindowInfoCompat.TYPE_SYSTEM) {
                window.recycle();
                Logger.debug("NavigationBarProcessor",
                        "isNavigationBar(), false, event is not from system window.");
                return false;
            }

            Rect bounds = new Rect();
            window.getBoundsInScreen(bounds);
            // The screen height is re-read on every check so that a changed height is used. A
            // window matches only if its bottom equals the screen height and its top is exactly
            // one bar height above. Example: screen 2340 and bar 126 require top 2214 and bottom
            // 2340.
            screenHeight = ScreenUtils.getScreenRealHeight(service);
            if (bounds.bottom == screenHeight
                    && bounds.top == (screenHeight - navigationBarHeight)) {
                window.recycle();
                Logger.debug("NavigationBarProcessor",
                        "isNavigationBar(), true.");
                return true;
            } else {
                window.recycle();
                Logger.debug("NavigationBarProcessor",
                        "isNavigationBar(), false, position does not match.");
                return false;
            }
        } catch (Exception e) {
            Logger.debug("NavigationBarProcessor",
                    "isNavigationBar(), false, exception found.");
            return false;
        }
    }

    /**
     * 在触屏事件结束后，若未被长按则执行点击
     */
    private void handleGestureEnd(AccessibilityEvent event) {
        // Cancelling first means a touch that ends within about 1.5 s of the hover check takes the
        // click path below, not the long press.
        detectHandler.cancelLongPress();
        Logger.info("NavigationBarProcessor", "handleGestureEndEvent(), mLongPressDispatched: %b, mHasHoveEnterNaviBar: %b.",
                longPressDispatched, hasHoverEnteredNavBar);
        if (!longPressDispatched && hasHoverEnteredNavBar) {
            // 此处需要判断是否执行点击事件
            AccessibilityNodeInfoCompat node = service.getCursorController().getCursor();
            // The cursor is checked again because it is read at gesture end, and it may differ
            // from the node that was hovered.
            if (isNavigationBar(event, node)) {
                if (node != null) {
                    try {
                        NodeActions.performAction(node, AccessibilityNodeInfoCompat.ACTION_CLICK, null);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (node != null) {
                try {
                    node.recycle();
                } catch (Exception ignored) {
                }
            }
            longPressDispatched = false;
        }
        // Cleared after every gesture end, so another hover onto the bar is needed before a later
        // touch end can click.
        hasHoverEnteredNavBar = false;
    }

    /**
     * {@link AccessibilityEventHandler#onAccessibilityEvent}
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        if (event == null) return;

        // A zero height read at construction is retried on each event, so the processor starts
        // working once the bar appears.
        if (navigationBarHeight == 0) {
            navigationBarHeight = ScreenUtils.getNavigationBarHeight(service);
            if (navigationBarHeight == 0) {
                Logger.debug("NavigationBarProcessor", "Navigation bar is not display.");
                return;
            }
        }

        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                // Handled through a 100 ms delayed message rather than at once; the check then
                // reads the cursor at that later time.
                detectHandler.scheduleNavBarCheck(event);
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                detectHandler.scheduleGestureEnd(event);
                break;
            default: // do nothing
        }
    }

    /**
     * 需要监听的事件列表
     */
    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_VIEW_HOVER_ENTER | AccessibilityEvent.TYPE_TOUCH_INTERACTION_END;
    }

    private static class NavigationBarHandler extends MessageHandler<NavigationBarProcessor> {

        private static final int MSG_LONG_PRESS_EVENT = 1001;
        private static final int MSG_CHECK_NAVIGATION = 1002;
        private static final int MSG_GESTURE_END = 1003;

        /**
         * One slot shared by the check and gesture-end messages. A later schedule replaces the
         * copy before an earlier message runs, so that message sees the newer event.
         */
        private AccessibilityEvent pendingEvent;

        public NavigationBarHandler(NavigationBarProcessor owner) {
            super(owner);
        }

        @Override
        protected void handleMessage(Message msg, NavigationBarProcessor owner) {
            Logger.info("NavigationBarProcessor", "Handle navigation bar detect message: %d", msg.what);
            switch (msg.what) {
                case MSG_LONG_PRESS_EVENT:
                    getOwner().triggerLongPressAction();
                    break;
                case MSG_CHECK_NAVIGATION:
                    getOwner().checkNavigationBarEvent(pendingEvent);
                    break;
                case MSG_GESTURE_END:
                    getOwner().handleGestureEnd(pendingEvent);
                    break;
                default:
            }
        }

        /**
         * 执行长按的动作
         */
        public void scheduleLongPress() {
            cancelLongPress();
            // The long press fires 1500 ms after the hover check unless a new hover or a gesture
            // end cancels it.
            sendEmptyMessageDelayed(MSG_LONG_PRESS_EVENT, 1500);
        }

        /**
         * 若存在长按的操作，则取消之
         */
        public void cancelLongPress() {
            removeMessages(MSG_LONG_PRESS_EVENT);
        }

        public void scheduleNavBarCheck(AccessibilityEvent event) {
            removeMessages(MSG_CHECK_NAVIGATION);
            pendingEvent = AccessibilityEvent.obtain(event);
            sendEmptyMessageDelayed(MSG_CHECK_NAVIGATION, 100);
        }

        public void scheduleGestureEnd(AccessibilityEvent event) {
            removeMessages(MSG_GESTURE_END);
            pendingEvent = AccessibilityEvent.obtain(event);
            sendEmptyMessageDelayed(MSG_GESTURE_END, 100);
        }

    }
}
