/*
 * Sizes the bookshelf GridView to the screen. initialiseGridView picks a fixed column width for
 * pad or phone, then, by orientation, calls one of four helpers that count how many columns fit
 * and spread the leftover pixels as spacing and padding. initialiseGridViewListMode instead uses
 * one or two full-width columns. isPad separately estimates the screen diagonal in inches, while
 * pad versus phone comes from DPSApplication.isPadTemp.
 */
package com.galvovex.dps.main.shelf.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.MultiFilesActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.syteria.readerx.R;

public class Utils {

	/** 是否支持书的阴影(true表示支持) */
	public static final boolean SUPPORT_BOOK_SHADOW = false;

	/**
	 * @Description 获取设备的英寸
	 */
	public static double isPad(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double x = Math.pow(dm.widthPixels, 2);
		double y = Math.pow(dm.heightPixels, 2);
		Log.i("screenInches", "wwwwwwwwwwwwwwwwww" + dm.widthPixels);
		Log.i("screenInches", "hhhhhhhhhhhhhhhhhhh" + dm.heightPixels);
		Log.i("screenInches", "xxxxxxxxxxxxxxxxxxx" + dm.xdpi);
		Log.i("screenInches", "yyyyyyyyyyyyyyyyyyy" + dm.ydpi);
		Log.i("screenInches", "dddddddddddddddddddd" + dm.density);
		// Divides the diagonal in pixels by 160 times density, treating density as a multiple of
		// 160 dpi; for example, 1080x1920 at density 3 gives sqrt(4852800) ≈ 2203, and 2203 / 480
		// ≈ 4.59 inches.
		double screenInches = Math.sqrt(x + y) / (160 * dm.density);
		Log.i("screenInches", "sssssssssssssssssss" + screenInches);
		return screenInches;
	}

