package com.wellelor.screenreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.gesture.GestureDispatcher;
import speech.FeedbackController;
import tts.AccessibilityEventHandler;
import tts.EventHandler;

/**
 * Turns taps on the side of the device into gestures; taps felt while the device vibrates or the
 * user touches the screen are ignored.
 */
public class SideTapManager extends BroadcastReceiver
        implements AccessibilityEventHandler, FeedbackController.Listener {
    private final ScreenReaderService service;
    private final GestureDispatcher gestureHandler;

    public SideTapManager(ScreenReaderService service, GestureDispatcher gestureHandler) {
        this.service = service;
        this.gestureHandler = gestureHandler;
    }

    public static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // PENDING(#12)
    }

    public void onSuspend() {
        // PENDING(#12)
    }

    public void onReloadPreferences() {
        // PENDING(#12)
    }

    @Override
    public int getEventMask() {
        return AccessibilityEvent.TYPE_TOUCH_INTERACTION_START | AccessibilityEvent.TYPE_TOUCH_INTERACTION_END;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback callback) {
        // PENDING(#12)
    }

    @Override
    public void onHapticPlayed(long uptimeMillis) {
        // PENDING(#12)
    }
}
