/*
 * Sends two kinds of input to one TvDpadController. As a broadcast receiver, it passes on the key
 * code of each TV_DPAD broadcast. As an accessibility event handler, it passes on the source node
 * of each view-focused event. getFilter gives the filter that the receiver is registered with.
 */
package com.wellelor.screenreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import controller.TvDpadController;
import tts.AccessibilityEventHandler;
import tts.EventHandler;

/**
 * Television remote support: D-pad presses a remote service sends as broadcasts (action TV_DPAD,
 * extra "keyCode") and input-focus moves reach the D-pad controller.
 */
public class TelevisionDPadManager extends BroadcastReceiver implements AccessibilityEventHandler {
    static final String ACTION_DPAD = "com.wellelor.screenreader_huawei.TV_DPAD";
    private final TvDpadController controller;

    public TelevisionDPadManager(TvDpadController controller) {
        this.controller = controller;
    }

    public static IntentFilter getFilter() {
        return new IntentFilter(ACTION_DPAD);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_DPAD.equals(intent.getAction())) {
            // If the broadcast has no keyCode extra, key code 0 is passed on. A broadcast has no
            // event dispatcher waiting on it, so it gets the empty callback.
            controller.onDpadKey(intent.getIntExtra("keyCode", 0), EventHandler.EMPTY_CALLBACK);
        }
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_VIEW_FOCUSED;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // The dispatcher's callback is passed through, unlike on the broadcast path.
        controller.onInputFocusChanged(event.getSource(), callback);
    }
}
