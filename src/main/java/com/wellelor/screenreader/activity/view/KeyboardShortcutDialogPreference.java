package com.wellelor.screenreader.activity.view;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A keyboard-shortcut setting: shows its key combination and, in its dialog, takes a new one.
 */
public class KeyboardShortcutDialogPreference extends DialogPreference {
    private long keyCombo;

    public KeyboardShortcutDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyCombo(long keyCombo) {
        this.keyCombo = keyCombo;
    }

    public long getKeyCombo() {
        return keyCombo;
    }

    /** Reads the combination again from the keymap. */
    public void refreshKeyCombo() {
        // PENDING(#15)
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }
}
