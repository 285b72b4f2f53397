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
 * Television remote support: D-pad events and the broadcasts of the TV's remote service reach the
 * D-pad controller.
 */
public class TelevisionDPadManager extends BroadcastReceiver implements AccessibilityEventHandler {
    private final TvDpadController controller;

    public TelevisionDPadManager(TvDpadController controller) {
        this.controller = controller;
    }

    public static IntentFilter getFilter() {
        return new IntentFilter("com.wellelor.screenreader_huawei.TV_DPAD"); // PENDING(#12)
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // PENDING(#12)
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_VIEW_FOCUSED;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // PENDING(#12)
    }
}
