package com.wellelor.screenreader.utils;

import android.content.Context;

/**
 * The dial pad shown during a call: keys found by touch exploration, typed by a tap.
 */
public class BoyDialPanel {

    /** Told when a dial key is typed (0-9, then * and #). */
    public interface DialPanelListener {
        void onDialKey(int keyIndex);
    }

    private final Context context;
    private final DialPanelListener listener;

    public BoyDialPanel(Context context, DialPanelListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The index of the key under (x, y) on the panel, -1 outside any key. */
    public static int getKeyIndex(int x, int y) {
        return -1; // PENDING(#14)
    }
}
