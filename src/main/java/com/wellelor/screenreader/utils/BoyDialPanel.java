package com.wellelor.screenreader.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The dial pad shown during a call: keys found by touch exploration, typed by a tap. It fills the
 * upper half of the screen, as the call screen does, in five rows of three keys (1 2 3, 4 5 6,
 * 7 8 9, * 0 #) and a last row of hang-up and close; key indexes run in that order, as the keypad
 * sounds do.
 */
public class BoyDialPanel {

    /** Told when a dial key is typed (its index in panel order). */
    public interface DialPanelListener {
        void onDialKey(int keyIndex);
    }

    private static int panelWidth;
    private static int panelHeight;
    private final Context context;
    private final DialPanelListener listener;

    public BoyDialPanel(Context context, DialPanelListener listener) {
        this.context = context;
        this.listener = listener;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        panelWidth = metrics.widthPixels;
        panelHeight = metrics.heightPixels / 2;
    }

    /** The index of the key under (x, y) on the panel, -1 outside any key. */
    public static int getKeyIndex(int x, int y) {
        if (x < 0 || y < 0 || x >= panelWidth || y >= panelHeight) {
            return -1;
        }
        int row = y * 5 / panelHeight;
        if (row == 4) {
            return x * 2 / panelWidth + 12;
        }
        return row * 3 + x * 3 / panelWidth;
    }
}
