/*
 * Keeps state that is shared between the parts that act and the compositor. One-shot integer flags
 * sit in a set, and reading one removes it. Plain boolean and float settings are written through
 * setters. The focus-tracking flag also clears itself when it is read. A flag is only seen if
 * setFlag runs before the read it is meant for, and a second read returns false until the flag is
 * set again.
 */
package com.wellelor.accessibility.compositor;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import app.hotkeys.HotkeyManager;
import cursor.SpeechEventQueue;
import processor.WindowsDelegate;

/**
 * State the compositor reads when it composes feedback: one-shot flags set by the parts that act,
 * and the current settings.
 */
public class GlobalVariables {
    private final Context context;
    private final SpeechEventQueue inputModeTracker;
    private final HotkeyManager hotkeyManager;
    /**
     * A set, not a counter: setting the same flag twice and then reading it once clears it, so one
     * read consumes any number of sets.
     */
    private final Set<Integer> flags = new HashSet<>();
    private WindowsDelegate windowsDelegate;
    private boolean justMicrophoneActivated;
    private boolean selfRefreshFocus;
    private boolean useAudioFocus;
    private boolean useSingleTap;
    private boolean listModeForViewGroup;
    private boolean focusTrackTriggeredEvent;
    private boolean speakPasswords;
    /**
     * Speech rate and both magnification scales start at 1.0 and keep that value until their
     * setters run.
     */
    private float speechRate = 1.0f;
    private float magnificationCurrentScale = 1.0f;
    private float magnificationLastScale = 1.0f;

    public GlobalVariables(Context context, SpeechEventQueue inputModeTracker, HotkeyManager hotkeyManager) {
        this.context = context;
        this.inputModeTracker = inputModeTracker;
        this.hotkeyManager = hotkeyManager;
    }

    /** Sets a one-shot flag the compositor reads once. */
    public void setFlag(int flag) {
        flags.add(flag);
    }

    /** Whether the flag was set since it was last read; reading clears it. */
    public boolean checkAndClearFlag(int flag) {
        // Set.remove returns true only when the value was present, so the test and the clear
        // happen in one call; setFlag(10) followed by two checkAndClearFlag(10) calls gives true,
        // then false.
        return flags.remove(flag);
    }

    public void setWindowsDelegate(WindowsDelegate windowsDelegate) {
        this.windowsDelegate = windowsDelegate;
    }

    public void setJustMicrophoneActivated(boolean activated) {
        justMicrophoneActivated = activated;
    }

    public void setSelfRefreshFocus(boolean selfRefresh) {
        selfRefreshFocus = selfRefresh;
    }

    public void setUseAudioFocus(boolean use) {
        useAudioFocus = use;
    }

    public void setUseSingleTap(boolean use) {
        useSingleTap = use;
    }

    public void setListModeForViewGroup(boolean listMode) {
        listModeForViewGroup = listMode;
    }

    public void setFocusTrackTriggeredEvent(boolean triggered) {
        focusTrackTriggeredEvent = triggered;
    }

    public void setSpeakPasswords(boolean speak) {
        speakPasswords = speak;
    }

    public void setSpeechRate(float rate) {
        speechRate = rate;
    }

    public void setScreenMagnificationCurrentScale(float scale) {
        magnificationCurrentScale = scale;
    }

    public void setScreenMagnificationLastScale(float scale) {
        magnificationLastScale = scale;
    }

    public boolean isJustMicrophoneActivated() {
        return justMicrophoneActivated;
    }

    public boolean isUseSingleTap() {
        return useSingleTap;
    }

    public boolean isSpeakPasswords() {
        return speakPasswords;
    }

    /** Whether the focus tracker moved focus since this was last read; reading clears it. */
    public boolean checkAndClearFocusTrackTriggeredEvent() {
        // The value is copied before it is reset, so the caller sees a set value exactly once.
        boolean triggered = focusTrackTriggeredEvent;
        focusTrackTriggeredEvent = false;
        return triggered;
    }

    public float getScreenMagnificationCurrentScale() {
        return magnificationCurrentScale;
    }
}
