package com.wellelor.screenreader_huawei;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the service as Android does (create, then connect) and builds node trees for it. Nodes
 * answer actions as the system would: accessibility focus moves to one node at a time and the
 * connected service is told (TYPE_VIEW_ACCESSIBILITY_FOCUSED, on the main looper); a selection is
 * set; every action succeeds. Tests that look focus up install
 * {@link SystemNode} (@Config(shadows = ServiceHarness.SystemNode.class)).
 */
public final class ServiceHarness {
    private static int nextTop;
    private static ScreenReaderService system;
    private static AccessibilityNodeInfo accessibilityFocus;
    private static final Map<AccessibilityNodeInfo, List<Integer>> ACTIONS = new IdentityHashMap<>();

    private ServiceHarness() {
    }

    /** Connects a new service; build the trees for it afterwards. */
    public static ScreenReaderService connect() {
        ACTIONS.clear();
        accessibilityFocus = null;
        ScreenReaderService service = Robolectric.setupService(ScreenReaderService.class);
        service.onServiceConnected();
        idle();
        system = service;
        return service;
    }

    /** Runs what waits on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells the speech engine it is ready and lets it speak what waits. */
    public static ShadowTextToSpeech startEngine() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    /** The first view of the type at or below the view, with the text when one is given. */
    public static <T extends View> T find(View view, Class<T> type, CharSequence text) {
        if (type.isInstance(view) && (text == null || text.toString().equals(String.valueOf(((TextView) view).getText())))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A visible, enabled node of the class with the text, holding the children. */
    public static AccessibilityNodeInfo node(String className, CharSequence text,
            AccessibilityNodeInfo... children) {
        final AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setPackageName("com.example.app");
        node.setVisibleToUser(true);
        node.setEnabled(true);
        node.setBoundsInScreen(new Rect(0, nextTop, 1080, nextTop + 100));
        nextTop += 100;
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        ACTIONS.put(node, new ArrayList<>());
        shadowOf(node).setOnPerformActionListener((action, args) -> perform(node, action, args));
        return node;
    }

    /** Makes the tree the active window's content. */
    public static void showTree(ScreenReaderService service, AccessibilityNodeInfo root) {
        shadowOf(service).setRootInActiveWindow(root);
    }

    /** What the service last handed to speech. */
    public static CharSequence lastSpoken(ScreenReaderService service) {
        return service.getSpeechController().getSpeechSettings().getLastSpokenText();
    }

    /** An event of the type from the node, stamped now. */
    public static AccessibilityEvent event(int type, AccessibilityNodeInfo source) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setEventTime(SystemClock.uptimeMillis());
        if (source != null) {
            event.setPackageName(source.getPackageName());
            ShadowAccessibilityRecord record = Shadow.extract(event);
            record.setSourceNode(source);
            record.setWindowId(source.getWindowId());
        }
        return event;
    }

    /** The actions performed on the node (or a copy of it) so far. */
    public static List<Integer> actions(AccessibilityNodeInfo node) {
        List<Integer> actions = ACTIONS.get(node);
        return actions == null ? Collections.emptyList() : actions;
    }

    private static boolean perform(AccessibilityNodeInfo node, int action, Bundle args) {
        ACTIONS.computeIfAbsent(node, n -> new ArrayList<>()).add(action);
        if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
            if (accessibilityFocus != null) {
                accessibilityFocus.setAccessibilityFocused(false);
            }
            accessibilityFocus = node;
            node.setAccessibilityFocused(true);
            final ScreenReaderService service = system;
            final AccessibilityEvent event = event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, node);
            if (service != null) {
                new Handler(Looper.getMainLooper()).post(() -> service.onAccessibilityEvent(event));
            }
            return true;
        }
        if (action == AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS) {
            node.setAccessibilityFocused(false);
            return true;
        }
        if (action == AccessibilityNodeInfo.ACTION_SET_SELECTION) {
            node.setTextSelection(args.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT),
                    args.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT));
        }
        return true;
    }

    /** Focus search, windows and refresh as the system answers them, over the nodes built by node(). */
    @Implements(AccessibilityNodeInfo.class)
    public static class SystemNode extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo real;

        @Implementation
        protected AccessibilityNodeInfo findFocus(int focus) {
            return find(real, focus);
        }

        private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, int focus) {
            if (focus == AccessibilityNodeInfo.FOCUS_ACCESSIBILITY ? node.isAccessibilityFocused() : node.isFocused()) {
                return AccessibilityNodeInfo.obtain(node);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo found = find(node.getChild(i), focus);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /** A copy of the window, as the system hands out, so the caller may recycle it. */
        @Implementation
        protected AccessibilityWindowInfo getWindow() {
            AccessibilityWindowInfo window = super.getWindow();
            return window == null ? null : AccessibilityWindowInfo.obtain(window);
        }

        /** A copy takes up the focus and selection its node has now. */
        @Implementation
        protected boolean refresh() {
            for (AccessibilityNodeInfo original : ACTIONS.keySet()) {
                if (original != real && original.equals(real)) {
                    real.setAccessibilityFocused(original.isAccessibilityFocused());
                    real.setFocused(original.isFocused());
                    real.setTextSelection(original.getTextSelectionStart(), original.getTextSelectionEnd());
                }
            }
            return super.refresh();
        }
    }
}
