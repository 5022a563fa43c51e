package com.syteria.reader.ui.general;

/**
 * Something a GlView draws. rebuild (re)makes its GL objects for the view's world matrix; the view
 * sets its model matrix and opacity before each draw, and destroys it once removed. Every call runs
 * on the renderer's thread.
 */
public abstract class GlModel {
    protected final float[] mWorldMatrix = new float[16];
    protected final float[] mLocalMatrix = new float[16];
    protected float mAlpha = 1f;
    private boolean mBuilt = false;

    public final boolean hasBuilt() {
        return mBuilt;
    }

    public final void rebuild(float[] worldMatrix) {
        System.arraycopy(worldMatrix, 0, mWorldMatrix, 0, 16);
        if (mBuilt) {
            onDestroy();
        }
        onBuild();
        mBuilt = true;
    }

    public final void destroy() {
        if (mBuilt) {
            onDestroy();
            mBuilt = false;
        }
    }

    public final void setLocalMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, mLocalMatrix, 0, 16);
    }

    public final void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public final void draw() {
        if (mBuilt) {
            onDraw();
        }
    }

    protected abstract void onBuild();

    protected abstract void onDestroy();

    protected abstract void onDraw();
}
