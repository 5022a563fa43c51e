/*
 * Shows one image file in a dialog, in one of two modes chosen at construction. In full-screen
 * mode the decoded bitmap becomes the frame layout's background and the close button dismisses;
 * otherwise the bitmap goes into the image view, the close button is hidden and a touch on the
 * layout dismisses. show and dismiss share one timestamp, so a call is ignored unless at least one
 * second has passed since the last accepted show or dismiss, and dismiss recycles the bitmap that
 * show decoded.
 */
package com.galvovex.dps.view.eduactionrecord.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.mobile.study.R;

public class ShowPictureDialog {
	private Context mContext;
	private Dialog mDialog;
	private ImageView mImageView;
	private Bitmap mBitmap;
	/**
	 * Time in milliseconds of the last accepted show or dismiss; starting at 0 lets the first call
	 * through.
	 */
	private long  timestamp = 0;
	private FrameLayout mLayout;
	private Button mCloseButton;
	private boolean isShowFullScreen;
	public ShowPictureDialog(Context context,boolean isFullScreen){
		mContext = context;
		mDialog = new Dialog(mContext,R.style.dialog);			
		Window dialogWindow = mDialog.getWindow();
		isShowFullScreen = isFullScreen;
		//设置dialog全屏，并把status bar去掉
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		dialogWindow.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 255);
		mDialog.setContentView(com.galvovex.dps.founderreader.R.layout.show_picture);
		mLayout = (FrameLayout)mDialog.findViewById(com.galvovex.dps.founderreader.R.id.show_img_layout);
		mImageView = (ImageView)mDialog.findViewById(com.galvovex.dps.founderreader.R.id.show_img_view);
		mCloseButton =(Button)mDialog.findViewById(com.galvovex.dps.founderreader.R.id.pic_close_btn);
		
		//控制布局的大小，默认为屏幕宽高
		DisplayMetrics dm=mContext.getApplicationContext().getResources().getDisplayMetrics();
    	FrameLayout imgLayout = (FrameLayout)mDialog.findViewById(com.galvovex.dps.founderreader.R.id.show_img_layout);
    	imgLayout.setMinimumHeight(dm.heightPixels);
		imgLayout.setMinimumWidth(dm.widthPixels);
		
		
		if(isShowFullScreen){
			mImageView.setLayoutParams(new FrameLayout.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT));
			mCloseButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}else{
			mCloseButton.setVisibility(View.INVISIBLE);
			// Returning false leaves the touch unconsumed after the dismiss request.
			imgLayout.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});
		}
	}
	
	public synchronized void show(String path){
		long nowTime = System.currentTimeMillis();
		// Example: a show at t=5000 sets timestamp to 5000, a dismiss at t=5600 fails 600 >= 1000
		// and does nothing, and one at t=6000 passes.
		if(nowTime - timestamp >= 1000){
			timestamp = nowTime;
			// The isShowing check keeps a second show from decoding over the bitmap still on
			// screen.
			if (mDialog != null && !mDialog.isShowing()) {
				if(isShowFullScreen){
					mBitmap = BitmapFactory.decodeFile(path);
					mLayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));
					mDialog.show();
				}else{
					mBitmap = BitmapFactory.decodeFile(path);
					mImageView.setImageBitmap(mBitmap);
					mDialog.show();
				}
			}
		}
	}	
	public synchronized void dismiss(){
		long nowTime = System.currentTimeMillis();
		if(nowTime - timestamp >= 1000){
			timestamp = nowTime;
			mDialog.dismiss();
			if(isShowFullScreen){
				// Detaching the drawable before recycling keeps the layout from drawing a recycled
				// bitmap, and clearing the field lets the next show decode afresh.
				mLayout.setBackgroundDrawable(null);
				if(mBitmap != null && !mBitmap.isRecycled()) {   
					mBitmap.recycle();   
					mBitmap = null;   
				} 
			}else{
				mImageView.setImageBitmap(null);
				if(mBitmap != null && !mBitmap.isRecycled()) {   
					mBitmap.recycle();   
					mBitmap = null;   
				} 
			}
		}
	}
}
