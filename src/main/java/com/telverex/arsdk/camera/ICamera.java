package com.telverex.arsdk.camera;

import android.content.Context;

/**
 * ICamera是接口类
 * 用于操作架构中的相机实现，例如Camera_2_0
 * ICamera is interface class, used to operate camera implementations such as Camera_2_0
 *
 */

public interface ICamera {
    /**
     *
     * @param context 父亲的上下文
     *                Context of parent
     * @param activeMODULE 当前正在处理的activity
     *                     Current activity being processed
     * @param rotate activity的旋转方向
     *               Rotating direction of activity
     * @param cameraID 相机id（前置或后置）
     *                 Camera id (front or back)
     * @param cameraWidth 相机的宽度（在2.0中无效）
     *                    Width of camera（invalid in  API 2.0）
     * @param cameraHeight 相机的长度（在2.0中无效）
     *                     Height of camera (invalid in  API 2.0)
     * @return 相机打开是否成功 success or fail
     * Whether the camera is opened successfully
     */
    boolean init(Context context,int activeMODULE,int cameraID,int rotate,int cameraWidth,int cameraHeight);//通用部分

    /**
     * Draws one camera frame into the background texture. Call it once per frame, after
     * createRender.
     */
    void updateBackgroundTexture();//通用部分

    void releaseCamera();//通用部分

    /**
     * Call after init and createRender. In Camera_2_0, opening completes later on the camera
     * thread.
     */
    boolean startPreview();//通用部分

    int getCameraId();//通用部分

    int getCameraRotaion();//通用部分

    /**
     * Must come before createRender, because the render captures the texture id when it is built.
     */
    void setTexture(int id);//通用部分

    /**
     * Valid only after init has chosen a preview size.
     */
    int getCameraPreviewWidth();//通用部分

    int getCameraPreviewHeight();//通用部分

    int getCameraPreviewFormat();//通用部分

    int getScreenWidth();//通用部分

    int getScreenHeight();//通用部分

    boolean getSupportZoom();//通用部分

    int getMaxZoom();//通用部分

    boolean setZoom(int newZoom);//通用部分

    boolean createRender();//通用部分

    /**
     * Returns null while no render exists.
     */
    int[] getTextures();//通用部分

    void stopPreview();//通用部分

    /**
     * 获得支持纹理的宽度
     * Get width of supporting texture
     * @return 支持纹理的宽度
     * Get width of supporting texture
     */
    int getSupportTextureWidth();

    /**
     * 获得支持纹理的高度
     * Get height of supporting texture
     * @return 支持纹理的高度
     * Get height of supporting texture
     */
    int getSupportTextureHeight();
}
