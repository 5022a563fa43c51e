package com.telverex.arsdk.camera;

import android.graphics.SurfaceTexture;

/**
 * Receives the camera preview into the OpenGL texture the app made: the camera draws into
 * getSurfaceTexture() and each onDrawFrame() latches its newest frame into the texture.
 */
public class Render {
    private final int mTextureID;
    private SurfaceTexture mSurfaceTexture;

    public Render(int cameraId, int textureId, int previewWidth, int previewHeight, int rotateWidth,
            int rotateHeight, int textureWidth, int textureHeight, int rotation) {
        mTextureID = textureId;
        mSurfaceTexture = new SurfaceTexture(textureId);
        mSurfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public int[] getTexture() {
        return new int[] { mTextureID };
    }

    public void onDrawFrame() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
        }
    }

    public void stop() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
}
