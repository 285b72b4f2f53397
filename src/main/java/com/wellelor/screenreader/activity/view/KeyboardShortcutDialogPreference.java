package com.wellelor.screenreader.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.hotkeys.BindingStore;
import app.hotkeys.HotkeyManager;
import app.toast.ToastUtil;

/**
 * A keyboard-shortcut setting: its key is a binding name of the current keymap. The summary shows
 * the bound combination. The dialog takes the next key pressed together with a modifier; OK stores
 * it in the keymap when the keymap accepts it and no other shortcut holds it.
 */
public class KeyboardShortcutDialogPreference extends DialogPreference
        implements DialogInterface.OnKeyListener {
    private long keyCombo;
    private long pendingCombo;

    public KeyboardShortcutDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(false);
        setDialogMessage(R.string.keycombo_dialog_message);
        keyCombo = getKeymapManager().getStore().getBinding(getKey());
    }

    /** The service's keymap while it runs, else one read from the stored preferences. */
    private HotkeyManager getKeymapManager() {
        ScreenReaderService service = ScreenReaderService.getInstance();
        return service == null ? HotkeyManager.create(getContext()) : service.getHotkeyManager();
    }

    public void setKeyCombo(long keyCombo) {
        this.keyCombo = keyCombo;
    }

    /** Reads the combination again from the keymap. */
    public void refreshKeyCombo() {
        keyCombo = getKeymapManager().getStore().getBinding(getKey());
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return getKeymapManager().formatCombo(keyCombo);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        pendingCombo = keyCombo;
        builder.setMessage(describe(pendingCombo));
        builder.setOnKeyListener(this);
    }

    private String describe(long combo) {
        return getDialogMessage() + "\n" + getKeymapManager().formatCombo(combo);
    }

    /**
     * Keys pressed without a modifier keep their usual meaning in the dialog (back, tab, enter),
     * so a combination always holds a modifier.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        long combo = HotkeyManager.toCombo(event);
        if (KeyEvent.isModifierKey(keyCode) || HotkeyManager.modifiersOf(combo) == 0) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            pendingCombo = combo;
            ((AlertDialog) dialog).setMessage(describe(pendingCombo));
        }
        return true;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult || pendingCombo == keyCombo) {
            return;
        }
        BindingStore store = getKeymapManager().getStore();
        String holder = store.getBindingName(pendingCombo);
        if (!store.isValidBinding(pendingCombo)) {
            ToastUtil.showToast(getContext(), R.string.keycombo_invalid);
        } else if (holder != null && !holder.equals(getKey())) {
            ToastUtil.showToast(getContext(), R.string.keycombo_in_use);
        } else if (callChangeListener(pendingCombo)) {
            store.setBinding(getKey(), pendingCombo);
            keyCombo = pendingCombo;
            notifyChanged();
        }
    }
}
