/*
 * Keeps the reader's top and bottom menu views and hides them on a timer. The constructor adds
 * both views to the hosting activity and gives each the same Handler. show() reveals the top menu
 * and posts message 0 with a delay. When that message arrives, handleMessage calls close() only if
 * the menu is still shown and auto-hide is on. Child views pause the timer by removing message 0
 * and post it again when their dialogs close.
 */
package com.galvovex.dps.view.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.core.readerpage.ReaderActivity;

public class ReaderPageMenu {
    // 单位 毫秒
    private static final int PAGE_MENU_DELAY_TIME = 1000 * 10;
    private static final String TAG = "PageMenu";
    private ReaderPageTopMenu mPageTopMenu = null;
    private PageBottomMenu mPageBottomMenu = null;
    // 当前菜单是否显示
    private boolean isShow = false;
    // 菜单是否自动隐藏
    private boolean isAutoHide = true;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both flags are read when the message is delivered, so calling setAutoHide(false)
            // after show() still keeps the menu open when the timer fires.
            if (isShow && isAutoHide) {
                close();
            }
        }
    };

    /**
     * The context is cast to ReaderActivity, so it must be one. The bottom menu spans the full
     * width and sits at the bottom right.
     */
    public ReaderPageMenu(Context context, Cover cover) {
        if (null == mPageTopMenu) {
            mPageTopMenu = new ReaderPageTopMenu(context, cover);
            ((ReaderActivity) context).addContentView(mPageTopMenu,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mPageTopMenu.setHandler(mHandler);
        }
        if (null == mPageBottomMenu) {
            FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            bottomParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            mPageBottomMenu = new PageBottomMenu(context);
            ((ReaderActivity) context).addContentView(mPageBottomMenu, bottomParams);
            mPageBottomMenu.setHandler(mHandler);
        }
    }

    public void setAllButtonClick(ReaderPageTopMenu.ButtonOnClick btnButtonOnClick) {
        mPageTopMenu.setAllButtonClick(btnButtonOnClick);
        mPageBottomMenu.setAllButtonClick(btnButtonOnClick);
    }

    public boolean isShow() {
        return isShow;
    }

    public void setAutoHide(boolean x) {
        this.isAutoHide = x;
    }

    /**
     * Earlier messages are not removed first. For example, two show() calls leave two messages
     * pending, and whichever fires first runs close(), which removes the other.
     */
    public void show() {
        mPageTopMenu.showView();
        isShow = true;
        // 延时操作
        mHandler.sendEmptyMessageDelayed(0, PAGE_MENU_DELAY_TIME);
    }

    /**
     * The view animates out only when it is shown, but the flag is always cleared and any pending
     * timer message is cancelled.
     */
    public void close() {
        if (isShow) {
            mPageTopMenu.clearView();
        }
        isShow = false;
        mHandler.removeMessages(0);
    }

    /**
     * Messages are removed before the handler is dropped, so no delayed close reaches the menus
     * after they are released.
     */
    public void releaseResource() {
        if (null != mHandler) {
            mHandler.removeMessages(0);
            mHandler = null;
        }
        if (null != mPageTopMenu) {
            mPageTopMenu.releaseResource();
            mPageTopMenu.removeAllViews();
            mPageTopMenu = null;
        }
        if (null != mPageBottomMenu) {
            mPageBottomMenu.releaseResource();
            mPageBottomMenu.removeAllViews();
            mPageBottomMenu = null;
        }
    }

    public ReaderPageTopMenu getPageTopMenu() {
        return mPageTopMenu;
    }

    public PageBottomMenu getPageBottomMenu() {
        return mPageBottomMenu;
    }
}
