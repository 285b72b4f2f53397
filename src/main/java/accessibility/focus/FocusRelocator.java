/*
 * Restores accessibility focus after window changes. Each accessibility-focus event submits the
 * cursor node to SearchEngine if it still holds accessibility focus. Each window-state change or
 * onWindowsChanged call schedules trackFocus 550 ms later, and at most one such request is ever
 * queued. trackFocus picks a root and stops if something already has accessibility focus;
 * otherwise it looks up a saved node by window id and title. It then tries to focus that node
 * directly, then a matching node under the root, and finally falls back to jumpToTop.
 */
package accessibility.focus;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityWindowInfoCompat;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.List;

import search.SearchEngine;
import search.SearchRequest;
import search.SearchResult;
import window.WindowNodes;
import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.Logger;
import tts.MessageHandler;
import tts.NodeActions;
import tts.NodeUtils;

/** 无障碍焦点重定位类 */
public class FocusRelocator implements AccessibilityEventHandler {
    private ScreenReaderService service;
    private FocusRelocationHandler delayedHandler; // 事件处理类

    public FocusRelocator(ScreenReaderService service) {
        this.service = service;
        this.delayedHandler = new FocusRelocationHandler(this);
    }

    // 事件处理类
    private static class FocusRelocationHandler extends MessageHandler<FocusRelocator> {
        private static final int MESSAGE_FOCUS_TRACK = 0x01; // 焦点追踪消息

        public FocusRelocationHandler(FocusRelocator owner) {
            super(owner);
        }

        @Override
        protected void handleMessage(Message msg, FocusRelocator owner) {
            // Only the focus-track message is acted on; other message codes are ignored.
            if (msg.what == MESSAGE_FOCUS_TRACK) {
                owner.trackFocus();
            }
        }

        public void scheduleRelocation() {
            // Removing any queued message first coalesces bursts. Several window changes within
            // 550 ms lead to a single trackFocus call, 550 ms after the last one.
            removeMessages(MESSAGE_FOCUS_TRACK);

            sendEmptyMessageDelayed(MESSAGE_FOCUS_TRACK, 550);
        }
    }

    /***
     * 重定位焦点节点
     * @param parentNode 找到该父节点，便可能找到存放该组件的列表等
     * @param savedNode 焦点节点的前状态节点
     * @return 重定位是否成功
     */
    private boolean relocateSavedNode(AccessibilityNodeInfoCompat parentNode,
                                      AccessibilityNodeInfoCompat savedNode){
        // If either argument is null, the method returns false without touching any node.
        if(parentNode == null){
            return false;
        }
        if(savedNode == null){
            return false;
        }
        AccessibilityNodeInfoCompat node = null;

        // The first strategy is used when savedNode.getViewIdResourceName() is non-empty. The getParent() children are scanned
        // only when getViewIdResourceName() is empty and getParent() is non-null.
        if (!TextUtils.isEmpty(savedNode.getViewIdResourceName())) { // 通过资源id寻找节点
            // The resource-id search runs under parentNode, which trackFocus passes as its root.
            // Each match must also pass isSameNode.
            List<AccessibilityNodeInfoCompat> nodes =  parentNode.findAccessibilityNodeInfosByViewId(savedNode.getViewIdResourceName()); // 查找View
            for (AccessibilityNodeInfoCompat n: nodes){
                // 比较节点属性
                if(!isSameNode(n, savedNode)) {
                    continue;
                }
                // The first candidate that accepts accessibility focus ends the search. A
                // candidate that refuses it lets the loop try the next one.
                boolean result = NodeActions.performAction(n, AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS, null);
                Logger.info("ProcessorFocusTrack", "Find node by resource id and relocate saved node result: %b", result);
                if(result){
                    NodeUtils.recycleNodes(nodes);
                    return true;
                }
            }
            NodeUtils.recycleNodes(nodes);
        } else if((node = savedNode.getParent())!= null){ // 无资源ID时逐个比较父节点的子节点
            // When refresh() fails, no children are compared and the method returns false.
            if(node.refresh()){ // 刷新savedNode的父节点
                Logger.debug("ProcessorFocusTrack", "Parent refresh succeed");
                // A null child fails isSameNode and takes the skip branch.
                for(int index = 0; index < node.getChildCount() ; index++){
                    AccessibilityNodeInfoCompat child = node.getChild(index);
                    // 比较节点属性
                    if(!isSameNode(child, savedNode)) {
                        NodeUtils.recycleNode(child);
                        continue;
                    }
                    boolean result = NodeActions.performAction(child,
                            AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS, null);
                    Logger.info("ProcessorFocusTrack", "Find node by traversal parent and relocate saved node result: %b", result);
                    if(result){
                        NodeUtils.recycleNode(child, node);
                        return true;
                    }
                    child.recycle();
                }
            }else{
                Logger.debug("ProcessorFocusTrack", "Parent refresh failed");
            }
            // The parent is released whether or not refresh succeeded. A matching child that
            // refused focus was already recycled inside the loop.
            NodeUtils.recycleNode(node);
        }
        return false;
    }

