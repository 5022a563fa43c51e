package com.telverex.arsdk.camera;

/**用于配置BUFFER中数据大小的接口
 * The interface is used to configure the size of the data in the pre-processed image.
 */


public interface IConfig {
    /**获得提议的宽度
     * The width of pre-processed image which can be recommended by the developers.
     * @return 宽度（像素）Width (pixels)
     */
    int getSuggestWidth();

    /**是否需要缩放
     * Whether the pre-processed image needs scaling.
     * @return 是否需要缩放 Whether it needs scaling
     */
    boolean isNeedScaled();
}
