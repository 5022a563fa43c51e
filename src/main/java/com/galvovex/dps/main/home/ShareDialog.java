/*
 * Wraps a Dialog that shows four share entries and a cancel entry from goods_share_layout_phone.
 * The constructor inflates the layout, routes all five entries to this class's onClick and sizes
 * the content to the full screen. Callers then use show() and dismiss(). Of the five entries, only
 * cancel is handled, by dismissing the dialog.
 */
package com.galvovex.dps.main.home;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

public class ShareDialog implements View.OnClickListener {

    private static final int WIDTH = AndroidUtils.transform(354);
    private static final int HEIGHT = AndroidUtils.transform(395);
    
	private Dialog mDialog;
    
    private TextView mTvShare1, mTvShare2, mTvShare3, mTvShare4;
    private TextView mTvCancel;
    
    private int mWidth;
    private int mHeight;
	
	private Context mContext;
	
	public ShareDialog(Context context) {
		mContext = context;
		// The window fills the screen in both directions, tapping outside cancels the dialog, and
		// the options-panel drawable is made fully transparent.
		mDialog = new Dialog(mContext,
				R.style.setdialog);
		Window window = mDialog.getWindow();
		int layoutId = WindowManager.LayoutParams.MATCH_PARENT;
		window.setLayout(layoutId, layoutId);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		mDialog.setCanceledOnTouchOutside(true);
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
  			      (Context.LAYOUT_INFLATER_SERVICE);
  		
  		View v = inflater.inflate(R.layout.goods_share_layout_phone, null);
  		
  		mTvShare1 = (TextView) v.findViewById(R.id.tv_share1);
  		mTvShare2 = (TextView) v.findViewById(R.id.tv_share2);
  		mTvShare3 = (TextView) v.findViewById(R.id.tv_share3);
  		mTvShare4 = (TextView) v.findViewById(R.id.tv_share4);
  		mTvCancel = (TextView) v.findViewById(R.id.tv_cancel);
  		
  		mTvShare1.setOnClickListener(this);
  		mTvShare2.setOnClickListener(this);
  		mTvShare3.setOnClickListener(this);
  		mTvShare4.setOnClickListener(this);
  		mTvCancel.setOnClickListener(this);
  		
  		initWindowSize(v);
	}
	
	/**
	 * The pad and phone branches set the same values. The content view gets the screen width from
	 * index 0 and the height from index 1 of getScreenWidthAndHeight.
	 */
	private void initWindowSize(View v) {
		int[] wAh = AndroidUtils.getScreenWidthAndHeight(mContext);
		if (!DPSApplication.isPad) {
			mWidth = wAh[0];
			mHeight = wAh[1];
		}else {
			mWidth = wAh[0];
			mHeight = wAh[1];
		}
		if (DPSApplication.isPad) {
			mDialog.setContentView(v, new ActionBar.LayoutParams(mWidth, mHeight));
		}else {
			mDialog.setContentView(v, new ActionBar.LayoutParams(mWidth, mHeight));
		}
	}
	
	@Override
	public void onClick(View view) {
		// Only cancel has its own branch; taps on the four share entries reach default.
		switch (view.getId()) {
		case R.id.tv_cancel:
			dismiss();
			break;

		default:
			break;
		}
	}
	
	public void show(){
		mDialog.show();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}

}
