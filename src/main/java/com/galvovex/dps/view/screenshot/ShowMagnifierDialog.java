/*
 * Shows a bitmap at its natural size inside a scroll view that moves in both directions on a black
 * background, with a button in the bottom-right corner that dismisses the dialog. The constructor
 * builds every view once through init; show(Bitmap) swaps the image and opens the dialog, so one
 * instance can be reused for many bitmaps.
 */
package com.galvovex.dps.view.screenshot;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.plugins.panim.MultiOrientationScrollView;

public class ShowMagnifierDialog extends Dialog {
	private ImageView mImageView;
	private MultiOrientationScrollView mScrollView;
	private ImageView mImageBtn;
	
	private Context mContext;
	public ShowMagnifierDialog(Context context) {
		super(context,R.style.dialog_3d_activity);
		mContext = context;
		init();
	}
	private void init(){
		mScrollView = new MultiOrientationScrollView(mContext);
		Window dialogWindow =getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		
		FrameLayout layout = new FrameLayout(mContext);
		mScrollView.setBackgroundColor(0xff000000);
		layout.addView(mScrollView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mImageBtn=new ImageView(mContext);
	    FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.gravity=Gravity.BOTTOM|Gravity.RIGHT;
	    //调节位置
	    params.bottomMargin=AndroidUtils.transform(50);
	    params.rightMargin = AndroidUtils.transform(100);
		layout.addView(mImageBtn,params);
		mImageBtn.setImageResource(R.drawable.generalbtn_amplify_un);
		setContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// Touches outside the dialog do not cancel it, so it closes through the button or the
		// default back-key cancel.
		setCanceledOnTouchOutside(false);
		
		mImageView = new ImageView(mContext);
		// CENTER applies no scaling; an image larger than the screen keeps its size, and the
		// wrap-content scroll view lets the user pan across it.
		mImageView.setScaleType(ImageView.ScaleType.CENTER);
		mScrollView.setVerticalScrollBarEnabled(true);
		mScrollView.setHorizontalScrollBarEnabled(true);
		mScrollView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		mScrollView.addView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mImageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	public void show(Bitmap bitmap) {
		// Replaces the previous image before showing; a null bitmap leaves the view empty.
		mImageView.setImageBitmap(bitmap);
		show();	
	}
}
