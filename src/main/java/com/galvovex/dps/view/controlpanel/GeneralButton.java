/*
 * Puts the floating general-button controls onto a parent layout: a GeneralButtonBar and a
 * GeneralButtonMoveBtn linked to each other, with the move button drawn above the bar. One
 * constructor uses the activity's content view and GeneralButtonEvent for clicks. The other takes
 * a reader page layout and view and uses GeneralButtonEventForRA. In both, the click handler is
 * attached only after initGeneralButtonBar has built both views, since the handler is given them.
 */
package com.galvovex.dps.view.controlpanel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;

public class GeneralButton {

	private Context mContext;
	private ViewGroup mParentLayout;
	private GeneralButtonBar mGeneralButtonBar;
	private GeneralButtonMoveBtn mMenuBtn;
	private ReaderPageView mReadPageView;
	private boolean isPortrait = false;
	
	public GeneralButton(Context context) {
		mContext = context;
		// The context must be an Activity; its content frame becomes the parent layout.
		mParentLayout = (ViewGroup) ((Activity) context)
				.findViewById(android.R.id.content);

		initGeneralButtonBar();

		GeneralButtonEvent event = new GeneralButtonEvent(mContext,
				mParentLayout, mGeneralButtonBar, mMenuBtn);
		mGeneralButtonBar.setButtonOnClick(event.getBtnEvent());
	}

	public GeneralButton(Context context,ViewGroup parentLayout, ReaderPageView view,
			ReaderActivity.RelatedBookOp relatedBookOp,boolean isPortrait) {

		mContext = context;
		// isPortrait must be set before initGeneralButtonBar, which passes it to the move button.
		this.isPortrait = isPortrait;
		mParentLayout = parentLayout;
		mReadPageView = view;
		initGeneralButtonBar();

		GeneralButtonEventForRA event = new GeneralButtonEventForRA(mContext, mParentLayout,
				mReadPageView, mGeneralButtonBar, mMenuBtn, relatedBookOp);
		mGeneralButtonBar.setButtonOnClick(event.getBtnEvent());
	}
/**
 * 	是否显示按钮
 * @param show
 */
	public void showButton(boolean show){
		mMenuBtn.show(show);
	}

	private void initGeneralButtonBar() {

		mGeneralButtonBar = new GeneralButtonBar(mContext);
		mParentLayout.addView(mGeneralButtonBar,
				mGeneralButtonBar.getLayoutParams());

		mMenuBtn = new GeneralButtonMoveBtn(mContext,mGeneralButtonBar,isPortrait);
		mGeneralButtonBar.setMenuBtn(mMenuBtn);
		mParentLayout.addView(mMenuBtn, mMenuBtn.getLayoutParams());
		// Raising the bar first and the move button last keeps the move button on top.
		mGeneralButtonBar.bringToFront();
		mMenuBtn.bringToFront();
		
		// The move button's initial visibility comes from the IS_PLUS_SHOW flag in the data
		// preferences, which defaults to shown.
		SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		boolean is_plus_show = sp.getBoolean("IS_PLUS_SHOW", true);
		showButton(is_plus_show);
	}

	public GeneralButtonBar getmGeneralButtonBar() {
		return mGeneralButtonBar;
	}
	
	public GeneralButtonMoveBtn getmMenuBtn() {
		return mMenuBtn;
	}

	
	public void changeConfiguration() {
		mMenuBtn.initDircation();
	}

	public void onRender(){
		mGeneralButtonBar.getmGridview().update();
	}
}
