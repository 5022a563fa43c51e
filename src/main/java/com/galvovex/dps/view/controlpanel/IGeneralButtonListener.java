/*
 * Callback for menu button events; each call gives the kind of event and a number with it.
 */
package com.galvovex.dps.view.controlpanel;

/**
 * 菜单按钮的接口
 *
 */
public interface IGeneralButtonListener {

    public enum BtnCallbackType {
        ClassChange, Finish, GetActvity
    }

    public void clickEvent(BtnCallbackType type, int num);
}
