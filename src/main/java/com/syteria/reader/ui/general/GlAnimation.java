package com.syteria.reader.ui.general;

/**
 * Moves a model from its start transform to an end over time; GlView sets the start from where
 * the model stands and feeds the frame times. The listener hears it start, end or be cancelled
 * (on the renderer's thread).
 */
public abstract class GlAnimation {
    private final long mDuration;
    private final GlAnimationListener mListener;
    private GlTransform mStartTransform = null;
    private long mStartTime = -1;
    private long mCurrentTime = 0;
    private boolean mEnded = false;

    protected GlAnimation(long duration, GlAnimationListener listener) {
        mDuration = duration;
        mListener = listener;
    }

    public final long getDuration() {
        return mDuration;
    }

    public final GlTransform getStartTransform() {
        return mStartTransform;
    }

    public final void setStartTransform(GlTransform transform) {
        mStartTransform = transform;
    }

    public final void setCurrentTime(long time) {
        if (mStartTime < 0) {
            mStartTime = time;
            if (mListener != null) {
                mListener.onAnimationStart(this);
            }
        }
        mCurrentTime = time;
        if (!mEnded && getFraction() >= 1) {
            mEnded = true;
            if (mListener != null) {
                mListener.onAnimationEnd(this);
            }
        }
    }

    /** How far the animation is, 0..1. */
    protected final float getFraction() {
        if (mDuration <= 0 || mStartTime < 0) {
            return mStartTime < 0 ? 0 : 1;
        }
        return Math.min(1f, (mCurrentTime - mStartTime) / (float) mDuration);
    }

    public final boolean hasEnded() {
        return mEnded;
    }

    public final void cancel() {
        if (!mEnded) {
            mEnded = true;
            if (mListener != null) {
                mListener.onAnimationCancel(this);
            }
        }
    }

    public abstract GlTransform getCurrentTransform();
}
