package com.telverex.arsdk.camera;

import java.util.ArrayList;
import java.util.List;

/** 此类的作用在于更新从相机获得的实时数据，包括两部分，一部分是相机的BUFFER数据，另外一个是相机的实时纹理
 *This class update data acquired from camera. These data includes two parts. One is BUFFER, YUV
 *and the other is real-time texture of camera.
 */
public class DataRoute {

    /**接口列表:用于更新BUFFER的数据
     * Update the data of YUV buffer.
     */
    private static List<IUpdateFromBuffer> updateFromBufferList = new ArrayList<>();


    /**接口列表:用于更新实时纹理
     * Update real-time texture
     */
    private static List<IUpdateFromTexture> updateFromTextureList = new ArrayList<>();

    /**添加Buffer类数据的更新数据的接口（用户自定义）
     * Add update interface for receiving YUV data.
     * @param iUpdateFromBuffer 1:用户自定义的BUFFER数据更新接口
     * Update interface for receiving YUV data is defined by the developers. 1: User-defined YUV data update interface
     */
    public static void AddBufferRouteInterface(IUpdateFromBuffer iUpdateFromBuffer){
        // Duplicates are not checked, so adding the same listener twice keeps both entries. The
        // lists are static and shared by every camera instance.
        updateFromBufferList.add(iUpdateFromBuffer);
    }

    /**添加实时纹理类数据更新接口（用户自定义）
     * Add update interface for receiving real-time texture (user-defined)
     * @param iUpdateFromTexture 2:用户自定义的实时纹理接口
     * 2: User-defined real-time texture interface
     */
    public static void AddTextureRouteInterface(IUpdateFromTexture iUpdateFromTexture){
        updateFromTextureList.add(iUpdateFromTexture);
    }

    /**获得Buffer类数据的接口列表
     * Obtain the list of update interfaces class that applies YUV data
     * @return buffer类数据数据更新接口列表
     * Obtain update interface class that applies YUV data list
     */
    public static List<IUpdateFromBuffer> getBufferInterfaceList(){
        // Returns the live list, not a copy. Changes by the caller, and later clear() calls, show
        // through this reference.
        return updateFromBufferList;
    }

    /**
     * 获得实时纹理类数据的接口列表
     * Obtain update interface class that applies real-time texture list
     * @return 获得实时纹理类数据的接口列表
     * Obtain update interface class that applies real-time texture list
     */
    public static List<IUpdateFromTexture> getTextureInterfaceList(){
        return updateFromTextureList;
    }

    /**清空并释放数据更新接口列表的资源
     * Clear and release resources of update interface list
     */
    public static void clear(){
        updateFromBufferList.clear();
        updateFromTextureList.clear();
    }
}
