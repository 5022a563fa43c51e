/*
 * Frame view holding the hide-menus layout: four direction arrows plus a GeneralButtonGridView of
 * function buttons. The dir field (0 left, 1 top, 2 right, 3 bottom) drives both the grid's
 * arrangement and the bar's gravity and negative edge margin, and updateLocation reapplies both
 * after each change. A tapped arrow sets dir and repositions the linked GeneralButtonMoveBtn,
 * which must be set through setMenuBtn before any arrow is tapped. Other views use clickEvent to
 * mark a grid button finished or to switch the grid's class.
 */
package com.galvovex.dps.view.controlpanel;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.menu.PageTopMenu;

public class GeneralButtonBar extends FrameLayout implements
		View.OnClickListener, IGeneralButtonListener {

	public final static String HIDEMENUS_SEQUENCE = "hidemenus_sequence";

	private FrameLayout mHideMenusLayout;
	private ImageView leftView;
	private ImageView topView;
	private ImageView bottomView;
	private ImageView rightView;
	private int dir = 2;// 0，左；1，上；2，右; 3, 下;
	private boolean isLevelShow = false;// 是否显示
	private GeneralButtonGridView mGridview;
	private GeneralButtonMoveBtn mHideMenusBtn;

	public GeneralButtonGridView getmGridview() {
		return mGridview;
	}

	public GeneralButtonBar(Context context) {
		super(context);
		mHideMenusLayout = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.hide_menus_layout_new, null);
		this.addView(mHideMenusLayout);
		initView(mHideMenusLayout);
	}

	/***
	 * 设置隐藏按钮的显示位置
	 */
	private void initView(FrameLayout v) {

		leftView = (ImageView) v.findViewById(R.id.left_ImageView);
		topView = (ImageView) v.findViewById(R.id.top_ImageView);
		bottomView = (ImageView) v.findViewById(R.id.bottom_ImageView);
		rightView = (ImageView) v.findViewById(R.id.right_ImageView);

		leftView.setOnClickListener(this);
		topView.setOnClickListener(this);
		bottomView.setOnClickListener(this);
		rightView.setOnClickListener(this);

		// isLevelShow is false at construction, so the bar starts invisible but still takes layout
		// space.
		if (isLevelShow) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.INVISIBLE);
		}

		// gridview
		mGridview = (GeneralButtonGridView) v.findViewById(R.id.gridView1);
		mGridview.setmParent(this);
		// gridview按钮所在的位置和方向
		updateLocation();

		// 布局
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
	}

	/**
	 * 根据方向调整gridview各功能按钮位置
	 */
	public void updateLocation() {
		// The grid is rearranged first, then the bar's own gravity and margin are applied for the
		// same dir.
		mGridview.updateGridviewLocation();
		setLayoutParams(changeHideMenusDirParam());
	}

	/***
	 * 根据方向设置布局参数的位置
	 */
	private FrameLayout.LayoutParams changeHideMenusDirParam() {
		// 布局
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switch (getDir()) {
		case 0:// 左边
			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			// The negative margin pushes the bar 30 transformed units past the left edge; the
			// other cases do the same on their own edge.
			lp.leftMargin = -AndroidUtils.transform(30);
			break;
		case 1:// 顶部
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lp.topMargin = -AndroidUtils.transform(30);
			break;
		case 2:
			lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			lp.rightMargin = -AndroidUtils.transform(30);
			break;
		case 3:
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			lp.bottomMargin = -AndroidUtils.transform(30);
			break;
		// A dir outside 0 to 3 leaves wrap-content params with no gravity or margin.
		default:
			break;
		}
		return lp;
	}

	/**
	 * 是否显示左中右布局
	 * 
	 * @param isShown
	 */
	public void showHideMenus(boolean isShown) {
		isLevelShow = isShown;
		if (isLevelShow) {
			this.setVisibility(View.VISIBLE);
		} else {
			// GONE also removes the bar from layout, unlike the INVISIBLE used in
			// showHideHideMenus, and only this method updates isLevelShow.
			this.setVisibility(View.GONE);
		}
	}

	public void showHideHideMenus(boolean isShown) {
		if (isShown) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.INVISIBLE);
		}
	}

	/***
	 * 方向按钮点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.right_ImageView:

			// The move button's position code depends on the chosen edge and on isLeft from
			// setBtnDir; for the right arrow it is 3 when isLeft and 4 otherwise.
			mHideMenusBtn.setButtonParams(isLeft ? 3 : 4);
			setDir(2);

			break;
		case R.id.top_ImageView: {
			setDir(1);
			mHideMenusBtn.setButtonParams(isLeft ? 1 : 2);
		}

			break;
		case R.id.bottom_ImageView:
			mHideMenusBtn.setButtonParams(isLeft ? 6 : 5);
			setDir(3);
			break;
		case R.id.left_ImageView:
			mHideMenusBtn.setButtonParams(isLeft ? 0 : 7);

			setDir(0);

			break;
		}
		// 按钮位置
		updateLocation();
	}

	public void setButtonOnClick(PageTopMenu.ButtonOnClick buttonClick) {
		mGridview.setButtonOnClick(buttonClick);

	}

	@Override
	public void clickEvent(BtnCallbackType btnFunction, int btnId) {
		int index;
		switch (btnFunction) {
		case Finish: {
			// picToPos maps a button image id to its grid position, or -1 if absent; a known
			// button is clicked again, otherwise its picToState entry is set to false.
			index = mGridview.picToPos.get(btnId, -1);
			if (index != -1) {
				mGridview.onItemClickListener(null, index);
			} else {
				mGridview.picToState.put(btnId, false);
			}
		}
			break;
		case ClassChange: {
			mGridview.setCurrentClass(btnId);
		}
			break;

		default:
			break;
		}
	}

	boolean isLeft = false;

	public int getDir() {
		return dir;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	/**
	 * 按下时的位置调整按钮方向
	 * 
	 * @param pointDir
	 */
	public void setBtnDir(int pointDir) {
		// Folds eight point directions into four edges as (p+1)%8/2: 0 and 7 give 0 (left), 1 and
		// 2 give 1 (top), 3 and 4 give 2 (right), 5 and 6 give 3 (bottom).
		setDir((pointDir + 1) % 8 / 2);
		int left = 0;
		int lt = 1;// pointDir=1也算是左
		int lb = 3;
		int leftT = 6;
		// isLeft is true only for point directions 0, 1, 3 and 6.
		isLeft = pointDir == left || pointDir == lt || pointDir == lb
				|| pointDir == leftT;
	}

	public void setMenuBtn(GeneralButtonMoveBtn menuBtn) {
		mHideMenusBtn = menuBtn;
	}
}
