/*
 * Builds and starts property animations for Android views and other objects, using the platform
 * ObjectAnimator and AnimatorSet classes. Small factories turn Property names and target values
 * into PropertyValuesHolder lists, including lists computed from rectangles and points so one view
 * can move and scale onto another area. The animateView, animateViews and animateViewsSequentially
 * methods pass empty lists to a caller's callback, wrap whatever it adds in animators, start them
 * and report completion once per run. Interpolators come from a table of cubic Bezier curves
 * chosen by ease type and curve type. Static default and current types are shared by all callers:
 * default interpolation uses the current types once and then resets them to the defaults, so a
 * current type set just before a call affects only the next animator built that way.
 */
package com.privodex.lib.others;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.privodex.lib.others.util.JBViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Static utility whose only state is the four static ease and curve fields below, so a setting
 * made by one caller changes the interpolation of every later caller in the process.
 */
public class JBAnimator {

    /**
     * Log tag used when getViewToViewHolder is given two views with different parents.
     */
    private static final String TAG = "JBAnimator";

    /**
     * Names of the animatable properties. ObjectAnimator finds the setter on the target from the
     * string that asString returns, so the target must expose a matching setter, for example
     * setTranslationX(float) for TRANSLATION_X.
     */
    public enum Property {
        TRANSLATION_X, TRANSLATION_Y, ALPHA,
        ROTATION, ROTATION_X, ROTATION_Y, SCALE_X, SCALE_Y,
        SCROLL_X, SCROLL_Y, PROGRESS;

        /**
         * Chained comparisons map each constant to the property name that ObjectAnimator and
         * PropertyValuesHolder look up; keep these strings in step with fromString.
         */
        public String asString() {
            return this == TRANSLATION_X ? "translationX" : this == TRANSLATION_Y ? "translationY" : this == ALPHA ? "alpha"
                    : this == ROTATION ? "rotation" : this == ROTATION_X ? "rotationX" : this == ROTATION_Y ? "rotationY"
                    : this == SCALE_X ? "scaleX" : this == SCALE_Y ? "scaleY" : this == SCROLL_X ? "scrollX"
                    : this == SCROLL_Y ? "scrollY" : this == PROGRESS ? "progress" : "";
        }

        /**
         * Inverse of asString. Only an exact, case-sensitive match returns a constant, any other
         * string returns null, and a null key throws NullPointerException from equals.
         */
        public static Property fromString(String animatorKey) {

            return animatorKey.equals("translationX") ? TRANSLATION_X
                    : animatorKey.equals("translationY") ? TRANSLATION_Y
                        : animatorKey.equals("alpha") ? ALPHA
                        : animatorKey.equals("rotation") ? ROTATION
                        : animatorKey.equals("rotationX") ? ROTATION_X
                        : animatorKey.equals("rotationY") ? ROTATION_Y
                        : animatorKey.equals("scaleX") ? SCALE_X
                        : animatorKey.equals("scaleY") ? SCALE_Y
                        : animatorKey.equals("scrollX") ? SCROLL_X
                        : animatorKey.equals("scrollY") ? SCROLL_Y
                        : animatorKey.equals("progress") ? PROGRESS
                        : null;
        }
    }

    /**
     * Pairs one target view with the holders that should animate it; animateViews and
     * animateViewsSequentially turn each pair into one ObjectAnimator.
     */
    public static class ViewValuesHolder {

        private View view;
        /**
         * Filled only by get. getValuesHolderList returns this same list, so changes made through
         * it show up in the animator that is built later.
         */
        private List<PropertyValuesHolder> valuesHolderList = new ArrayList<PropertyValuesHolder>();

        /**
         * Shortcut for the case with no list, only varargs holders.
         */
        public static ViewValuesHolder get(View view, PropertyValuesHolder... valuesHolders) {
            return get(view, null, valuesHolders);
        }

        /**
         * Returns null when the view is null or when neither source holds a holder, so check the
         * result before adding it to a list, because the animate methods call getValuesHolderList
         * on every entry. Otherwise the list entries are copied first and the varargs second, in
         * that order, and duplicates for the same property are kept as given.
         */
        public static ViewValuesHolder get(View view, List<PropertyValuesHolder> valuesHolderList, PropertyValuesHolder... valuesHolders) {

            // Each flag is true only for a non-null, non-empty source, so an empty list plus one
            // vararg holder still builds a holder.
            boolean existValuesHolderList = valuesHolderList != null && valuesHolderList.size() != 0 ? true : false;
            boolean existValuesHolders = valuesHolders != null && valuesHolders.length != 0 ? true : false;

            if (view != null && (existValuesHolderList || existValuesHolders)) {

                ViewValuesHolder viewValuesHolder = new ViewValuesHolder();
                viewValuesHolder.view = view;

                // The null checks are needed again because the flags above guarantee only that at
                // least one source has entries, not both.
                if (valuesHolderList != null) {

                    for (PropertyValuesHolder valuesHolder : valuesHolderList) {
                        viewValuesHolder.valuesHolderList.add(valuesHolder);
                    }
                }

                if (valuesHolders != null) {

                    for (PropertyValuesHolder valuesHolder : valuesHolders) {
                        viewValuesHolder.valuesHolderList.add(valuesHolder);
                    }
                }

                return viewValuesHolder;
            }

            return null;
        }

        /**
         * Private, so instances come only from get, which guarantees a non-null view and at least
         * one holder.
         */
        private ViewValuesHolder() {
        }

        public View getView() {
            return view;
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<PropertyValuesHolder> getValuesHolderList() {
            return valuesHolderList;
        }
    }

    /**
     * Maps an ease type and a curve type to one shared interpolator instance; every caller asking
     * for the same pair receives the same object.
     */
    public static class Interpolator {

        public enum EaseType {

            EaseIn, EaseOut, EaseInOut, None;

            /**
             * Gives the offset inside a curve's group of three: EaseIn 0, EaseOut 1, EaseInOut 2.
             */
            public int asInt() {
                return this == EaseIn ? 0 : this == EaseOut ? 1 : this == EaseInOut ? 2 : 0;
            }
        }

        public enum CurveType {

            Sine, Quad, Cubic, Quart, Quint, Expo, Circle, Back, Linear;

