/*
 * Tracks the accessibility-focused node and drives a touch-explore overlay while explore-by-touch
 * is on. updateListener adds this handler to the service or removes it as that setting changes.
 * Accessibility-focus events store the event source when its role is 4, and scroll events hide the
 * overlay. Touch start and end, handled only when the SDK lacks modern focus support, refresh the
 * stored node and forward the event to the overlay. Input-focus events place the text cursor at
 * the end of the stored node's text, and onExploreAction clicks and input-focuses that node.
 */
package accessibility.focus;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityEventCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityRecordCompat;
import androidx.core.view.accessibility.AccessibilityWindowInfoCompat;

import app.accessibility.TouchExploreOverlay;

import com.wellelor.accessibility.compositor.GlobalVariables;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import speech.Speaker;
import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.NodeActions;
import tts.NodeRoles;
import tts.NodeUtils;
import tts.SdkCheck;

// 焦点事件处理类
public class FocusEventProcessor implements AccessibilityEventHandler, TouchExploreOverlay.ExploreCallback {

    private final TouchExploreOverlay windowTracker; // 辅助功能窗口焦点追踪类
    private final Speaker speaker;
    private final Context context;
    /**
     * Computed once when the class loads. It is true when SdkCheck reports no modern focus
     * support, and only then are touch start and end handled.
     */
    private final static boolean useLegacyFocus = !SdkCheck.isModernFocusSupported();
    /**
     * Holds either null or a node whose role is 4.
     */
    private AccessibilityNodeInfoCompat focusedNode = null; // 接收到的焦点事件中的节点
    /**
     * Records whether this handler is currently added to the service, so updateListener adds or
     * removes it only when the setting actually changes.
     */
    private boolean registered = false;
    private Handler handler = new Handler();
    private final GlobalVariables globals;

    public FocusEventProcessor(ScreenReaderService service, GlobalVariables globals) {
        this.context = service;
        this.speaker = service.getSpeechController();
        this.windowTracker = new TouchExploreOverlay(service, this);
        this.globals = globals;
    }

    /** 更新焦点节点 */
    private void updateFocusNode(AccessibilityRecordCompat record) {
        // 回收旧节点
        if (focusedNode != null) {
            // The old node is released before the new source is examined. If the source is null or
            // has another role, focusedNode ends up null.
            focusedNode.recycle();
            focusedNode = null;
        }

        AccessibilityNodeInfoCompat source = record.getSource();
        if (source == null) {
            return;
        }

        // 仅保留指定角色的节点
        int role = NodeRoles.getRole(source);
        if (role == 4) {
            focusedNode = source;
        } else {
            source.recycle();
        }
    }

    /** 处理触摸交互结束事件 */
    private void handleContentChange(AccessibilityEvent event, EventHandler.Callback callback) {
        // When refreshNode returns null, the event is not forwarded to the overlay.
        AccessibilityNodeInfoCompat node = NodeUtils.refreshNode(focusedNode);
        if (node != null) {
            node.recycle();
            windowTracker.onAccessibilityEvent(event, callback);
        }

        // The busy check runs whatever the refresh result, so a busy overlay always gets an
        // explore scheduled at touch end.
        if (windowTracker.isBusy()) {
            windowTracker.scheduleExplore();
        }
    }

    // 处理触摸交互开始事件
    private void handleSelectionChange(AccessibilityEvent event, final EventHandler.Callback callback) {
        AccessibilityNodeInfoCompat node = NodeUtils.refreshNode(focusedNode);
        // 若刷新成功
        if (node != null) {
            boolean explorable = false;
            if (SdkCheck.supportsWindowInfo()) {
                AccessibilityWindowInfoCompat window = node.getWindow();

                // With window info available, the node's window must also be non-null and
                // focused. Without it, only the two node checks apply.
                if (node.isVisibleToUser() && node.isFocused() &&
                    window != null && window.isFocused()) {
                    explorable = true;
                }
            } else {
                if (node.isVisibleToUser() && node.isFocused()) {
                    explorable = true;
                }
            }

            if (explorable) {
                // Only an explorable node reports its bounds, with a delay. A node that fails the
                // checks still has the event forwarded.
                Rect bounds = new Rect();
                node.getBoundsInScreen(bounds);
                // report accessibility node bounds
                windowTracker.updateBoundsDelayed(bounds);
            }

            node.recycle();
            windowTracker.onAccessibilityEvent(event, callback);
        }
    }

