package com.wellelor.screenreader_huawei;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.Robolectric;

/**
 * Starts the service as Android does (create, then connect) and builds node trees for it.
 */
public final class ServiceHarness {
    private static int nextTop;

    private ServiceHarness() {
    }

    public static ScreenReaderService connect() {
        ScreenReaderService service = Robolectric.setupService(ScreenReaderService.class);
        service.onServiceConnected();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** A visible, enabled node of the class with the text, holding the children. */
    public static AccessibilityNodeInfo node(String className, CharSequence text,
            AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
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
}
