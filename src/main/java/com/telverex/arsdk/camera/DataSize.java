package com.telverex.arsdk.camera;

/**
 * 设置需要获取的相机BUFFER数据大小的class
 * Config class is used to set up the size of YUV buffer
 */
public class DataSize {

    private static IConfig config = null;//只能设置一个数据


    /**
     * Add Config（用户自定义）
     * 设置数据量回调的接口 Set data callback interface
     * @param data 回调的接口 Callback interface
     */

    public static void AddConfig(IConfig data){
        // Only one config is held. Each call replaces the previous one, and passing null removes
        // it.
        config = data;
    }

    public static IConfig getConfig(){
        return config;
    }
}
