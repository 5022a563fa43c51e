/*
 * Click handler for the general grid buttons, returned by getBtnEvent and keyed on each button's
 * drawable id. Each tool (curtain, laser pen, spotlight, picture capture) is created when isStart
 * is true and removed and released when it is false, with the live view kept in a field between
 * the two calls. The browser button opens Html5Activity at a fixed URL, and the screen button
 * captures at once. shotScreen and shotPic are protected and take a page number; this class always
 * passes -1.
 */
package com.galvovex.dps.view.controlpanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.browser.Html5Activity;
import com.galvovex.dps.view.laserpen.LaserPenView;
import com.galvovex.dps.view.menu.PageTopMenu;
import com.galvovex.dps.view.screenshot.CurtainSelectView;
import com.galvovex.dps.view.screenshot.NewSpotlightLayout;
import com.galvovex.dps.view.screenshot.ScreenShotSelectView;

public class GeneralButtonEvent {
	/**
	 * 背光托板视图
	 */
	protected CurtainSelectView mCurtain;
	/**
	 * 聚光灯视图
	 */
	protected NewSpotlightLayout mSpotlight;
	/**
	 * 激光笔
	 */
	protected LaserPenView mLaserView;

	/**
	 * 截屏
	 */
	protected ScreenShotSelectView mScreenShot;

	protected Context mContext;
	protected ViewGroup mParentLayout;
	protected GeneralButtonBar mGeneralButtonBar;
	protected GeneralButtonMoveBtn mMenuBtn;

	public GeneralButtonEvent(Context context, ViewGroup parentLayout,
			GeneralButtonBar generalButtonBar, GeneralButtonMoveBtn mMenuBtn) {
		mContext = context;
		mParentLayout = parentLayout;
		mGeneralButtonBar = generalButtonBar;
		this.mMenuBtn = mMenuBtn;
	}

	public PageTopMenu.ButtonOnClick getBtnEvent() {
		return generalBtnOnClick;
	}

	public ViewGroup getParentView() {
		return mParentLayout;
	}

	/**
	 * Returns true for every id, including ids with no case.
	 */
	PageTopMenu.ButtonOnClick generalBtnOnClick = new PageTopMenu.ButtonOnClick() {

		@Override
		public boolean buttonClick(int id, boolean isStart) {

			switch (id) {
			case R.drawable.generalbtn_browser_a:

				Intent i = new Intent(mContext, Html5Activity.class);
				i.putExtra("url", "http://www.baidu.com");
				mContext.startActivity(i);
				break;

			case R.drawable.generalbtn_curtain_a: 
				if (isStart) {
					// A new curtain is built on each start, and the parent and bar are handed to
					// it; this code only shows and raises it.
					mCurtain = new CurtainSelectView(
							mContext,getParentView(),mGeneralButtonBar);

					mCurtain.setVisibility(View.VISIBLE);
					mCurtain.bringToFront();
				} else {
					// The view is removed from the parent before onDestroy, and the field is
					// cleared even when it was already null.
					if (mCurtain != null) {
						getParentView().removeView(mCurtain);
						mCurtain.onDestroy();

					}
					mCurtain = null;
					System.gc();
				}
				break;
			// Both pen drawables fall through to the same handling.
			case R.drawable.generalbtn_pen_a:
				
			case R.drawable.generalbtn_pen_a_un:

				if (isStart) {
					// The laser view is created once and sized to the parent's current width and
					// height; a parent not yet laid out gives zero size.
					if (mLaserView == null) {
						mLaserView = new LaserPenView(mContext);

						FrameLayout.LayoutParams laserLp = new FrameLayout.LayoutParams(
								getParentView().getWidth(), getParentView()
										.getHeight(),
								3);
						mLaserView.setLayoutParams(laserLp);
					}
					getParentView().addView(mLaserView);
					mLaserView.bringToFront();
					// The bar and move button are raised again after the laser view so they stay
					// above it.
					bringGeneralToFrist();

				} else {
					// Removal goes through the view's actual parent, and only when it still has
					// one.
					if (mLaserView != null && mLaserView.getParent() instanceof ViewGroup) {
						((ViewGroup) mLaserView.getParent()).removeView(mLaserView);
					}
					mLaserView = null;
					System.gc();
				}

				break;

			case R.drawable.generalbtn_screen_a:				
				shotScreen(-1);
				break;

			case R.drawable.generalbtn_printscreen_a:
				
				if (isStart) {
					shotPic(-1);
				} else {

					if (mScreenShot != null) {
						mParentLayout.removeView(mScreenShot);
						mScreenShot.onDestroy();
						mScreenShot = null;
					}
				}
				
				break;
			case R.drawable.generalbtn_spot_a: 
				
				if (isStart) {
					// The spotlight comes from NewSpotlightLayout.getInstance rather than a
					// constructor.
					mSpotlight = NewSpotlightLayout.getInstance(mContext,getParentView(),mGeneralButtonBar);
					mSpotlight.setVisibility(View.VISIBLE);
					mSpotlight.bringToFront();
				} else {
					if (mSpotlight != null) {
						if (mSpotlight.getParent() instanceof ViewGroup) {
							((ViewGroup) mSpotlight.getParent()).removeView(mSpotlight);
						}
						mSpotlight.onDestroy();
					}
					mSpotlight = null;
					System.gc();
				}
				break;
			}
			return true;
		}
		
		private void bringGeneralToFrist(){
			mGeneralButtonBar.bringToFront();
			mMenuBtn.bringToFront();		
		}		
	};

	protected void shotScreen(int pageNum) {
		mScreenShot = new ScreenShotSelectView(mContext, mParentLayout,mGeneralButtonBar);
		mScreenShot.setPageNum(pageNum);
		mScreenShot.shotScreen(((Activity) mContext).getWindow().getDecorView());		
	}

	protected void shotPic(int pageNum) {
		// The bar and move button are hidden while the picture is captured, then shown again after
		// shotPicBefore returns.
		mGeneralButtonBar.showHideHideMenus(false);
		mMenuBtn.setVisibility(false);
		mScreenShot = new ScreenShotSelectView(mContext, mParentLayout,mGeneralButtonBar);
		mScreenShot.setPageNum(pageNum);
		// A false result removes the view and clears the field, so a later stop has nothing to
		// remove.
		if(!mScreenShot.shotPicBefore(((Activity) mContext).getWindow().getDecorView())){
			mParentLayout.removeView(mScreenShot);
			mScreenShot = null;
		}
		mGeneralButtonBar.showHideHideMenus(true);
		mMenuBtn.setVisibility(true);
	}

}
