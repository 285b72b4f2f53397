package app.propagation;

import android.view.View;

import androidx.transition.TransitionValues;

/**
 * This is the base class for all {@link TransitionPropagation}s that are based on
 * the visibility and position of the Views in the Scene.
 */
public abstract class VisibilityPropagation extends TransitionPropagation {

    private static final String PROPNAME_VISIBILITY = "android:visibilityPropagation:visibility";
    private static final String PROPNAME_VIEW_CENTER = "android:visibilityPropagation:center";

    /**
     * These keys are returned by getPropagationProperties and must be the same keys captureValues
     * writes.
     */
    private static final String[] PROPAGATION_PROPERTIES = {
            PROPNAME_VISIBILITY,
            PROPNAME_VIEW_CENTER,
    };

    /**
     * Index 0 is x and 1 is y. This returns -1 when the values or the stored center are missing.
     */
    private static int getCenter(TransitionValues transitionValues, int index) {
        if (transitionValues == null) {
            return -1;
        }
        int[] centers = (int[]) transitionValues.values.get(PROPNAME_VIEW_CENTER);
        if (centers == null) {
            return -1;
        }
        return centers[index];
    }

    @Override
    public void captureValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        // A visibility already recorded under the visibility transition's key takes precedence
        // over the view's current visibility.
        Integer visibility = (Integer) transitionValues.values.get("android:visibility:visibility");
        if (visibility == null) {
            visibility = view.getVisibility();
        }
        transitionValues.values.put(PROPNAME_VISIBILITY, visibility);
        int[] center = new int[2];
        // Center is the screen location plus rounded translation plus half the size. Left 100,
        // translation 10.4 and width 51 give 100 + 10 + 25 = 135.
        view.getLocationOnScreen(center);
        center[0] += Math.round(view.getTranslationX());
        center[0] += view.getWidth() / 2;
        center[1] += Math.round(view.getTranslationY());
        center[1] += view.getHeight() / 2;
        transitionValues.values.put(PROPNAME_VIEW_CENTER, center);
    }

    /**
     * Missing values or a missing visibility count as GONE, so such a view is never treated as
     * visible.
     */
    public int getVisibility(TransitionValues values) {
        if (values == null) {
            return View.GONE;
        }
        Integer visibility = (Integer) values.values.get(PROPNAME_VISIBILITY);
        if (visibility == null) {
            return View.GONE;
        }
        return visibility;
    }

    @Override
    public String[] getPropagationProperties() {
        // The same static array is returned on every call.
        return PROPAGATION_PROPERTIES;
    }

    /**
     * Returns the on-screen center of the view including its translation.
     *
     * @param values The TransitionValues for the view.
     * @return The horizontal center of the view, or -1 if it was not captured.
     */
    public int getCenterX(TransitionValues values) {
        return getCenter(values, 0);
    }

    /**
     * Returns the on-screen center of the view including its translation.
     *
     * @param values The TransitionValues for the view.
     * @return The vertical center of the view, or -1 if it was not captured.
     */
    public int getCenterY(TransitionValues values) {
        return getCenter(values, 1);
    }
}
