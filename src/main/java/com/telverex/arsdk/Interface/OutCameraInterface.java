/*
 * Declares the calls a host uses to drive a camera-backed AR preview: native setup and teardown,
 * camera init, render creation, preview start, per-frame update, stop, zoom, and queries for
 * preview, screen and texture sizes.
 */
package com.telverex.arsdk.Interface;

public interface OutCameraInterface {
    boolean createRender();//创建OGL,绑定surftext等等相关操作，否则view为空
    int getCameraPreviewFormat();
    int getCameraPreviewHeight();
    int getCameraPreviewWidth();
    int getCameraRotaion();
    int getMaxZoom();
    int getScreenHeight();
    int getScreenWidth();
    int getSupportTextureHeight();
    int getSupportTextureWidth();
    boolean getSupportZoom();
    int[] getTextures();

    void setTexture(int texture);

    boolean init(int activeModule,int mCameraId, int surfaceRotaion, int ViewWidth, int ViewHight);
    void jniInit(Object activity);
    void jniUnit();
    void releaseCamera();

    boolean setZoom(int level);
    boolean startPreview();
    void stopPreview();
    void updatePreview();

}
