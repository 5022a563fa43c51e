package com.telverex.arsdk.camera;

/**
 * 用于更新从BUFFER中得到的数据
 * This class updates the YUV data.
 *
 */

public interface IUpdateFromBuffer {
     /**
     * @param data 传入BUFFER的数组
     *             The array of YUV data;
     * @param Matrix 传入透视投影矩阵
     *               The perspective projection matrix.
     */
    void OnBufferAvaiable(byte[] data,float[] Matrix);
}
