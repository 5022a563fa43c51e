/*
 * Callback that receives one int when a button is replaced.
 */
package com.galvovex.dps.view.controlpanel;

/**
 * 替换按钮回调
 *
 */
public interface IReplaceButtonCallback {

    public void setButtonInt(int btninit);
}
