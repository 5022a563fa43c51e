/*
 * Runs view animations through a wrapper that records the latest transformation it produced, so
 * callers can later ask where an animated view currently sits. startAnimation wraps and starts an
 * animation, getCurrentTransformation reads the recorded transformation back, and
 * getTransformedBounds maps the view's layout rectangle through that matrix. Views without an
 * animation, or with one not started here, report an identity transformation.
 */
package com.syteria.reader.ui.general;

import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class ViewAnimator {

    // An animation wrapper that keeps the current transformation.
    private static class AnimationWrapper extends AnimationSet {

        /**
         * Reused on every frame and handed out directly by getCurrentTransformation, so a caller's
         * reference changes as the animation runs.
         */
        private Transformation mCurTransform = new Transformation();

        public AnimationWrapper(Animation anim) {
            super(false);
            addAnimation(anim);
            // Fill-after keeps the final transformation applied once the animation ends, so the
            // recorded value still describes the view.
            setFillAfter(true);
            setFillEnabled(true);
            setDuration(anim.getDuration());
        }

        public Transformation getCurrentTransformation() {
            return mCurTransform;
        }

        @Override
        public boolean getTransformation(long currentTime,
                Transformation outTransformation) {
            boolean more = super.getTransformation(currentTime, outTransformation);
            // Keeps a copy, as the caller's object is shared by the parent for other children.
            mCurTransform.set(outTransformation);
            return more;
        }
    }

    public static void startAnimation(View view, Animation animation) {
        if (view.getAnimation() != null)
            view.getAnimation().cancel();
        AnimationWrapper wrap = new AnimationWrapper(animation);
        view.startAnimation(wrap);
        // Computing one frame right away fills mCurTransform for a zero-length animation without
        // waiting for the next draw.
        if (animation.getDuration() == 0) {
            Transformation t = new Transformation();
            view.getAnimation().getTransformation(
                    AnimationUtils.currentAnimationTimeMillis(), t);
        }
    }

    public static void stopAnimation(View view) {
        view.clearAnimation();
    }

    public static RectF getTransformedBounds(View view) {
        RectF returnBounds = new RectF(view.getLeft(), view.getTop(),
                view.getRight(), view.getBottom());
        Transformation t = getCurrentTransformation(view);
        // For example, a view laid out at 0,0,100,50 under a 2x scale from the origin maps to
        // 0,0,200,100.
        t.getMatrix().mapRect(returnBounds);
        return returnBounds;
    }

    public static Transformation getCurrentTransformation(View view) {
        // A new Transformation is the identity, so views without a wrapper keep their plain layout
        // bounds.
        Transformation t = view.getAnimation() == null ? new Transformation() :
                !(view.getAnimation() instanceof AnimationWrapper) ?
                new Transformation() :
                ((AnimationWrapper) view.getAnimation()).getCurrentTransformation();
        return t;
    }
}
