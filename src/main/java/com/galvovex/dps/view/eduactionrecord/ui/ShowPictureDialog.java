/*
 * Shows a picture file in a dialog. In full-screen mode it is the background, with a close button;
 * otherwise it sits in an ImageView and any touch closes it. The constructor fixes the mode and
 * builds the views once. show decodes the file into mBitmap and displays it, and dismiss hides the
 * dialog and recycles that bitmap. Both share a one-second timestamp guard.
 */
package com.galvovex.dps.view.eduactionrecord.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.mobile.study.R;

public class ShowPictureDialog {
	
	private Context mContext;
	private Dialog mDialog;
	private FrameLayout mLayout;
	private ImageView mImageView;
	private Button mCloseButton;
	private Bitmap mBitmap;
	/**
	 * Milliseconds of the last accepted show or dismiss; starting at 0 lets the first call
	 * through.
	 */
	private long timestamp = 0;
	
	private boolean isShowFullScreen = true;
	
	public ShowPictureDialog (Context context,boolean FullScreen){
		mContext = context;
		mDialog = new Dialog(context,R.style.dialog);
		Window window = mDialog.getWindow();
	    isShowFullScreen = FullScreen;
		window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mDialog.setFeatureDrawableAlpha(0, 255);
		mDialog.setContentView(com.galvovex.dps.founderreader.R.layout.show_picture);
		mLayout =  (FrameLayout)mDialog.findViewById(com.galvovex.dps.founderreader.R.id.show_img_layout);
		mImageView = (ImageView)mDialog.findViewById(com.galvovex.dps.founderreader.R.id.show_img_view);
		mCloseButton = (Button) mDialog.findViewById(com.galvovex.dps.founderreader.R.id.pic_close_btn);
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();    
		  DisplayMetrics groupContentDisplayMetrics = dm;
		FrameLayout l = (FrameLayout)mDialog.findViewById(com.galvovex.dps.founderreader.R.id.show_img_layout);
		// The layout's minimum size is the full display in pixels, so it fills the screen whatever
		// the picture size.
		l.setMinimumHeight(groupContentDisplayMetrics.heightPixels);
		l.setMinimumWidth(groupContentDisplayMetrics.widthPixels);
		
		// Full-screen mode stretches the image view and relies on the close button. The other mode
		// hides the button, still keeping its space as INVISIBLE, and closes on a touch anywhere
		// in the layout.
		if(isShowFullScreen){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mImageView.setLayoutParams(lp);
			mCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
		}else{
			mCloseButton.setVisibility(View.INVISIBLE);
			l.setOnTouchListener(new View.OnTouchListener() {
                  
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                	dismiss();
                        // Returning false leaves the touch unconsumed.
                        return false;
                }
	        });
		}
		
	}
	public synchronized void show(String url){
		long currTime = System.currentTimeMillis();
		// Example: a show at 5000 ms then a dismiss at 5600 ms drops the dismiss, since 600 is
		// under 1000; this also absorbs repeated taps.
		if(currTime - timestamp >= 1000L){
			timestamp = currTime;
		
			// A call while already showing keeps the current picture but still advances timestamp.
			if(mDialog != null && !mDialog.isShowing()){
				if(isShowFullScreen){
					mBitmap = BitmapFactory.decodeFile(url);
					// As the layout background, the bitmap is stretched to fill the layout instead
					// of being placed in the ImageView.
					mLayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));
					mDialog.show();
					
				}else{
					mBitmap = BitmapFactory.decodeFile(url);
					mImageView.setImageBitmap(mBitmap);
					mDialog.show();
				}
			}
		}
	}
	
	public synchronized void dismiss(){
		long currTime = System.currentTimeMillis();
		if(currTime - timestamp >= 1000L){
			timestamp = currTime;
			// Views are cleared before the bitmap is recycled, so nothing still draws a recycled
			// bitmap.
			mDialog.dismiss();
		
			if(isShowFullScreen){
				mLayout.setBackgroundDrawable(null);
				if(mBitmap != null && !mBitmap.isRecycled()){
					mBitmap.recycle();
					mBitmap = null;
				}
			}else{
				mImageView.setImageBitmap(null);
				if(mBitmap != null && !mBitmap.isRecycled()){
					mBitmap.recycle();
					mBitmap = null;
				}
			}
		}
	}
}
