// Stand-in for the vendor framework extension's screen capture (vendor code; it reads the device's
// screen surfaces). There is no screen to read here: it crops the screen image a test handed in
// (setScreen), else gives null, as a failed capture does.
package com.huawei.screenrecorder.activities;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class SurfaceControlEx {
    private static volatile Bitmap sScreen;

    private SurfaceControlEx() {
    }

    /** Test hook: what is on the screen; null for nothing to capture. */
    public static void setScreen(Bitmap screen) {
        sScreen = screen;
    }

    public static Bitmap screenshot(Rect crop, int width, int height, int rotation) {
        Bitmap screen = sScreen;
        Rect part = new Rect(crop);
        if (screen == null || !part.intersect(0, 0, screen.getWidth(), screen.getHeight())) {
            return null;
        }
        Bitmap cut = Bitmap.createBitmap(screen, part.left, part.top, part.width(), part.height());
        return width > 0 && height > 0 ? Bitmap.createScaledBitmap(cut, width, height, true) : cut;
    }
}