    // 焦点追踪
    private void trackFocus(){
        // 获得活动窗口根节点
        AccessibilityNodeInfoCompat root =  findActiveWindowNode();
        if(root == null){
            return;
        }

        // Without window info the root cannot be checked for the system type, so tracking stops.
        AccessibilityWindowInfoCompat window = root.getWindow();
        if(window == null){
            NodeUtils.recycleNode(root);
            return;
        }

        // 系统窗口时改用活动窗口的根节点
        if(window.getType() == AccessibilityWindowInfo.TYPE_SYSTEM){
            // For a system-type window, the service's active-window root replaces the chosen root
            // when it is available; otherwise the original root is kept.
            AccessibilityNodeInfo sdk = service.getRootInActiveWindow();
            if(sdk!= null){ // 使用活动窗口的根节点定位节点
                NodeUtils.recycleNode(root);
                root = AccessibilityNodeInfoCompat.wrap(sdk);
            }
        }

        // 找到焦点节点
        AccessibilityNodeInfoCompat focusedNode = root.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY);
        // If any node under the root already holds accessibility focus, that focus is left alone.
        if(focusedNode != null){ // 已存在焦点节点，不用执行重定位
            window.recycle();
            NodeUtils.recycleNode(root, focusedNode);
            Logger.debug("ProcessorFocusTrack", "Already has focused node.");
            return;
        }
        // The title is read before the window is recycled, because it is a lookup key for the
        // saved node along with the window id.
        CharSequence windowTitle = window.getTitle();
        window.recycle();
        // 获得窗口前状态节点
        SearchResult result = SearchEngine.getInstance().search(root.getWindowId(), windowTitle);
        if(result != null){
            // 前状态节点
            AccessibilityNodeInfoCompat savedNode = result.getNode();
            boolean bFocused = false;
            if(savedNode != null){
                // 有焦点追踪（重定位）
                service.getGlobalVariables().setFocusTrackTriggeredEvent(true);
                // The saved node is tried directly first. Only if that fails is a matching node
                // searched for under the root.
                bFocused = NodeActions.performAction(savedNode,
                        AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS, null);
                Logger.info("ProcessorFocusTrack", "performAction: %b, saveNode: %s", bFocused, savedNode);
                if(!bFocused){
                    // 在根节点下查找与前状态节点相同的节点
                    try {
                        // Exceptions from the relocation search are logged and treated as failure,
                        // so jumpToTop still runs.
                        bFocused = relocateSavedNode(root, savedNode);
                    } catch(Exception e){
                        Logger.info("ProcessorFocusTrack", "Relocate saved node occurs exception: %s", e);
                    }
                }
                savedNode.recycle();
            }
            // 若重定位失败，定位无障碍焦点到根目录位置
            if(!bFocused){
                jumpToTop(root);
            }
        } else { // 无前状态节点时定位无障碍焦点到根目录
            jumpToTop(root);
        }
        // root is released last, after jumpToTop has used it.
        NodeUtils.recycleNode(root);
    }

    /** 找到当前的窗口 */
    private AccessibilityNodeInfoCompat findActiveWindowNode() { // 找到焦点所在的窗口根节点
        // Chooses between the service's active-window root and WindowNodes.getRootNode. The active
        // root wins if it has no window, or if the other root or its window is missing. When both
        // windows have the same type, the higher layer wins and ties go to WindowNodes' root; for
        // example, layers 3 and 2 give the active root, and 2 and 3 give the other. With different
        // types, the active root is used.
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        if (root == null) {
            return null;
        }
        AccessibilityWindowInfo window = root.getWindow();
        if (window == null) {
            return AccessibilityNodeInfoCompat.wrap(root);
        }

        // 获取当前窗口根节点框架
        AccessibilityNodeInfoCompat rootNodeCompat = WindowNodes.getRootNode(service);
        if(rootNodeCompat == null){ // 获取失败
            window.recycle();
            return AccessibilityNodeInfoCompat.wrap(root);
        }

        AccessibilityWindowInfoCompat windowCompat = rootNodeCompat.getWindow();
        if (windowCompat == null) { // 获取当前节点所属窗口失败
            window.recycle();
            NodeUtils.recycleNode(rootNodeCompat);
            return AccessibilityNodeInfoCompat.wrap(root);
        }

        boolean sameType = window.getType() == windowCompat.getType();
        boolean higherLayer = window.getLayer() > windowCompat.getLayer();
        window.recycle();
        windowCompat.recycle();
        if(sameType){ // 窗口类型相同
            if(higherLayer){ // 活动窗口层级更高时使用活动窗口根节点
                NodeUtils.recycleNode(rootNodeCompat);
                return AccessibilityNodeInfoCompat.wrap(root);
            }else{
                NodeUtils.recycleRoot(root);
                return rootNodeCompat;
            }
        }

        return AccessibilityNodeInfoCompat.wrap(root);
    }

    /**
     * Two nodes count as the same only when resource id, class name, text, content description,
     * window id and on-screen bounds all match. If either node is null, the result is false.
     */
    private boolean isSameNode(AccessibilityNodeInfoCompat node1, AccessibilityNodeInfoCompat node2){
        if(node1 == null || node2 == null){
            return false;
        }

        if(!TextUtils.equals(node1.getViewIdResourceName(), node2.getViewIdResourceName())){
            return false;
        }
        if(!TextUtils.equals(node1.getClassName(), node2.getClassName())){
            return false;
        }
        if(!TextUtils.equals(node1.getText(), node2.getText())){
            return false;
        }
        if(!TextUtils.equals(node1.getContentDescription(), node2.getContentDescription())){
            return false;
        }
        if(node1.getWindowId() != node2.getWindowId()){
            return false;
        }
        // Because bounds are compared, a node that has moved on screen no longer matches, even
        // with identical text.
        Rect bound1 = new Rect();
        node1.getBoundsInScreen(bound1);
        Rect bound2 = new Rect();
        node2.getBoundsInScreen(bound2);
        if(!bound1.equals(bound2)){
            return false;
        }
        return true;
    }

    private void jumpToTop(AccessibilityNodeInfoCompat root){
        if(root == null){
            Logger.debug("ProcessorFocusTrack", "jumpToTop: false, root is null.");
            return;
        }

        // 尝试定位到拥有输入焦点的节点
        AccessibilityNodeInfoCompat firstFocusableNode = root.findFocus(AccessibilityNodeInfoCompat.FOCUS_INPUT);
        // The input-focused node is used only if NodeUtils.isFocusableNode accepts it. Otherwise
        // it is released and the cursor-controller fallback runs.
        if(firstFocusableNode != null){
            if(NodeUtils.isFocusableNode(firstFocusableNode)){
                // 有焦点追踪（重定位）
                service.getGlobalVariables().setFocusTrackTriggeredEvent(true);
                // Flag 15 is raised only on this path. HintProcessor reads it to choose its
                // non-normal hint variant.
                RecentFlags.getInstance().setFlag(15);
                NodeActions.performAction(firstFocusableNode,
                        AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS, null);
                NodeUtils.recycleNode(firstFocusableNode);
                return;
            } else {
                NodeUtils.recycleNode(firstFocusableNode);
            }
        }

        // 若重定位失败，定位无障碍焦点到根目录位置
        service.getGlobalVariables().setFocusTrackTriggeredEvent(true);
        // Jump to the first node from top.
        boolean jumpToTop = service.getCursorController().performAction(0,
                EventHandler.EMPTY_CALLBACK);
        Logger.info("ProcessorFocusTrack", "jumpToTop: %b", jumpToTop);
    }

    /** 当窗口发生改变后延迟重定位无障碍焦点 */
    public void onWindowsChanged(){
        Logger.debug("ProcessorFocusTrack", "Windows has changed.");
        // Uses the same delayed, coalesced scheduling as a window-state event.
        delayedHandler.scheduleRelocation();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        if (event == null) {
            return;
        }
        // 记录获得无障碍焦点的节点
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            // The node recorded is the cursor controller's current cursor, not the event's source.
            AccessibilityNodeInfoCompat focusedNode = service.getCursorController().getCursor();
            if (focusedNode != null) {
                // Nodes are submitted with mode 3 and the uptime timestamp, and only when isAccessibilityFocused() is
                // true.
                if (focusedNode.isAccessibilityFocused()) {
                    SearchRequest req = new SearchRequest.Builder().setMode(3).build();
                    long now = SystemClock.uptimeMillis();
                    SearchEngine.getInstance().submit(focusedNode, req, now);
                }

                focusedNode.recycle();
            }
        } else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) { // 重定位焦点
            delayedHandler.scheduleRelocation();
        }
    }

    @Override
    public int getEventMask() {
        // Only these two types reach onAccessibilityEvent. onWindowsChanged is a separate entry
        // point.
        return AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
    }
}
