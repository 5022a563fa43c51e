/*
 * Callback the renderer uses on the GL thread to load content into the library.
 */
package com.galvovex.dps.view.plugins.obj3d.view;

import com.galvovex.graph3d.Graph3dLib;

public interface I3DRenderCreate {
    /**
     * 创建3D模型
     * @param graph3dLib
     */
    public void create(Graph3dLib graph3dLib);
}
