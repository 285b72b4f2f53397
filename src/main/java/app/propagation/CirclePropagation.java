/*
 * Gives each view a start delay proportional to its straight-line distance from the epicenter,
 * normalized by the scene root's diagonal. View centers and visibility are read through
 * VisibilityPropagation from the values it captured.
 */
package app.propagation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * This transition propagation calculates the start delay based on circular distance
 * away of the view's horizontal and vertical center from the epicenter or,
 * if there is no epicenter, the center of the parent.
 */
public class CirclePropagation extends VisibilityPropagation {

    /**
     * Divides the delay, so at 3 a view one full diagonal away waits a third of the duration.
     */
    private float speed = 3;

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition, TransitionValues startValues,
                              TransitionValues endValues) {

        if (startValues == null && endValues == null) {
            return 0;
        }
        int directionMultiplier = 1;
        TransitionValues viewValues = endValues;
        // Views that are leaving or visible at the start are measured at their start position, and
        // their delay is negated.
        if (endValues == null || getVisibility(startValues) == View.VISIBLE) {
            directionMultiplier = -1;
            viewValues = startValues;
        }
        int viewCenterX = getCenterX(viewValues);
        int viewCenterY = getCenterY(viewValues);
        Rect epicenter = transition.getEpicenter();
        int epicenterX;
        int epicenterY;
        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        } else {
            int[] loc = new int[2];
            sceneRoot.getLocationOnScreen(loc);
            // The fallback center includes the root's translation, matching the captured view
            // centers, which also add translation.
            epicenterX = loc[0] + (sceneRoot.getWidth() / 2) + Math.round(sceneRoot.getTranslationX());
            epicenterY = loc[1] + (sceneRoot.getHeight() / 2) + Math.round(sceneRoot.getTranslationY());
        }
        float distance = distance(viewCenterX, viewCenterY, epicenterX, epicenterY);
        // The root's diagonal is the normaliser, so distanceFraction is 0 at the epicenter and 1
        // at one full diagonal.
        float maxDistance = distance(0, 0,
                sceneRoot.getWidth(), sceneRoot.getHeight());
        float distanceFraction = distance / maxDistance;
        long duration = transition.getDuration();
        // A negative duration is replaced by 300 ms.
        if (duration < 0) {
            duration = 300;
        }
        // Example: duration 300, fraction 0.5 and speed 3 give 300 × 1 / 3 × 0.5 = 50 ms, or -50
        // for a disappearing view.
        return Math.round((duration * directionMultiplier / speed * distanceFraction));
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

}