            /**
             * Gives the group number in the table that get builds, from Sine 0 through Back 7.
             * Linear yields 8, whose group would begin past the end of the table.
             */
            public int asInt() {
                return this == Sine ? 0 : this == Quad ? 1 : this == Cubic ? 2 : this == Quart ? 3 : this == Quint ? 4
                        : this == Expo ? 5 : this == Circle ? 6 : this == Back ? 7 : 8;
            }
        }

        /**
         * Each curve is a cubic Bezier from (0,0) to (1,1), with its two control points given as
         * x1, y1, x2, y2.
         */
        private static final android.view.animation.Interpolator EASE_IN_SINE = PathInterpolatorCompat.create(0.470f, 0.000f, 0.745f, 0.715f);
        private static final android.view.animation.Interpolator EASE_OUT_SINE = PathInterpolatorCompat.create(0.390f, 0.575f, 0.565f, 1.000f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_SINE = PathInterpolatorCompat.create(0.445f, 0.050f, 0.550f, 0.950f);
        private static final android.view.animation.Interpolator EASE_IN_QUAD = PathInterpolatorCompat.create(0.550f, 0.085f, 0.680f, 0.530f);
        private static final android.view.animation.Interpolator EASE_OUT_QUAD = PathInterpolatorCompat.create(0.250f, 0.460f, 0.450f, 0.940f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_QUAD = PathInterpolatorCompat.create(0.455f, 0.030f, 0.515f, 0.955f);
        private static final android.view.animation.Interpolator EASE_IN_CUBIC = PathInterpolatorCompat.create(0.550f, 0.055f, 0.675f, 0.190f);
        private static final android.view.animation.Interpolator EASE_OUT_CUBIC = PathInterpolatorCompat.create(0.215f, 0.610f, 0.355f, 1.000f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_CUBIC = PathInterpolatorCompat.create(0.645f, 0.045f, 0.355f, 1.000f);
        private static final android.view.animation.Interpolator EASE_IN_QUART = PathInterpolatorCompat.create(0.895f, 0.030f, 0.685f, 0.220f);
        private static final android.view.animation.Interpolator EASE_OUT_QUART = PathInterpolatorCompat.create(0.165f, 0.840f, 0.440f, 1.000f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_QUART = PathInterpolatorCompat.create(0.770f, 0.000f, 0.175f, 1.000f);
        private static final android.view.animation.Interpolator EASE_IN_QUINT = PathInterpolatorCompat.create(0.755f, 0.050f, 0.855f, 0.060f);
        private static final android.view.animation.Interpolator EASE_OUT_QUINT = PathInterpolatorCompat.create(0.230f, 1.000f, 0.320f, 1.000f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_QUINT = PathInterpolatorCompat.create(0.860f, 0.000f, 0.070f, 1.000f);
        private static final android.view.animation.Interpolator EASE_IN_EXPO = PathInterpolatorCompat.create(0.950f, 0.050f, 0.795f, 0.035f);
        private static final android.view.animation.Interpolator EASE_OUT_EXPO = PathInterpolatorCompat.create(0.190f, 1.000f, 0.220f, 1.000f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_EXPO = PathInterpolatorCompat.create(1.000f, 0.000f, 0.000f, 1.000f);
        private static final android.view.animation.Interpolator EASE_IN_CIRC = PathInterpolatorCompat.create(0.600f, 0.040f, 0.980f, 0.335f);
        private static final android.view.animation.Interpolator EASE_OUT_CIRC = PathInterpolatorCompat.create(0.075f, 0.820f, 0.165f, 1.000f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_CIRC = PathInterpolatorCompat.create(0.785f, 0.135f, 0.150f, 0.860f);
        /**
         * A control y below 0 or above 1 lets the output dip under the start value or pass the end
         * value before settling, as the three Back curves do.
         */
        private static final android.view.animation.Interpolator EASE_IN_BACK = PathInterpolatorCompat.create(0.600f, -0.280f, 0.735f, 0.045f);
        private static final android.view.animation.Interpolator EASE_OUT_BACK = PathInterpolatorCompat.create(0.175f, 0.885f, 0.320f, 1.275f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_BACK = PathInterpolatorCompat.create(0.680f, -0.550f, 0.265f, 1.550f);
        /**
         * Returned for any index past the table, which is how CurveType.Linear is served.
         */
        private static final android.view.animation.Interpolator LINEAR = new LinearInterpolator();

        /**
         * Filled on the first get call with 24 entries, in groups of three per curve ordered
         * EaseIn, EaseOut, EaseInOut, to match the asInt values used to build the index.
         */
        private static final ArrayList<android.view.animation.Interpolator> interpolators = new ArrayList<>();

        /**
         * Indexes the table; the order of the adds below must stay in step with both asInt
         * methods.
         */
        public static android.view.animation.Interpolator get(EaseType easeType, CurveType curveType) {

            // The size check fills the table on first use only, and later calls reuse the same
            // list.
            if (interpolators.size() == 0) {

                // CurveType.Sine
                interpolators.add(EASE_IN_SINE);
                interpolators.add(EASE_OUT_SINE);
                interpolators.add(EASE_IN_OUT_SINE);

                // CurveType.Quad
                interpolators.add(EASE_IN_QUAD);
                interpolators.add(EASE_OUT_QUAD);
                interpolators.add(EASE_IN_OUT_QUAD);

                // CurveType.Cubic
                interpolators.add(EASE_IN_CUBIC);
                interpolators.add(EASE_OUT_CUBIC);
                interpolators.add(EASE_IN_OUT_CUBIC);

                // CurveType.Quart
                interpolators.add(EASE_IN_QUART);
                interpolators.add(EASE_OUT_QUART);
                interpolators.add(EASE_IN_OUT_QUART);

                // CurveType.Quint
                interpolators.add(EASE_IN_QUINT);
                interpolators.add(EASE_OUT_QUINT);
                interpolators.add(EASE_IN_OUT_QUINT);

                // CurveType.Expo
                interpolators.add(EASE_IN_EXPO);
                interpolators.add(EASE_OUT_EXPO);
                interpolators.add(EASE_IN_OUT_EXPO);

                // CurveType.Circle
                interpolators.add(EASE_IN_CIRC);
                interpolators.add(EASE_OUT_CIRC);
                interpolators.add(EASE_IN_OUT_CIRC);

                // CurveType.Back
                interpolators.add(EASE_IN_BACK);
                interpolators.add(EASE_OUT_BACK);
                interpolators.add(EASE_IN_OUT_BACK);
            }

            // Example: Cubic (2) with EaseOut (1) gives 2 * 3 + 1 = 7, which is EASE_OUT_CUBIC.
            // Linear (8) gives 24 or more.
            int index = curveType.asInt() * 3 + easeType.asInt();

            // Any index from 24 up falls back to the linear interpolator instead of throwing
            // IndexOutOfBoundsException.
            return index < interpolators.size() ? interpolators.get(index) : LINEAR;
        }
    }

    /**
     * Types passed by the shorter animate overloads, and restored into the current types after
     * each default interpolation.
     */
    private static Interpolator.CurveType defaultCurveType = Interpolator.CurveType.Quad;
    private static Interpolator.EaseType defaultEaseType = Interpolator.EaseType.EaseInOut;

    /**
     * Types the next default interpolation will use; setAnimatorInterpolator(Animator) resets them
     * to the defaults right after reading them.
     */
    private static Interpolator.CurveType currentCurveType = defaultCurveType;
    private static Interpolator.EaseType currentEaseType = defaultEaseType;

    /**
     * Same as ViewValuesHolder.get, so it returns null for a null view or when no holders are
     * given.
     */
    public static ViewValuesHolder getVVH(View view, PropertyValuesHolder... valuesHolders) {
        return ViewValuesHolder.get(view, valuesHolders);
    }

    public static ViewValuesHolder getVVH(View view, List<PropertyValuesHolder> valuesHolderList, PropertyValuesHolder... valuesHolders) {
        return ViewValuesHolder.get(view, valuesHolderList, valuesHolders);
    }

    public static Interpolator.CurveType getDefaultCurveType() {
        return defaultCurveType;
    }

    public static Interpolator.EaseType getDefaultEaseType() {
        return defaultEaseType;
    }

    public static Interpolator.CurveType getCurrentCurveType() {
        return currentCurveType;
    }

    public static Interpolator.EaseType getCurrentEaseType() {
        return currentEaseType;
    }

    /**
     * Reads the current types without resetting them, unlike setAnimatorInterpolator(Animator).
     */
    public static android.view.animation.Interpolator getCurrentInterpolator() {
        return Interpolator.get(currentEaseType, currentCurveType);
    }

    /**
     * Also overwrites the current curve, which discards any choice still waiting to be used.
     */
    public static void setDefaultCurveType(Interpolator.CurveType defaultCurveType) {

        JBAnimator.defaultCurveType = defaultCurveType;
        currentCurveType = defaultCurveType;
    }

    /**
     * Also overwrites the current ease, as setDefaultCurveType does for the curve.
     */
    public static void setDefaultEaseType(Interpolator.EaseType defaultEaseType) {

        JBAnimator.defaultEaseType = defaultEaseType;
        currentEaseType = defaultEaseType;
    }

    /**
     * Affects only the next animator that gets default interpolation; after that the value returns
     * to the default curve.
     */
    public static void setCurrentCurveType(Interpolator.CurveType currentCurveType) {

        JBAnimator.currentCurveType = currentCurveType;
    }

    /**
     * Like setCurrentCurveType, this is used once by the next default interpolation and then
     * reset.
     */
    public static void setCurrentEaseType(Interpolator.EaseType currentEaseType) {

        JBAnimator.currentEaseType = currentEaseType;
    }

    // ===
    // getObjectAnimator
    // ===

    public static ObjectAnimator getObjectAnimator(Object object, Property property, float toValue) {
        // With a single value, ObjectAnimator takes the start value from the target's getter when
        // the animation starts. Default interpolation is on, so the current types are used up.
        return getObjectAnimator(object, property, toValue, true);
    }

    /**
     * With defaultInterpolate false, the animator keeps its own interpolator and the current types
     * stay pending for the next call.
     */
    public static ObjectAnimator getObjectAnimator(Object object, Property property, float toValue, boolean defaultInterpolate) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, property.asString(), toValue);

        if (defaultInterpolate) {
            setAnimatorInterpolator(objectAnimator);
        }

        return objectAnimator;
    }

    /**
     * Uses the given types; the shared current types are neither read nor reset.
     */
    public static ObjectAnimator getObjectAnimator(Object object, Property property, float toValue, Interpolator.EaseType easeType, Interpolator.CurveType curveType) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, property.asString(), toValue);

        setAnimatorInterpolator(objectAnimator, easeType, curveType);

        return objectAnimator;
    }

    /**
     * Takes a raw property name instead of a Property, so any setter the target exposes can be
     * animated. This overload always applies default interpolation and uses up the current types.
     */
    public static ObjectAnimator getObjectAnimator(Object object, String animatorKey, float fromValue, float toValue) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, animatorKey, fromValue, toValue);

        setAnimatorInterpolator(objectAnimator);

        return objectAnimator;
    }

    public static ObjectAnimator getObjectAnimator(Object object, Property property, float fromValue, float toValue) {
        return getObjectAnimator(object, property, fromValue, toValue, true);
    }

    /**
     * The start value is explicit, so the target's getter is not read; interpolation works as in
     * the single-value form.
     */
    public static ObjectAnimator getObjectAnimator(Object object, Property property, float fromValue, float toValue, boolean defaultInterpolate) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, property.asString(), fromValue, toValue);

