/*
 * Owns the top menu of the reading page and hides it 10 seconds after it is shown, unless
 * auto-hide is off. The EpubPageTopMenu is static, so one instance is shared by every
 * EpubPageMenu. The first constructor builds it, attaches it to the activity's drag layout and
 * gives it that object's handler. releaseResource clears it, so a later constructor builds a new
 * one.
 */
package com.galvovex.dps.view.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvovex.dps.core.EpubActivity;

/**
 * 书籍页面菜单
 */
public class EpubPageMenu {
    /**
     * LOG_TAG
     */
    private static final String TAG = "EpubPageMenu";

    private boolean isShow = false;
    private static final int PAGE_MENU_DELAY_TIME = 10 * 1000;

    private static EpubPageTopMenu mPageTopMenu = null;

    private boolean isAutoHide = true;

    /**
     * Any message closes the menu when it is showing and auto-hide is on. show posts message 0,
     * and the top menu's search, font and catalog buttons remove it to keep the menu open.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isShow && isAutoHide) {
                close();
            }
        }
    };

    /**
     * Delegates to the shared top menu, so a constructor must have run since the last
     * releaseResource.
     */
    public void setAllButtonClick(EpubPageTopMenu.ButtonOnClick btnButtonOnClick) {
        mPageTopMenu.setAllButtonClick(btnButtonOnClick);
    }

    public EpubPageMenu(Context context) {
        if (mPageTopMenu == null) {
            mPageTopMenu = new EpubPageTopMenu(context);

            // The context must be an EpubActivity; the menu goes into the drag layout's child at
            // index 1.
            RelativeLayout mPageTopMenuParent =
                    (RelativeLayout) ((EpubActivity) context).getDragLayout().getChildAt(1);
            mPageTopMenuParent.addView(
                    mPageTopMenu,
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mPageTopMenu.setHandler(mHandler);
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public void setAutoHide(boolean isAutoHide) {
        this.isAutoHide = isAutoHide;
    }

    public void show() {
        mPageTopMenu.showView();
        isShow = true;
        // Each show cancels the pending hide and starts the 10-second count again.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, PAGE_MENU_DELAY_TIME);
    }

    public void close() {
        mPageTopMenu.clearView();
        isShow = false;
        mHandler.removeMessages(0);
    }

    public void releaseResource() {

        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler = null;
        }
        if (mPageTopMenu != null) {
            mPageTopMenu.releaseResource();
            mPageTopMenu.removeAllViews();
            // Clearing the static reference makes the next EpubPageMenu constructor build and
            // attach a fresh top menu.
            mPageTopMenu = null;
        }
    }


    public EpubPageTopMenu getPageTopMenu() {
        return mPageTopMenu;
    }
}
