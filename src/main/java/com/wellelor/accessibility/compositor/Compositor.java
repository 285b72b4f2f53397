package com.wellelor.accessibility.compositor;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader.labeling.LabelManager;

import java.util.Locale;

import speech.Speaker;
import tts.EventHandler;

/**
 * Turns accessibility events and the service's own event ids into spoken text and earcons. Own
 * ids: 0x40000001 service on, ...02 suspended, ...03 resumed, ...04 off, ...05-0A caps/num/scroll
 * lock on/off, ...0B/0C portrait/landscape, ...21-24 hints, ...25 magnification changed.
 */
public class Compositor {

    /** The owner of the compositor. */
    public interface CompositorListener {
        /** Stops speech, earcons and vibration; completely also drops the engine's queue. */
        void interruptAllFeedback(boolean stopTtsSpeechCompletely);
    }

    /** Asked whether speech held back may play again. */
    public interface Listener {
        boolean canResumeSpeech();
    }

    private final Context context;
    private final Speaker speaker;
    private final LabelManager labelManager;
    private final GlobalVariables globalVariables;
    private final int flavor;
    private final CompositorListener listener;
    private int descriptionOrder;
    private boolean speakCollectionInfo;
    private boolean speakRoles;
    private boolean speakElementIds;

    public Compositor(Context context, Speaker speaker, LabelManager labelManager, GlobalVariables globalVariables,
            int flavor, CompositorListener listener) {
        this.context = context;
        this.speaker = speaker;
        this.labelManager = labelManager;
        this.globalVariables = globalVariables;
        this.flavor = flavor;
        this.listener = listener;
    }

    /** Speaks the feedback of one of the service's own event ids. */
    public void handleEvent(int eventId, EventHandler.Callback callback) {
        // PENDING(#10)
    }

    /** As handleEvent; doneListener hears when the feedback has finished. */
    public void handleEventWithCompletion(int eventId, EventHandler.Callback callback,
            Speaker.FeedbackDoneListener doneListener) {
        // PENDING(#10)
    }

    /** Speaks the feedback of an event id about a node (hints). */
    public void speak(int eventId, AccessibilityNodeInfoCompat node, EventHandler.Callback callback) {
        // PENDING(#10)
    }

    /** Speaks the feedback of an accessibility event. */
    public void dispatch(AccessibilityEvent event, EventHandler.Callback callback) {
        // PENDING(#10)
    }

    /** The locale speech is composed in. */
    public Locale getUserLocale() {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** 0 role-name-state-position, 1 state-name-role-position, 2 name-role-state-position. */
    public void setDescriptionOrder(int order) {
        descriptionOrder = order;
    }

    public void setSpeakCollectionInfo(boolean speak) {
        speakCollectionInfo = speak;
    }

    public void setSpeakRoles(boolean speak) {
        speakRoles = speak;
    }

    public void setSpeakElementIds(boolean speak) {
        speakElementIds = speak;
    }

    /** Takes up changed settings. */
    public void refreshSettings() {
        // PENDING(#10)
    }
}
