/*
 * Abstract contract for a custom transition. Subclasses name the properties they track, capture
 * those values, and compute the animation duration from the start and end values.
 */
package kr.teltevex.mirror;

import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.view.ViewGroup;

public abstract class TransitionAnimator {
    public abstract String[] getTransitionProperties();

    public abstract void captureValues(TransitionValues transitionValues);

    public abstract long getAnimationDuration(ViewGroup sceneRoot, Transition transition,
        TransitionValues startValues, TransitionValues endValues);
}
