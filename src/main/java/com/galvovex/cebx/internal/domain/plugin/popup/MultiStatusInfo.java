/*
 * Groups the popup states behind an icon annotation with the flags that govern them: whether
 * popups exclude each other, close by a button, or open on the first state.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import java.util.ArrayList;

public class MultiStatusInfo {

    /** (unsigned int) 	定义弹出框参数的数量	 */
    private int statusNum;

    /** (array) 	定义多个弹出状态	 */
    private ArrayList<PopupObjects> popupObjects = new ArrayList<>();

    /**(Bool)    默认为YES,弹出框是否互斥 **/
    private boolean isMutex = true;

    /**(Bool)      默认为NO,是否通过弹出框上的按钮关闭 **/
    private boolean closeByButton;
    
    /**(Bool)      默认为NO,是否显示第一个状态 **/
    private boolean showFirstStatus;

    /**
     * Holds the declared Status_Num, which can differ from getPopupObjects().size().
     */
    public int getStatusNum() {
        return statusNum;
    }

    public void setStatusNum(int statusNum) {
        this.statusNum = statusNum;
    }

    /**
     * Returns the live list, not a copy; it starts empty, so it is null only if a setter passes
     * null.
     */
    public ArrayList<PopupObjects> getPopupObjects() {
        return popupObjects;
    }

    public void setPopupObjects(ArrayList<PopupObjects> popupObjects) {
        this.popupObjects = popupObjects;
    }

    public boolean isMutex() {
        return isMutex;
    }

    public void setMutex(boolean isMutex) {
        this.isMutex = isMutex;
    }

    public boolean isCloseByButton() {
        return closeByButton;
    }

    public void setCloseByButton(boolean closeByButton) {
        this.closeByButton = closeByButton;
    }

    public boolean isShowFirstStatus() {
        return showFirstStatus;
    }

    public void setShowFirstStatus(boolean showFirstStatus) {
        this.showFirstStatus = showFirstStatus;
    }

}