	/**
	 * @Description 初始化GridView
	 */
	public static int initialiseGridView(Context context, GridView gv) {
		int mWidth = 0;
		if (DPSApplication.isPadTemp) {
			mWidth = AndroidUtils.transform(172);
		} else {
			mWidth = AndroidUtils.transform(90);
		}
		gv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		gv.setCacheColorHint(Color.parseColor("#00000000"));// 透明
		gv.setColumnWidth(mWidth);
		gv.setNumColumns(GridView.AUTO_FIT);

		gv.setGravity(Gravity.CENTER);
		gv.setSelector(context.getResources().getDrawable(R.color.transparent));

		// If the orientation is neither landscape nor portrait, no helper runs and the grid keeps
		// AUTO_FIT columns with no custom spacing.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (DPSApplication.isPadTemp) {
				initLandScreenView(gv, context, mWidth);
			} else {
				initLandScreenViewCellphone(gv, context, mWidth);
			}
		}

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (DPSApplication.isPadTemp) {
				initPortScreenView(gv, context, mWidth);
			} else {
				initPortScreenViewCellphone(gv, context, mWidth);
			}
		}

		// Stretch is turned off after the helpers run, so the computed column width and spacing
		// are used as set rather than widened to fill the row.
		gv.setStretchMode(GridView.NO_STRETCH);
		gv.setVerticalScrollBarEnabled(false);
		return mWidth;
	}

	/**
	 * @Description 初始化GridView(用于"列表模式"/"下载管理"两种模式)
	 */
	public static int initialiseGridViewListMode(Context context, GridView gv) {
		gv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		gv.setCacheColorHint(Color.parseColor("#00000000"));// 透明

		gv.setGravity(Gravity.CENTER);
		gv.setSelector(context.getResources().getDrawable(R.color.transparent));

		int mWidth = initScreenViewListMode(gv, context);

		gv.setStretchMode(GridView.NO_STRETCH);
		gv.setVerticalScrollBarEnabled(false);
		return mWidth;
	}

	/**
	 * @Description 初始化ListMode界面
	 */
	public static int initScreenViewListMode(GridView gv, Context mContext) {
		// Uses the full screen width, and the pad and phone branches set the same values: two
		// half-width columns in landscape, one full-width column in portrait. The full width is
		// returned, not the column width.
		int mWidth = AndroidUtils.getScreenWidthAndHeight(mContext)[0];
		if (DPSApplication.isPadTemp) {
			// Orientation is read from DPSApplication.mContext rather than from the passed
			// context.
			if (DPSApplication.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
				gv.setNumColumns(2);
				gv.setColumnWidth(mWidth / 2);
			} else if (DPSApplication.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
				gv.setNumColumns(1);
				gv.setColumnWidth(mWidth);
			}
		} else {// 手机
			if (DPSApplication.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
				gv.setNumColumns(2);
				gv.setColumnWidth(mWidth / 2);
			} else if (DPSApplication.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
				gv.setNumColumns(1);
				gv.setColumnWidth(mWidth);
			}
		}

		gv.setPadding(0, 0,//
				0, 0);
		int marginWidth = AndroidUtils.transform(0);
		gv.setHorizontalSpacing(marginWidth);
		gv.setVerticalSpacing(marginWidth);

		gv.invalidate();

		return mWidth;
	}

	/**
	 * @Description 初始化横屏界面
	 */
	public static void initLandScreenView(GridView gv, Context context, int mWidth) {
		int paddingLeftAndRight = AndroidUtils.transform(55);
		AndroidUtils.transform(-1);
		int i = 5;
		int screenWidth = AndroidUtils.getScreenWidthAndHeight(context)[0];
		// Starts at five columns and drops one at a time until more than 40 px remain after both
		// side paddings and the columns; for example, width 2048, padding 110 and mWidth 344 leave
		// 108 px at five columns, so five are kept.
		while ((screenWidth - paddingLeftAndRight * 2 - mWidth * i) <= 40) {
			i--;
		}

		gv.setNumColumns(i);// 每列的个数
		int marginWidth = -1;
		if (i != 1) {
			// The leftover is split only between columns, since the sides already have fixed
			// padding: 108 / 4 = 27 px. A single column gets zero spacing, which avoids dividing
			// by zero.
			marginWidth = (screenWidth - paddingLeftAndRight * 2 - mWidth * i) / (i - 1);// i-1
		} else {
			marginWidth = 0;
		}
		gv.setPadding(paddingLeftAndRight, 0,//
				paddingLeftAndRight, 0);
		gv.setHorizontalSpacing(marginWidth);// 获取设备的分辨率来设置GridView的
		gv.invalidate();
	}

	/**
	 * @Description 初始化横屏界面(手机)
	 */
	public static void initLandScreenViewCellphone(GridView gv, Context context, int mWidth) {
		AndroidUtils.transform(-1);
		int i = 5;
		int screenWidth = AndroidUtils.getScreenWidthAndHeight(context)[0];
		// There is no fixed padding here: the leftover is split into i+1 equal gaps, used both as
		// side padding and between columns; for example, width 1920 and mWidth 270 leave 570 px at
		// five columns, and 570 / 6 = 95 px each.
		while ((screenWidth - mWidth * i) <= 40) {
			i--;
		}

		gv.setNumColumns(i);// 每列的个数
		int marginWidth = -1;
		if (i != 1) {
			marginWidth = (screenWidth - mWidth * i) / (i + 1);
		} else {
			marginWidth = 0;
		}
		gv.setPadding(marginWidth, 0,//
				marginWidth, 0);
		gv.setHorizontalSpacing(marginWidth);// 获取设备的分辨率来设置GridView的
		gv.invalidate();
	}

	/**
	 * @Description 初始化竖屏界面(PAD)
	 */
	public static void initPortScreenView(GridView gv, Context context, int mWidth) {
		AndroidUtils.transform(20);
		AndroidUtils.transform(-1);
		int i = 4;
		int deletewidth = 0;
		// In MultiFilesActivity the usable width is reduced by transform(150) before columns are
		// fitted.
		if (context instanceof MultiFilesActivity) {
			int editwidth = AndroidUtils.transform(150);
			deletewidth = editwidth;
		}

		int screenWidth = AndroidUtils.getScreenWidthAndHeight(context)[0] - deletewidth;
		// Pads start at four columns with a smaller 30 px threshold; for example, width 1536 and
		// mWidth 344 leave 160 px, giving four columns with 160 / 5 = 32 px gaps.
		while ((screenWidth - mWidth * i) <= 30) {
			i--;
		}

		gv.setNumColumns(i);// 每列的个数
		int marginWidth = -1;
		if (i != 1) {
			marginWidth = (screenWidth - mWidth * i) / (i + 1);
		} else {
			marginWidth = 0;
		}
		gv.setPadding(marginWidth, 0,//
				marginWidth, 0);
		gv.setHorizontalSpacing(marginWidth);// 获取设备的分辨率来设置GridView的
		gv.invalidate();
	}

	/**
	 * @Description 初始化竖屏界面 (手机)
	 */
	public static void initPortScreenViewCellphone(GridView gv, Context context, int mWidth) {
		AndroidUtils.transform(-1);
		int i = 3;
		int deletewidth = 0;
		if (context instanceof MultiFilesActivity) {
			int editwidth = AndroidUtils.transform(110);
			deletewidth = editwidth;
		}

		int screenWidth = AndroidUtils.getScreenWidthAndHeight(context)[0] - deletewidth;
		// Phones start at three columns, with transform(110) taken off in MultiFilesActivity; for
		// example, width 1080 and mWidth 270 leave 270 px, and integer division gives 67 px per
		// gap, leaving 2 px unassigned.
		while ((screenWidth - mWidth * i) <= 40) {
			i--;
		}

		gv.setNumColumns(i);// 每列的个数
		int marginWidth = -1;
		if (i != 1) {
			marginWidth = (screenWidth - mWidth * i) / (i + 1);
		} else {
			marginWidth = 0;
		}
		gv.setPadding(marginWidth, 0,//
				marginWidth, 0);
		gv.setHorizontalSpacing(marginWidth);// 获取设备的分辨率来设置GridView的
		gv.invalidate();
	}

}
