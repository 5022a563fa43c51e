/*
 * Fixed camera configuration: the suggested width is always -1 and no scaling is requested.
 */
package com.telverex.arsdk.ir;

import com.telverex.arsdk.camera.IConfig;

public class IRConfig implements IConfig{
    //尽量不要再修改
    private final static int SuggestWidth = -1;

    @Override
    public int getSuggestWidth() {
        return SuggestWidth;
    }

    @Override
    public boolean isNeedScaled() {
        return false;
    }
}
