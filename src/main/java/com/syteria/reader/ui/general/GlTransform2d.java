/*
 * Holds a flat transform: a centre, a rotation in degrees about z, x and y scales, and a settable
 * opacity. It builds the 4x4 model matrix from these, and blends linearly toward another transform
 * for animations.
 */
package com.syteria.reader.ui.general;

import android.opengl.Matrix;

/**
 * A flat transform: a model centred at a point of the view, turned by a rotation (degrees) and
 * scaled on x and y, with an opacity.
 */
public class GlTransform2d implements GlTransform {
    private final float[] mCenter;
    private final float mRotation;
    private final float mScaleX;
    private final float mScaleY;
    private float mOpacity;

    public GlTransform2d(float[] center, float rotation, float scaleX, float scaleY) {
        this(center, rotation, scaleX, scaleY, 1.0f);
    }

    public GlTransform2d(float[] center, float rotation, float scaleX, float scaleY, float opacity) {
        // The centre is copied, and a two-element array gets z 0. getCenter returns a copy too, so
        // callers cannot move this transform.
        mCenter = new float[] { center[0], center[1], center.length > 2 ? center[2] : 0 };
        mRotation = rotation;
        mScaleX = scaleX;
        mScaleY = scaleY;
        mOpacity = opacity;
    }

    public float[] getCenter() {
        return mCenter.clone();
    }

    public float getRotation() {
        return mRotation;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    @Override
    public float getOpacity() {
        return mOpacity;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    @Override
    public float[] getMatrix() {
        // Translate, rotate and scale post-multiply, so a vertex is scaled first, turned about the
        // origin, then moved to the centre. With scale 2 and rotation 90, (1,0) becomes (2,0),
        // then (0,2), before the shift.
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, mCenter[0], mCenter[1], 0);
        Matrix.rotateM(m, 0, mRotation, 0, 0, 1);
        Matrix.scaleM(m, 0, mScaleX, mScaleY, 1);
        return m;
    }

    /** The transform a fraction (0..1) of the way from this one to dest. */
    public GlTransform2d interpolate(GlTransform2d dest, float fraction) {
        // Every field, opacity included, moves linearly: fraction 0.5 between rotations 0 and 90
        // gives 45, and fractions outside 0..1 extrapolate.
        float[] c = new float[3];
        for (int i = 0; i < 3; ++i) {
            c[i] = mCenter[i] + (dest.mCenter[i] - mCenter[i]) * fraction;
        }
        return new GlTransform2d(c, mRotation + (dest.mRotation - mRotation) * fraction,
                mScaleX + (dest.mScaleX - mScaleX) * fraction, mScaleY + (dest.mScaleY - mScaleY) * fraction,
                mOpacity + (dest.mOpacity - mOpacity) * fraction);
    }
}
