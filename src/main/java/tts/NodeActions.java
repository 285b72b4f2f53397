/*
 * Wraps node actions so callers can pass either a compat or a platform node, with or without an
 * argument bundle. Every overload returns false for a null node and otherwise returns what the
 * node's performAction reports.
 */
package tts;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Performs node actions; a null node does nothing. The callback is the event's tracking token.
 */
public final class NodeActions {

    private NodeActions() {
    }

    public static boolean performAction(AccessibilityNodeInfoCompat node, int action,
            EventHandler.Callback callback) {
        return performActionWithArgs(node, action, null, callback);
    }

    public static boolean performAction(AccessibilityNodeInfo node, int action,
            EventHandler.Callback callback) {
        // The platform-node path acts directly and logs nothing.
        return node != null && node.performAction(action);
    }

    public static boolean performActionWithArgs(AccessibilityNodeInfoCompat node, int action,
            Bundle args, EventHandler.Callback callback) {
        if (node == null) {
            return false;
        }
        Logger.debug("NodeActions", "perform action %d on %s", action, node);
        // A null bundle selects the one-argument performAction, so the platform call never
        // receives a null bundle.
        return args == null ? node.performAction(action) : node.performAction(action, args);
    }

    public static boolean performCompatAction(AccessibilityNodeInfoCompat node, int action,
            EventHandler.Callback callback) {
        return performAction(node, action, callback);
    }
}
