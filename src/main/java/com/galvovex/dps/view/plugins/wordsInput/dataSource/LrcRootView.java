/*
 * Wraps a single LrcView in a LinearLayout, added at construction with wrap-content size and
 * layout weight 16.
 */
package com.galvovex.dps.view.plugins.wordsInput.dataSource;

import android.content.Context;
import android.widget.LinearLayout;

import com.galvovex.dps.view.plugins.recoderplayer.IOnExitListener;
import com.galvovex.dps.view.plugins.wordsInput.LrcView;

public class LrcRootView extends LinearLayout {

	private Context context;
	LrcView lrcView;
	private IOnExitListener onExitListener;
	
	public LrcRootView(Context context) {
		super(context);
		this.context = context;
		lrcView = new LrcView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 16);
		addView(lrcView, layoutParams);
	}
	/**
	 * Passes the listener straight to the child LrcView, which calls it when cancel is pressed.
	 */
	public void setOnExitListener(IOnExitListener onExitListener){
		lrcView.setOnExitListener(onExitListener);
	}
}
