/*
 * Delays each view by how far its center lies from the edge opposite the gravity side, plus its
 * sideways offset from the epicenter. That sum is taken as a fraction of the scene root's width or
 * height. getStartDelay finds the root's on-screen bounds and epicenter, getDistance chooses the
 * formula from the gravity field, and getMaxDistance gives the matching normaliser. setGravity
 * must run before delays are computed for it to have any effect.
 */
package app.propagation;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * This transition propagation calculates the start delay based on the distance to the
 * side of the Scene.
 */
public class SlidePropagation extends VisibilityPropagation {

    /**
     * Same scale as in CirclePropagation: at 3, a view one full extent away waits a third of the
     * duration.
     */
    private float speed = 3;
    private int gravity = Gravity.BOTTOM;

    private int getDistance(View sceneRoot, int viewCenterX, int viewCenterY, int epicenterX,
                            int epicenterY, int left, int top, int right, int bottom) {
        // Distance is measured from the edge opposite the gravity side: LEFT measures from the
        // right edge and BOTTOM from the top edge. A gravity value outside these six cases leaves
        // the distance at 0, so no view is delayed.
        int propagationGravity = gravity;
        int distance = 0;
        switch (propagationGravity) {
            case Gravity.LEFT:
                distance = right - viewCenterX + Math.abs(epicenterY - viewCenterY);
                break;
            case Gravity.START:
                // START and END follow the root's layout direction. In RTL, START uses the RIGHT
                // formula and END uses the LEFT formula.
                if (ViewCompat.getLayoutDirection(sceneRoot) == View.LAYOUT_DIRECTION_RTL) {
                    distance = viewCenterX - left + Math.abs(epicenterY - viewCenterY);
                } else {
                    distance = right - viewCenterX + Math.abs(epicenterY - viewCenterY);
                }
                break;
            case Gravity.END:
                if (ViewCompat.getLayoutDirection(sceneRoot) == View.LAYOUT_DIRECTION_RTL) {
                    distance = right - viewCenterX + Math.abs(epicenterY - viewCenterY);
                } else {
                    distance = viewCenterX - left + Math.abs(epicenterY - viewCenterY);
                }
                break;
            case Gravity.RIGHT:
                distance = viewCenterX - left + Math.abs(epicenterY - viewCenterY);
                break;
            case Gravity.TOP:
                distance = bottom - viewCenterY + Math.abs(epicenterX - viewCenterX);
                break;
            case Gravity.BOTTOM:
                distance = viewCenterY - top + Math.abs(epicenterX - viewCenterX);
                break;
        }
        return distance;
    }

    private int getMaxDistance(ViewGroup sceneRoot) {
        int propagationGravity = gravity;
        // Horizontal gravities normalize by width; every other value, including unhandled ones,
        // normalizes by height.
        switch (propagationGravity) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.START:
            case Gravity.END:
                return sceneRoot.getWidth();
            default:
                return sceneRoot.getHeight();
        }
    }

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition, TransitionValues startValues,
                              TransitionValues endValues) {
        if (startValues == null && endValues == null) {
            return 0;
        }
        Rect epicenter = transition.getEpicenter();
        int directionMultiplier = 1;
        TransitionValues viewValues = endValues;
        // Views that are leaving or visible at the start use their start center, and their delay
        // becomes negative.
        if (endValues == null || getVisibility(startValues) == View.VISIBLE) {
            viewValues = startValues;
            directionMultiplier = -1;
        }
        int viewCenterX = getCenterX(viewValues);
        int viewCenterY = getCenterY(viewValues);
        int[] loc = new int[2];
        sceneRoot.getLocationOnScreen(loc);
        // The bounds add the root's translation so they line up with the captured view centers,
        // which include translation too.
        int left = loc[0] + Math.round(sceneRoot.getTranslationX());
        int top = loc[1] + Math.round(sceneRoot.getTranslationY());
        int right = left + sceneRoot.getWidth();
        int bottom = top + sceneRoot.getHeight();

        int epicenterX;
        int epicenterY;
        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        } else {
            // Without an epicenter, the root's middle is used, so the sideways term is the view's
            // offset from the root's center line.
            epicenterX = (left + right) / 2;
            epicenterY = (top + bottom) / 2;
        }
        // Example for BOTTOM with top 0 and height 1000: a center at y = 400 that is 100 px off
        // the epicenter gives 500, so the fraction is 0.5 and the delay is 300 / 3 × 0.5 = 50 ms.
        // The sideways term can push the fraction above 1.
        float distance = getDistance(sceneRoot, viewCenterX, viewCenterY, epicenterX, epicenterY,
                left, top, right, bottom);
        float maxDistance = getMaxDistance(sceneRoot);
        float distanceFraction = distance / maxDistance;

        long duration = transition.getDuration();
        if (duration < 0) {
            duration = 300;
        }
        return Math.round((duration * directionMultiplier / speed * distanceFraction));
    }

    /**
     * Sets the side of the scene root from which the propagation distance is measured.
     * This uses the same values as {@link android.view.Gravity}.
     *
     * @param side The side used for the distance. The default is
     *             {@link Gravity#BOTTOM}.
     * @see android.view.Gravity
     */
    public void setGravity(int side) {
        gravity = side;
    }
}
