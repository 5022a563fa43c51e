/*
 * Animates a model toward a fixed flat destination. The progress is eased through a decelerate
 * curve before blending from the start transform that GlView sets.
 */
package com.syteria.reader.ui.general;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Moves a model from where it stands to a flat transform, easing out.
 */
public class GlTransform2dAnimation extends GlAnimation {
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    private final GlTransform2d mDest;

    public GlTransform2dAnimation(GlTransform2d dest, long duration) {
        this(dest, duration, null);
    }

    public GlTransform2dAnimation(GlTransform2d dest, long duration, GlAnimationListener listener) {
        super(duration, listener);
        mDest = dest;
    }

    @Override
    public GlTransform getCurrentTransform() {
        GlTransform start = getStartTransform();
        // If the start transform is not flat, or the animation has ended or been cancelled, the
        // destination comes back as it is, so the model jumps there.
        if (!(start instanceof GlTransform2d) || hasEnded()) {
            return mDest;
        }
        return ((GlTransform2d) start).interpolate(mDest, INTERPOLATOR.getInterpolation(getFraction()));
    }
}
