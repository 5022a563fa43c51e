/*
 * Owns the reader's top menu and its auto-hide timing: the first instance builds a PdfPageTopMenu,
 * adds it to the ViewerActivity's content view and hands it this object's Handler. show animates
 * the menu in and queues message 0 for 10 s; the handler closes the menu only if it is still shown
 * and auto-hide is on, and close drops any queued message. releaseResource clears the static menu
 * so the next construction builds a fresh one.
 */
package com.galvovex.dps.view.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.galvovex.dps.core.ViewerActivity;

/**
 * 页面控制中心
 */
public class PdfPageMenu {
	private static final String TAG = "PdfPageMenu";
	/**
	 * Static, so it outlives this instance; a later PdfPageMenu reuses it without calling
	 * setHandler, leaving it tied to the Handler of the instance that created it.
	 */
	private static PdfPageTopMenu mPageTopMenu = null;
	private PdfPageBottomMenu mPageBottomMenu = null;
	private boolean isShow = false;
	private boolean isAutoHide = true;
	private static final int PAGE_MENU_DELAY_TIME = 10000;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isShow && isAutoHide) {
				close();
			}
		}
	};

	public PdfPageMenu(Context context) {
		if (mPageTopMenu == null) {
			mPageTopMenu = new PdfPageTopMenu(context);

			((ViewerActivity) context).addContentView(mPageTopMenu,
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));

			mPageTopMenu.setHandler(mHandler);
		}
	}

	/**
	 * 
	 * 设置点击事件
	 * 
	 * @param btnButtonOnClick
	 * 
	 */

	public void setAllButtonClick(PdfPageTopMenu.ButtonOnClick btnButtonOnClick) {
		mPageTopMenu.setAllButtonClick(btnButtonOnClick);
	}

	public boolean isShow() {
		return isShow;
	}

	public void setAutoHide(boolean x) {
		this.isAutoHide = x;
	}

	/**
	 * 
	 * 显示菜单
	 * 
	 */
	public void show() {
		mPageTopMenu.bringToFront();
		mPageTopMenu.showView();
		isShow = true;
		mHandler.sendEmptyMessageDelayed(0, PAGE_MENU_DELAY_TIME);
	}

	/**
	 * 
	 * 隐藏菜单
	 * 
	 */
	public void close() {
		mPageTopMenu.clearView();
		isShow = false;
		mHandler.removeMessages(0);
	}

	/** 释放资源 */
	public void releaseResource() {
		if (mHandler != null) {
			mHandler.removeMessages(0);
			mHandler = null;
		}
		if (mPageTopMenu != null) {
			mPageTopMenu.releaseResource();

			mPageTopMenu.removeAllViews();
			mPageTopMenu = null;
		}

	}

	public PdfPageTopMenu getPageTopMenu() {
		return mPageTopMenu;
	}

	public int getPageTopMenuHeight() {
		return mPageTopMenu.getTopMenuHeight();
	}

}
