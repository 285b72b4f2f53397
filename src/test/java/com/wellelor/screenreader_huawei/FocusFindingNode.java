package com.wellelor.screenreader_huawei;

import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

/**
 * Robolectric's nodes ask a window connection for the focused node; this shadow
 * (@Config(shadows = FocusFindingNode.class)) finds it in the built tree instead.
 */
@Implements(AccessibilityNodeInfo.class)
public class FocusFindingNode extends ShadowAccessibilityNodeInfo {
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
}