        if (defaultInterpolate) {
            setAnimatorInterpolator(objectAnimator);
        }

        return objectAnimator;
    }

    /**
     * Uses the given types and leaves the shared current types alone.
     */
    public static ObjectAnimator getObjectAnimator(Object object, Property property, float fromValue, float toValue, Interpolator.EaseType easeType, Interpolator.CurveType curveType) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, property.asString(), fromValue, toValue);

        setAnimatorInterpolator(objectAnimator, easeType, curveType);

        return objectAnimator;
    }

    /**
     * Builds one animator for several properties of the same target, with default interpolation.
     */
    public static ObjectAnimator getObjectAnimator(Object target, PropertyValuesHolder... values) {
        return getObjectAnimator(target, true, values);
    }

    /**
     * Copies the list into an array of the same size; a null list throws NullPointerException at
     * size().
     */
    public static ObjectAnimator getObjectAnimator(Object target, List<PropertyValuesHolder> valuesHolderList) {

        PropertyValuesHolder[] values = new PropertyValuesHolder[valuesHolderList.size()];
        valuesHolderList.toArray(values);

        return getObjectAnimator(target, true, values);
    }

    /**
     * The holders go to the animator as given, without copies.
     */
    public static ObjectAnimator getObjectAnimator(Object target, boolean defaultInterpolate, PropertyValuesHolder... values) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, values);


        if (defaultInterpolate) {

            setAnimatorInterpolator(objectAnimator);
        }

        return objectAnimator;
    }

    /**
     * Each target gets its own copy of the holders and all play together. Each child animator consumes the
     * current types, so only the first child gets a one-shot type and the rest get the defaults.
     */
    public static AnimatorSet getObjectAnimatorSet(List<Object> targetList, boolean defaultInterpolate, PropertyValuesHolder... values) {

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorSetList = new ArrayList<Animator>();

        for (Object target : targetList) {

            // A new array of clones for each target means no two animators in the set share a
            // holder instance.
            PropertyValuesHolder[] targetValues = new PropertyValuesHolder[values.length];
            for (int i = 0; i < values.length; i++) {
                targetValues[i] = values[i].clone();
            }

            Animator animator = ObjectAnimator.ofPropertyValuesHolder(target, targetValues);

            if (defaultInterpolate) {
                setAnimatorInterpolator(animator);
            }

            animatorSetList.add(animator);
        }

        // All children start together. No duration is set on the set here, so each child keeps its
        // own.
        animatorSet.playTogether(animatorSetList);
        return animatorSet;
    }


    // Animator's LayerType
    private static void changeAnimatorLayerType(Animator animator, int layerType, List<View> viewList) {

        // Hardware pass: walks nested sets depth first and gives each View target that has no
        // layer the requested layer type, recording that view in viewList. Views that already had
        // a layer are not changed or recorded, so the restore pass never removes a layer that was
        // set elsewhere.
        if (animator instanceof AnimatorSet) {

            AnimatorSet animatorSet = (AnimatorSet) animator;
            for (Animator childAnimator : animatorSet.getChildAnimations()) {
                changeAnimatorLayerType(childAnimator, layerType, viewList);
            }

        } else if (animator instanceof ObjectAnimator) {

            ObjectAnimator objctAnimator = (ObjectAnimator) animator;

            // Targets that are not Views, such as other animated objects, are skipped.
            if (objctAnimator.getTarget() != null && objctAnimator.getTarget() instanceof View) {

                View view = (View) objctAnimator.getTarget();

                // Only views with no layer are switched, so a view already on a software or
                // hardware layer keeps it.
                if (view.getLayerType() == View.LAYER_TYPE_NONE) {

                    view.setLayerType(layerType, null);
                    viewList.add(view);
                }
            }
        }
    }

    /**
     * Restore pass: walks the same tree and sets LAYER_TYPE_NONE only on views recorded by the
     * hardware pass. An animator that is not an ObjectAnimator has no target and is ignored by
     * both passes.
     */
    private static void changeAnimatorLayerType(Animator animator, List<View> viewList) {

        if (animator instanceof AnimatorSet) {

            AnimatorSet animatorSet = (AnimatorSet) animator;
            for (Animator childAnimator : animatorSet.getChildAnimations()) {
                changeAnimatorLayerType(childAnimator, viewList);
            }

        } else if (animator instanceof ObjectAnimator) {

            ObjectAnimator objectAnimator = (ObjectAnimator) animator;

            if (objectAnimator.getTarget() != null && objectAnimator.getTarget() instanceof View) {

                View view = (View) objectAnimator.getTarget();

                if (viewList.contains(view)) {

                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }
    }

    // add AnimatorLayerTypeListener
    public static void addAnimatorLayerTypeListener(final Animator animator) {

        // The views switch to hardware layers right here, when this method is called, not when the
        // animator starts. Call it just before start so the layers are held only for the
        // animation; viewList is captured by the listener and shared by both passes.
        final List<View> viewList = new ArrayList<View>();

        changeAnimatorLayerType(animator, View.LAYER_TYPE_HARDWARE, viewList);

        // AnimationListener sends the normal end through onAnimationCompleted, and Android calls
        // onAnimationEnd after a cancel as well, so the restore runs once per run either way.
        animator.addListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                // Walks the outer animator captured at setup, not the callback argument, so the
                // same tree is visited again.
                changeAnimatorLayerType(animator, viewList);
            }
        });
    }

    // === util
    public static void startAnimator(Animator animator) {

        // Every start through this method uses hardware layers for View targets until the animator
        // ends.
        addAnimatorLayerTypeListener(animator);
        animator.start();
    }

    /**
     * Takes the duration in seconds and applies it, with the optional listener, before starting.
     */
    public static void startAnimatorFloat(Animator animator, float duration, Animator.AnimatorListener listener) {
        setAnimatorFloat(animator, duration, listener);
        startAnimator(animator);
    }

    /**
     * Takes the duration in milliseconds, otherwise the same as startAnimatorFloat.
     */
    public static void startAnimatorLong(Animator animator, long duration, Animator.AnimatorListener listener) {
        setAnimatorLong(animator, duration, listener);
        startAnimator(animator);
    }

    public static void setAnimatorFloat(Animator animator, float duration, Animator.AnimatorListener listener) {
        // Converts seconds to milliseconds with truncation: 0.25 gives 250 ms, and 0.0009 gives 0.
        animator.setDuration((long) (duration * 1000));
        if (listener != null) {
            animator.addListener(listener);
        }
    }

    public static void setAnimatorLong(Animator animator, long duration, Animator.AnimatorListener listener) {
        // Already in milliseconds and used as given.
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
    }

    /**
     * Default interpolation: applies the current types, then resets them to the defaults. After
     * setCurrentEaseType(EaseIn), the first animator built this way gets EaseIn and the next one
     * gets the default again.
     */
    public static Animator setAnimatorInterpolator(Animator animator) {

        setAnimatorInterpolator(animator, currentEaseType, currentCurveType);

        currentEaseType = defaultEaseType;
        currentCurveType = defaultCurveType;

        return animator;
    }

    /**
     * Applies exactly the given pair and touches no shared state.
     */
    public static Animator setAnimatorInterpolator(Animator animator, Interpolator.EaseType easeType, Interpolator.CurveType curveType) {

        animator.setInterpolator(Interpolator.get(easeType, curveType));

        return animator;
    }

    // === provide animate with durationTime ===

    /*  Shorter animateView overloads
            -> use the default ease and curve types
            -> no hardware layer
    */
    public static Animator animateView(View view, final float duration, final AnimatorCallback AnimatorCallback) {
        // Delay 0, no completion runnable, and the default types read at call time, so the pending
        // current types are ignored.
        return animateView(view, duration, 0, false, defaultEaseType, defaultCurveType, AnimatorCallback, null);
    }

    public static Animator animateView(View view, final float duration, float delay, final AnimatorCallback AnimatorCallback) {
        return animateView(view, duration, delay, false, defaultEaseType, defaultCurveType, AnimatorCallback, null);
    }

    public static Animator animateView(View view, final float duration, final AnimatorCallback AnimatorCallback, final Runnable callback) {
        return animateView(view, duration, 0, false, defaultEaseType, defaultCurveType, AnimatorCallback, callback);
    }

    public static Animator animateView(View view, final float duration, float delay, final AnimatorCallback AnimatorCallback, final Runnable completion) {
        return animateView(view, duration, delay, false, defaultEaseType, defaultCurveType, AnimatorCallback, completion);
    }

    /**
     * Duration and delay are in seconds. The callback fills the holders for the given view before
     * the animator exists, and the animator starts before this method returns, so the returned
     * value serves to cancel it or to add listeners. The current types are neither read nor reset,
     * because the animator is built without default interpolation and then given the explicit
     * pair.
     */
    public static Animator animateView(View view, final float duration, float delay, boolean hardwareAccerlation, Interpolator.EaseType easeType, Interpolator.CurveType curveType, final AnimatorCallback animatorCallback, final Runnable completion) {

        List<PropertyValuesHolder> valuesHolderList = new ArrayList<PropertyValuesHolder>();

        if (animatorCallback != null) {
            // The callback receives the target view and an empty list to fill; with a null
            // callback the animator gets no holders.
            animatorCallback.animatorAnimateView(view, valuesHolderList);
        }

        PropertyValuesHolder[] valuesHolders = new PropertyValuesHolder[valuesHolderList.size()];
        valuesHolderList.toArray(valuesHolders);

        Animator objectAnimator = JBAnimator.getObjectAnimator(view, false, valuesHolders);

        JBAnimator.setAnimatorInterpolator(objectAnimator, easeType, curveType);
        objectAnimator.setDuration((long) (duration * 1000));
        // The delay is in seconds too: 0.5 becomes 500 ms before the first frame.
        objectAnimator.setStartDelay((long) (delay * 1000));

        objectAnimator.addListener(new AnimatorListenerAdapter() {

            // Per-listener flag. Android calls onAnimationEnd right after onAnimationCancel, and
            // this flag turns that follow-up into a no-op, so the callback and the completion
            // runnable fire once per run.
            private boolean canceled;

            @Override
            public void onAnimationEnd(Animator animation) {

                if (canceled) {
                    // Cleared so that a restart of the same animator reports its next end
                    // normally.
                    canceled = false;
                    return;
                }

                if (animatorCallback != null) {
                    animatorCallback.animatorCompleted(false);
                }


                if (completion != null) {
                    completion.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                // Set before the callbacks run, so the end that follows this cancel is skipped.
                canceled = true;

                if (animatorCallback != null) {
                    animatorCallback.animatorCompleted(true);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        });


        // The layers switch to hardware now, before start, and go back when the animator ends or
        // is canceled.
        if (hardwareAccerlation) {
            addAnimatorLayerTypeListener(objectAnimator);
        }

        objectAnimator.start();

        return objectAnimator;
    }

    /*  Shorter animateViews overloads
            -> use the default ease and curve types
            -> no hardware layer
            -> delay 0 unless given
     */
    public static Animator animateViews(final float duration, final AnimatorsCallback animatorsCallback) {
        // Delay 0, default types, no hardware layer and no completion runnable.
        return animateViews(duration, 0, false, defaultEaseType, defaultCurveType, animatorsCallback, null);
    }

    public static Animator animateViews(final float duration, float delay, final AnimatorsCallback animatorsCallback) {
        return animateViews(duration, delay, false, defaultEaseType, defaultCurveType, animatorsCallback, null);
    }

    public static Animator animateViews(final float duration, final AnimatorsCallback animatorsCallback, final Runnable completion) {
        return animateViews(duration, 0, false, defaultEaseType, defaultCurveType, animatorsCallback, completion);
    }

    public static Animator animateViews(final float duration, float delay, final AnimatorsCallback animatorsCallback, final Runnable completion) {
        return animateViews(duration, delay, false, defaultEaseType, defaultCurveType, animatorsCallback, completion);
    }

    /**
     * Duration and delay are in seconds. The callback supplies per-view holders and ready-made
     * animators, all of which run together inside one AnimatorSet that starts before return.
     * Completion is reported once per run with the canceled flag, and the shared current types are
     * never read or reset.
     */
    public static Animator animateViews(final float duration, float delay, boolean hardwareAccerlation, Interpolator.EaseType easeType, Interpolator.CurveType curveType, final AnimatorsCallback animatorsCallback, final Runnable completion) {

        List<ViewValuesHolder> viewValuesHolderList = new ArrayList<ViewValuesHolder>();
        List<Animator> animatorList = new ArrayList<Animator>();

        if (animatorsCallback != null) {
            // Callers add ViewValuesHolder entries to the first list and finished animators to the
            // second; both lists start empty.
            animatorsCallback.animatorsAnimateView(viewValuesHolderList, animatorList);
        }

        AnimatorSet animatorSet = new AnimatorSet();

        // Set on the AnimatorSet, this duration applies to every child, including the caller's own
        // animators, whose own durations are overridden.
        animatorSet.setDuration((long) (duration * 1000));
        animatorSet.setStartDelay((long) (delay * 1000));

        setAnimatorInterpolator(animatorSet, easeType, curveType);

        List<Animator> animatorSetList = new ArrayList<Animator>();

        for (ViewValuesHolder viewValuesHolder : viewValuesHolderList) {


            PropertyValuesHolder[] valuesHolders = new PropertyValuesHolder[viewValuesHolder.getValuesHolderList().size()];
            viewValuesHolder.getValuesHolderList().toArray(valuesHolders);

            // Built without default interpolation, so the shared current types stay pending.
            Animator objectAnimator = JBAnimator.getObjectAnimator(viewValuesHolder.getView(), false, valuesHolders);

            // Each built animator also gets the explicit pair directly.
            JBAnimator.setAnimatorInterpolator(objectAnimator, easeType, curveType);

            animatorSetList.add(objectAnimator);
        }

        // The caller's animators follow the view animators in the list; with playTogether the
        // order does not change timing.
        for (Animator animator : animatorList) {
            animatorSetList.add(animator);
        }


        animatorSet.playTogether(animatorSetList);

        animatorSet.addListener(new AnimatorListenerAdapter() {

            // Same once-per-run guard as in animateView.
            private boolean canceled;

            @Override
            public void onAnimationEnd(Animator animation) {

                if (canceled) {
                    canceled = false;
                    return;
                }

                if (animatorsCallback != null) {
                    animatorsCallback.animatorsCompleted(false);
                }


                if (completion != null) {
                    completion.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                if (animatorsCallback != null) {
                    animatorsCallback.animatorsCompleted(true);
                }

                if (completion != null) {
                    completion.run();
                }
                // Set after the callbacks here, but still before the onAnimationEnd that follows a
                // cancel, so that end is skipped.
                canceled = true;
            }
        });

        if (hardwareAccerlation) {
            addAnimatorLayerTypeListener(animatorSet);
        }

        animatorSet.start();

        return animatorSet;
    }


    /*  Shorter animateViewsSequentially overload
        -> uses the default ease and curve types
        -> no hardware layer
    */
    public static Animator animateViewsSequentially(final AnimatorsCallback animatorsCallback, final Runnable completion) {
        // Default types, no hardware layer.
        return animateViewsSequentially(defaultEaseType, defaultCurveType, false, animatorsCallback, completion);
    }

    /**
     * The same callback contract as animateViews, but the children run one after another, with no
     * delay and no overall duration.
     */
    public static Animator animateViewsSequentially(Interpolator.EaseType easeType, Interpolator.CurveType curveType, boolean hardwareAccerlation, final AnimatorsCallback animatorsCallback, final Runnable completion) {

        List<ViewValuesHolder> viewValuesHolderList = new ArrayList<ViewValuesHolder>();
        List<Animator> animatorList = new ArrayList<Animator>();

        if (animatorsCallback != null) {
            animatorsCallback.animatorsAnimateView(viewValuesHolderList, animatorList);
        }

        // No duration is set on this set, so each child keeps its own; animators built from
        // holders here run for the ValueAnimator default of 300 ms.
        AnimatorSet animatorSet = new AnimatorSet();

        JBAnimator.setAnimatorInterpolator(animatorSet, easeType, curveType);

        List<Animator> animatorSetList = new ArrayList<Animator>();


        for (ViewValuesHolder viewValuesHolder : viewValuesHolderList) {
            PropertyValuesHolder[] valuesHolders = new PropertyValuesHolder[viewValuesHolder.getValuesHolderList().size()];
            viewValuesHolder.getValuesHolderList().toArray(valuesHolders);

            Animator objectAnimator = JBAnimator.getObjectAnimator(viewValuesHolder.getView(), false, valuesHolders);

            JBAnimator.setAnimatorInterpolator(objectAnimator, easeType, curveType);

            animatorSetList.add(objectAnimator);
        }

        for (Animator animator : animatorList) {
            animatorSetList.add(animator);
        }

        // Children run in list order: every holder-built animator in the order the callback added
        // them, then the caller's animators.
        animatorSet.playSequentially(animatorSetList);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            // Same once-per-run guard as in animateViews.
            private boolean canceled;

            @Override
            public void onAnimationEnd(Animator animation) {

                if (canceled) {
                    canceled = false;
                    return;
                }

                if (animatorsCallback != null) {
                    animatorsCallback.animatorsCompleted(false);
                }


                if (completion != null) {
                    completion.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                if (animatorsCallback != null) {
                    animatorsCallback.animatorsCompleted(true);
                }

                if (completion != null) {
                    completion.run();
                }

                // Marks the cancel so the end that follows it does not report a second completion.
                canceled = true;
            }
        });

        if (hardwareAccerlation) {
            addAnimatorLayerTypeListener(animatorSet);
        }

        animatorSet.start();

        return animatorSet;
    }


    /**
     * Listener base that sends onAnimationEnd to onAnimationCompleted, while subclasses still have
     * to implement onAnimationStart. Cancel is not reported on its own, so a subclass sees a
     * canceled run and a finished run the same way.
     */
    public static abstract class AnimationListener implements Animator.AnimatorListener {

        @Override
        public abstract void onAnimationStart(Animator animation);

        @Override
        public void onAnimationEnd(Animator animation) {
            onAnimationCompleted(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // onAnimationEnd follows every cancel and completes it once
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        public abstract void onAnimationCompleted(Animator animation);
    }

    /**
     * Supplies the animations for animateViews and animateViewsSequentially: fill the two lists,
     * then receive animatorsCompleted once per run, with true if the run was canceled. Overriding
     * animatorsCompleted is optional.
     */
    public static abstract class AnimatorsCallback {

        /**
         * Called directly on the calling thread, before the AnimatorSet is built.
         */
        public abstract void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList);

        public void animatorsCompleted(boolean isCanceled) {
        }
    }

    /**
     * Single-view counterpart used by animateView, with the same once-per-run completion report.
     */
    public static abstract class AnimatorCallback {

        public abstract void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolderList);

        public void animatorCompleted(boolean isCanceled) {
        }
    }


    // === make PropertyValuesHolder
    public static PropertyValuesHolder getPropertyHolder(Property property, float toValue) {
        // A single value, so the start comes from the target's getter when the animation starts.
        return PropertyValuesHolder.ofFloat(property.asString(), toValue);
    }

    public static PropertyValuesHolder getPropertyHolder(Property property, float fromValue, float toValue) {
        return PropertyValuesHolder.ofFloat(property.asString(), fromValue, toValue);
    }

    /**
     * Int-typed, so the target must have a setProgress setter that takes an int.
     */
    public static PropertyValuesHolder getProgressHolder(int toValue) {
        return PropertyValuesHolder.ofInt(Property.PROGRESS.asString(), toValue);
    }

    public static PropertyValuesHolder getProgressHolder(int fromValue, int toValue) {
        return PropertyValuesHolder.ofInt(Property.PROGRESS.asString(), fromValue, toValue);
    }

    public static PropertyValuesHolder getAlphaHolder(float toAlpha) {
        return PropertyValuesHolder.ofFloat(Property.ALPHA.asString(), toAlpha);
    }

    // === ROTATION
    public static PropertyValuesHolder getRotationHolder(float toRotation) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION.asString(), toRotation);
    }

    public static PropertyValuesHolder getRotationXHolder(float toRotation) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_X.asString(), toRotation);
    }

    public static PropertyValuesHolder getRotationXHolder(float fromRotation, float toRotation) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_X.asString(), fromRotation, toRotation);
    }

    public static PropertyValuesHolder getRotationYHolder(float toRotation) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_Y.asString(), toRotation);
    }

    public static PropertyValuesHolder getRotationYHolder(float fromRotation, float toRotation) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_Y.asString(), fromRotation, toRotation);
    }

    // === SCROLL
    public static PropertyValuesHolder getScrollXHolder(int toValue) {
        // Int-typed like progress, matching View's setScrollX(int).
        return PropertyValuesHolder.ofInt(Property.SCROLL_X.asString(), toValue);
    }

    public static PropertyValuesHolder getScrollXHolder(int fromValue, int toValue) {
        return PropertyValuesHolder.ofInt(Property.SCROLL_X.asString(), fromValue, toValue);
    }

    public static PropertyValuesHolder getScrollYHolder(int toValue) {
        return PropertyValuesHolder.ofInt(Property.SCROLL_Y.asString(), toValue);
    }

    public static PropertyValuesHolder getScrollYHolder(int fromValue, int toValue) {
        return PropertyValuesHolder.ofInt(Property.SCROLL_Y.asString(), fromValue, toValue);
    }

    // === ROTATION Short Way
    // Wraps both rotations into one turn and, unless they are 180 degrees apart,
    // shifts the target so the animation takes the shorter direction.
    public static PropertyValuesHolder getRotationHolderShortWay(float fromRotate, float toRotation) {

        // A negative angle gets one turn added and a non-negative one is taken modulo 360: -90
        // becomes 270, and 450 becomes 90.
        float from = fromRotate < 0 ? fromRotate + 360 : fromRotate % 360;
        float to = toRotation < 0 ? toRotation + 360 : toRotation % 360;

        // The gap is truncated to whole degrees before comparing; intGap_otherWay is the same gap
        // measured around the other side of the circle.
        int intGap = (int) (from - to);
        int intGap_otherWay = intGap > 0 ? intGap - 360 : intGap + 360;

        // Example: from 350 to 10 gives a gap of 340 and -20 the other way, so to becomes 370 and
        // the view turns 20 degrees forward. From 10 to 350, to becomes -10.
        if (intGap != 180)
            if (Math.abs(intGap_otherWay) < Math.abs(intGap))
                to = intGap > 0 ? to + 360 : to - 360;

        // Both ends are given, so the view jumps to the wrapped start angle if its rotation was
        // different.
        return PropertyValuesHolder.ofFloat(Property.ROTATION.asString(), from, to);
    }

    // === TRANSLATION
    public static PropertyValuesHolder getTranslationXHolder(float toTranslation) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), toTranslation);
    }

    public static PropertyValuesHolder getTranslationXHolder(float fromTranslation, float toTranslation) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), fromTranslation, toTranslation);
    }

    public static PropertyValuesHolder getTranslationYHolder(float toTranslation) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), toTranslation);
    }

    public static PropertyValuesHolder getTranslationYHolder(float fromTranslation, float toTranslation) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), fromTranslation, toTranslation);
    }

    /**
     * Returns a new list, ready for getVVH or getObjectAnimator(target, list).
     */
    public static List<PropertyValuesHolder> getTranslationXYHolder(float toTranslationX, float toTranslationY) {

        List<PropertyValuesHolder> valuesHolderList = new ArrayList<PropertyValuesHolder>();

        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), toTranslationX));
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), toTranslationY));

        return valuesHolderList;
    }

    public static List<PropertyValuesHolder> getTranslationXYHolder(float fromTranslationX, float fromTranslationY, float toTranslationX, float toTranslationY) {

        List<PropertyValuesHolder> valuesHolderList = new ArrayList<PropertyValuesHolder>();

        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), fromTranslationX, toTranslationX));
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), fromTranslationY, toTranslationY));

        return valuesHolderList;
    }


    // === SCALE
    public static PropertyValuesHolder getScaleXHolder(float toScale) {
        return PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), toScale);
    }

    public static PropertyValuesHolder getScaleYHolder(float toScale) {
        return PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), toScale);
    }

    public static List<PropertyValuesHolder> getScaleXYHolder(float toScaleX, float toScaleY) {

        List<PropertyValuesHolder> valuesHolderList = new ArrayList<PropertyValuesHolder>();

        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), toScaleX));
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), toScaleY));

        return valuesHolderList;
    }

    public static List<PropertyValuesHolder> getScaleXYHolder(float fromScaleX, float fromScaleY, float toScaleX, float toScaleY) {

        List<PropertyValuesHolder> valuesHolderList = new ArrayList<PropertyValuesHolder>();

        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), fromScaleX, toScaleX));
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), fromScaleY, toScaleY));

        return valuesHolderList;
    }

    // === getRotate Rotate View ===
    public static List<PropertyValuesHolder> getViewRotateHolder(float scaleAtoBX, float scaleAtoBY, float fromRotation, float toRotation) {

        // Scale has end values only and starts from the view's current scale, while rotation has
        // both ends.
        List<PropertyValuesHolder> valuesHolderList = new ArrayList<PropertyValuesHolder>();

        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), scaleAtoBX));
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), scaleAtoBY));
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.ROTATION.asString(), fromRotation, toRotation));

        return valuesHolderList;
    }

    // === getView To PointF On Parent Holder ===
    public static List<PropertyValuesHolder> getViewToPointFOnParentHolder(View viewA, PointF b) {

        // The targets are the offsets from the center of the rectangle JBViewUtil reports for
        // viewA to point b, set as absolute translation values rather than added to the view's
        // current translation.
        List<PropertyValuesHolder> valuesHolderList = new ArrayList<PropertyValuesHolder>();

        RectF rectA = JBViewUtil.getRectFOnParent(viewA);

        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), b.x - rectA.centerX()));
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), b.y - rectA.centerY()));

        return valuesHolderList;
    }


    // === getPointF To PointF Holder ===

    /*
    * getPointFToPointFHolder
    * use startPoint and endPoint
    */
    public static List<PropertyValuesHolder> getPointFToPointFHolder(PointF a, PointF b) {

        // The translation that moves something at a over to b: a=(10,20) and b=(40,0) give
        // translationX 30 and translationY -20.
        List<PropertyValuesHolder> valuesHolderList = new ArrayList<PropertyValuesHolder>();

        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), b.x - a.x));
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), b.y - a.y));

        return valuesHolderList;
    }


    // === getView To Rect Holder ===
    public static List<PropertyValuesHolder> getViewToRectFHolder(View viewA, RectF b, boolean onScreen, ScaleType scaleType) {

        RectF rectA;

        // onScreen selects screen coordinates, otherwise parent coordinates; b must be in the same
        // space.
        if (onScreen) {
            rectA = JBViewUtil.getRectFOnScreen(viewA);
        } else {
            rectA = JBViewUtil.getRectFOnParent(viewA);
        }

        // b is resized in place, so the caller's RectF is changed by this call.
        changeRectToRect(rectA, b, scaleType);

        // The view's current scale multiplies and its current translation adds, so the results are
        // absolute targets that take its present transform into account.
        return getRectFToRectFHolder(rectA, b, viewA.getScaleX(), viewA.getScaleY(), viewA.getTranslationX(), viewA.getTranslationY());
    }




    // === getView To View Holder ===
    public static List<PropertyValuesHolder> getViewToViewHolder(View viewA, View viewB, boolean onScreen, ScaleType scaleType) {

        RectF rectA;
        RectF rectB;

        if (onScreen) {
            rectA = JBViewUtil.getRectFOnScreen(viewA);
            rectB = JBViewUtil.getRectFOnScreen(viewB);
        } else {

            // Parent coordinates compare only when both views share a parent; a mismatch is
            // logged, but the holders are still built.
            if (viewA.getParent() != viewB.getParent()) {
                Log.e(TAG, "getViewToViewHolder ERROR : PARENT MUST BE SAME");
            }

            rectA = JBViewUtil.getRectFOnParent(viewA);
            rectB = JBViewUtil.getRectFOnParent(viewB);
        }

        // Only rectB is fitted; rectA keeps viewA's shape.
        changeRectToRect(rectA, rectB, scaleType);

        // The two views' own scales are divided and their translations subtracted: with viewA at
        // scale 1 and viewB at scale 2, the rectangle ratio is multiplied by 0.5.
        return getRectFToRectFHolder(rectA, rectB,
                viewA.getScaleX() / viewB.getScaleX(),
                viewA.getScaleY() / viewB.getScaleY(),
                viewA.getTranslationX() - viewB.getTranslationX(),
                viewA.getTranslationY() - viewB.getTranslationY());
    }

    // === getRect To Rect Holder ===
    public static List<PropertyValuesHolder> getRectFToRectFHolder(RectF a, RectF b) {
        // For plain rectangles: no extra scale factor and no extra offset.
        return getRectFToRectFHolder(a, b, 1, 1, 0, 0);
    }

    public static List<PropertyValuesHolder> getRectFToRectFHolder(
            RectF a, RectF b, float scaleA_toScaleB_X, float scaleA_toScaleB_Y, float translationA_toTranslationB_X, float translationA_toTranslationB_Y) {

        List<PropertyValuesHolder> valuesHolderList = new ArrayList<PropertyValuesHolder>();

        // Scale is the size ratio times the extra factor; a zero width or height in a gives an
        // infinite or NaN scale, since this is float division.
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), (b.width() / a.width()) * scaleA_toScaleB_X));
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), (b.height() / a.height()) * scaleA_toScaleB_Y));

        // Example: a 100x50 at center (50,25) and b 200x100 at center (300,200) give scale 2 on
        // both axes and translation 250, 175, assuming the view scales about its center, which is
        // the default pivot.
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), (b.centerX() - a.centerX()) + translationA_toTranslationB_X));
        valuesHolderList.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), (b.centerY() - a.centerY()) + translationA_toTranslationB_Y));

        return valuesHolderList;
    }


    // === change Rect By ScaleType ===
    private static void changeRectToRect(RectF a, RectF b, ScaleType scaleType) {

        // Reshapes b to a's aspect ratio according to scaleType and leaves a untouched; FILL keeps
        // b as it is.
        if (scaleType != ScaleType.FILL) {

            ScaleType type = scaleType;

            if (type == ScaleType.FIT_ALL_SMALL || type == ScaleType.FIT_ALL_LARGE) {

                // Example: a 100x50 (ratio 2) and b 300x300 (ratio 1). FIT_ALL_SMALL picks
                // FIT_WIDTH because 2 is not below 1, and FIT_ALL_LARGE picks FIT_HEIGHT because 2
                // is above 1.
                if ((a.width() / a.height() < b.width() / b.height() && type == ScaleType.FIT_ALL_SMALL) || (a.width() / a.height() > b.width() / b.height() && type == ScaleType.FIT_ALL_LARGE)) {
                    type = ScaleType.FIT_HEIGHT;
                } else {
                    type = ScaleType.FIT_WIDTH;
                }
            }

            if (type == ScaleType.FIT_HEIGHT) {

                // FIT_HEIGHT keeps b's height and derives its width: in the example, 300 * 100 /
                // 50 = 600, so b spans -150 to 450 and covers the original square.
                float bWidth = b.height() * a.width() / a.height();

                // centerX is read before left changes; right is then built from the new left, and
                // both values are cast to int, dropping fractions toward zero.
                b.left = (int) (b.centerX() - bWidth / 2);
                b.right = (int) (b.left + bWidth);

            } else if (type == ScaleType.FIT_WIDTH) {

                // FIT_WIDTH keeps b's width: in the example, 300 * 50 / 100 = 150, so b spans 75
                // to 225 vertically and fits inside the original square.
                float bHeight = b.width() * a.height() / a.width();

                b.top = (int) (b.centerY() - bHeight / 2);
                b.bottom = (int) (b.top + bHeight);
            }
        }
    }

    // === ScaleType
    public enum ScaleType {

        /**
         * Leaves b unchanged, so the two axes may scale by different amounts.
         */
        FILL,
        /**
         * Keeps b's height and sets its width from a's aspect ratio, centered on b's old center.
         */
        FIT_HEIGHT,
        /**
         * Keeps b's width and sets its height from a's aspect ratio, centered on b's old center.
         */
        FIT_WIDTH,
        /**
         * Picks whichever fit keeps the whole shape inside b.
         */
        FIT_ALL_SMALL,
        /**
         * Picks whichever fit makes the shape cover b, extending past it on one axis.
         */
        FIT_ALL_LARGE;
    }

}
