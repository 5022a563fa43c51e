package com.telverex.arsdk.camera;

/**
 * 用于更新从TEXTURE中得到的数据
 * This class updates the texture data.
 *
 */

public interface IUpdateFromTexture {
    /**
     * @param TextureID 传入的纹理id
     *                  The id of texture.
     */
    void OnTextureAvaiable(int TextureID);
}
