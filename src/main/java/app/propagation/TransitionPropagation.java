package app.propagation;

import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * {@link TransitionPropagation} is used to ease Views in and out of a Scene based on the
 * Transition, position, and visibility of Views.
 * <p>
 * {@link CirclePropagation} propagates outward in a circular fashion from the sceneRoot's
 * epicenter. {@link SlidePropagation} propagates from a side of the sceneRoot.
 * </p>
 */
public abstract class TransitionPropagation {

    /**
     * Specifies a delay based on the visibility and position of View in sceneRoot.
     * <p>The transition calls this method to compute a delay, based on the visibility and
     * position of view.</p>
     *
     * @param sceneRoot   The root of the View hierarchy running the transition.
     * @param transition  The transition to which this TransitionPropagation is attached.
     * @param startValues The start values of the view, or null.
     * @param endValues   The end values of the view, or null.
     * @return The delay, in milliseconds, between when the transition begins and
     * when it should start for view.
     */
    public abstract long getStartDelay(ViewGroup sceneRoot, Transition transition,
                                       TransitionValues startValues, TransitionValues endValues);

    /**
     * Captures any values that may be needed later by the propagation.
     *
     * @param transitionValues The holder for any values that the TransitionPropagation
     *                         wishes to store.
     * @see #getPropagationProperties()
     */
    public abstract void captureValues(TransitionValues transitionValues);

    /**
     * Returns an array of properties that may be captured by the TransitionPropagation and
     * used to calculate the startDelay when
     * {@link #getStartDelay(ViewGroup, Transition, TransitionValues, TransitionValues)} is
     * called.
     *
     * @return an array of property Strings that may be used to get values in
     * {@link TransitionValues}.
     * @see #captureValues(TransitionValues)
     */
    public abstract String[] getPropagationProperties();

}
