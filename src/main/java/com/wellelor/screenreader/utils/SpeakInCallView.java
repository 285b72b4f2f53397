package com.wellelor.screenreader.utils;

import android.content.Context;
import android.view.View;

/**
 * The in-call screen the call controller lays over the upper half of the display.
 */
public class SpeakInCallView extends View {
    private final CallScreenController controller;

    public SpeakInCallView(Context context, CallScreenController controller) {
        super(context);
        this.controller = controller; // PENDING(#14): the call screen's content
    }
}
