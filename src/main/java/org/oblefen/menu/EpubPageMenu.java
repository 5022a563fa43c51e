/*
 * Pairs a top and a bottom menu view, both added to the hosting activity as overlays when
 * constructed, and shows, hides and frees them together. show() makes both visible and, when
 * auto-hide is on, posts a delayed message whose handler calls close() if the menu is still shown.
 * Both menus share one click callback set through setAllButtonClick. After releaseResource() the
 * menu fields are null, so show() and close() can no longer be called.
 */
package org.oblefen.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.galvovex.dps.core.EpubActivity;

public class EpubPageMenu {

	private final static String TAG = "EpubPageMenu";
	/**
	 * Each instance builds its own top menu and adds it to its own activity; releaseResource()
	 * clears it.
	 */
	private EpubPageTopMenu mPageTopMenu = null;
	// 菜单底部布画
	private EpubPageBottomMenu mPageBottomMenu = null;

	/**
	 * 菜单是否显示
	 */
	private boolean isShow = false;
	/**
	 * 菜单是否是在一定时间后隐藏.
	 */
	private boolean isAutoHide = true;
	/**
	 * Delay in milliseconds before the auto-hide message is delivered, so the menu closes ten
	 * seconds after the latest show().
	 */
	private static final int PAGE_MENU_DELAY_TIME = 10000;

	// Closes the menu on any message if it is shown and auto-hide is on
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isShow && isAutoHide) {
				close();
			}
		}
	};

	/**
	 * The context must be an EpubActivity, since both menu views are attached through its
	 * addContentView.
	 */
	public EpubPageMenu(Context context) {

		if (mPageTopMenu == null) {
			mPageTopMenu = new EpubPageTopMenu(context);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			((EpubActivity) context).addContentView(mPageTopMenu, lp);
		}

		if (mPageBottomMenu == null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Pins the bottom menu to the foot of the content frame; the top menu's params set no
			// gravity.
			params.gravity = Gravity.BOTTOM;
			mPageBottomMenu = new EpubPageBottomMenu(context);
			((EpubActivity) context).addContentView(mPageBottomMenu, params);
		}
	}

	/**
	 * 设置所有按钮的点击事件
	 * 
	 * @param btnButtonOnClick
	 */
	public void setAllButtonClick(ButtonOnClick btnButtonOnClick) {
		mPageTopMenu.setAllButtonClick(btnButtonOnClick);
		mPageBottomMenu.setAllButtonClick(btnButtonOnClick);
	}

	/**
	 * 菜单是否显示
	 * 
	 * @return
	 */
	public boolean isShow() {
		return isShow;
	}

	/**
	 * 设置菜单是否是在一定时间后隐藏.
	 * 
	 * @param x
	 *            true-隐藏/false-不隐藏
	 */
	public void setAutoHide(boolean x) {
		isAutoHide = x;
	}

	/**
	 * 显示菜单
	 */
	public void show() {
		mPageTopMenu.showView();
		mPageBottomMenu.showView();
		isShow = true;
		// Drops any pending hide so repeated calls restart the delay instead of stacking timers;
		// with auto-hide off the menu stays until close() is called.
		mHandler.removeMessages(0);
		if (isAutoHide) {
			mHandler.sendEmptyMessageDelayed(0, PAGE_MENU_DELAY_TIME);
		}
	}

	public void close() {
		mPageTopMenu.clearView();
		mPageBottomMenu.clearView();
		isShow = false;
	}

	/**
	 * 闭合激光笔的功能
	 */
	public void closeLaserPen() {
		if (mPageBottomMenu != null) {
			mPageBottomMenu.showLaserPen();
		}
	}

	/**
	 * Also nulls this instance's top menu.
	 */
	public void releaseResource() {
		mHandler.removeCallbacksAndMessages(null);
		if (mPageTopMenu != null) {
			mPageTopMenu.releaseResource();
			mPageTopMenu.removeAllViews();
			mPageTopMenu = null;
		}

		if (mPageBottomMenu != null) {
			mPageBottomMenu.releaseResource();
			mPageBottomMenu.removeAllViews();
			mPageBottomMenu = null;
		}
	}

	public EpubPageTopMenu getPageTopMenu() {
		return mPageTopMenu;
	}

	public EpubPageBottomMenu getPageBottomMenu() {
		return mPageBottomMenu;
	}
}