    private void clearFocus() {
        // Runs when explore-by-touch is turned off. It drops all pending work on this handler,
        // clears the stored node reference and hides the overlay.
        handler.removeCallbacksAndMessages(null);
        focusedNode = null;
        windowTracker.hide();
    }

    /** 将光标移动到指令节点文本的尾部 */
    private void moveCursorToEnd(AccessibilityRecordCompat record, EventHandler.Callback callback) {
        AccessibilityNodeInfoCompat source = record.getSource();
        if (source != null) {
            // The cursor moves only when the input-focused source equals the stored
            // accessibility-focused node. A null focusedNode never matches.
            if (!source.equals(focusedNode)) {
                source.recycle();
                return;
            }

            if (!TextUtils.isEmpty(source.getText())) {
                int len = source.getText().length();
                Bundle b = new Bundle();
                // Start and end both equal the text length, which gives an empty selection after
                // the last character. For example, text "abc" gives start 3 and end 3.
                b.putInt(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_SELECTION_START_INT, len);
                b.putInt(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_SELECTION_END_INT, len);
                globals.setFlag(9);
                globals.setFlag(10);
                NodeActions.performActionWithArgs(source,
                        AccessibilityNodeInfoCompat.ACTION_SET_SELECTION, b, callback);
            }
            source.recycle();
        }
    }

    /**
     * Acts only when a node is stored and the overlay is busy. The click is issued before the
     * input-focus action, and both use the same callback.
     */
    @Override
    public void onExploreAction(EventHandler.Callback callback) {
        // focused node是通过辅助功能事件取得的
        if (focusedNode == null || !windowTracker.isBusy())
            return;
        // 点击
        NodeActions.performAction(focusedNode,
                AccessibilityNodeInfoCompat.ACTION_CLICK,
                callback);
        // 设置输入焦点
        NodeActions.performAction(focusedNode,
                AccessibilityNodeInfoCompat.ACTION_FOCUS,
                callback);
    }

    /** 根据触摸浏览是否开启注册或移除处理器 */
    public void updateListener(ScreenReaderService service) {
        // Repeated calls with an unchanged setting do nothing, because the registered flag already
        // matches.
        boolean enabled = TouchExploreOverlay.isExploreByTouchEnabled(service);
        // no longer enabled, remove
        if (registered && !enabled) {
            service.removeHandler(this);
            clearFocus();
            registered = false;
        }
        // not yet enabled, add
        else if (!registered && enabled) {
            service.addHandler(this);
            registered = true;
        }
    }

    /***
     * 分析辅助功能事件
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        int eventType = event.getEventType();

        switch (eventType) {
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                windowTracker.hide();
                updateFocusNode(AccessibilityEventCompat.asRecord(event));
                break;
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                windowTracker.hide();
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                // Touch start goes to handleSelectionChange and touch end to handleContentChange,
                // and both run only on the legacy-focus path.
                if (useLegacyFocus) {
                    handleSelectionChange(event, callback);
                }
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                if (useLegacyFocus) {
                    handleContentChange(event, callback);
                }
                break;
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                moveCursorToEnd(AccessibilityEventCompat.asRecord(event), callback);
                break;
        }
    }

    @Override
    public int getEventMask() {
        // The mask lists exactly the five types that the switch handles.
        int mask = AccessibilityEvent.TYPE_VIEW_FOCUSED |
                AccessibilityEvent.TYPE_VIEW_SCROLLED |
                AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED |
                AccessibilityEvent.TYPE_TOUCH_INTERACTION_START |
                AccessibilityEvent.TYPE_TOUCH_INTERACTION_END;

        return mask;
    }
}
