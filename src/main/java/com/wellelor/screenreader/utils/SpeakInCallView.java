/*
 * Draws the call text centred on a black view and speaks it again whenever a finger lands on the
 * view. Hover events go to an ExploreDetector with double tap off. Its down callback asks the
 * controller to speak, and the other callbacks consume the event without doing anything, except
 * that a fling is left unhandled.
 */
package com.wellelor.screenreader.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The in-call screen the call controller lays over the upper half of the display: it shows the
 * caller, and a touch on it speaks the caller again.
 */
public class SpeakInCallView extends View implements ExploreDetector.ExploreListener {
    private final CallScreenController controller;
    private final ExploreDetector detector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeakInCallView(Context context, CallScreenController controller) {
        super(context);
        this.controller = controller;
        // Double tap is off, so no tap is swallowed.
        this.detector = new ExploreDetector(context, this, false);
        this.detector.setEnabled(true);
        setBackgroundColor(Color.BLACK);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 24 scaled pixels, so the text follows the user's font size.
        paint.setTextSize(24 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The y coordinate is the text baseline, so the text sits just above the exact centre.
        canvas.drawText(controller.getCallText(), getWidth() / 2f, getHeight() / 2f, paint);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // The detector is enabled in the constructor, so every hover event takes part in gesture
        // detection.
        return detector.onHoverEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // A down comes with each new touch, so every touch repeats the caller.
        controller.speakCallText();
        return true;
    }

    @Override
    public boolean onTouchExplore(MotionEvent event) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFlingCustom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int action) {
        // Returning false leaves the fling unhandled.
        return false;
    }
}
