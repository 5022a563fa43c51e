/*
 * An image marker placed in a frame layout so its bottom centre sits just above a given point,
 * carrying a time value that a long press shows in a toast.
 */
package com.galvovex.dps.view.plugins.repeater;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.dps.founderreader.R;

@SuppressWarnings("deprecation")
public class MarkPointerView extends ImageView {

	
	private Drawable mDrawable;
	private int mWidth;
	private int mHeight;
	private int mTimer;
	private Context mContext;
	
	public MarkPointerView(Context context,int x,int y) {
		super(context);
		mContext=context;
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mDrawable=context.getResources().getDrawable(R.drawable.repeater_mark_tag);
		// The mark drawable must be a BitmapDrawable for this cast; its intrinsic size sets the
		// offsets in setLayout.
		mWidth=((BitmapDrawable)mDrawable).getIntrinsicWidth();
		mHeight=((BitmapDrawable)mDrawable).getIntrinsicHeight();
		setBackgroundDrawable(mDrawable);
		setLayout(x,y);
		
		setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Shows the raw stored number, not formatted time.
				Toast.makeText(mContext, String.valueOf(mTimer), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
	}
	
	 public void setLayout(int x,int y)
	{
	
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT);
		// Centres the marker on x: with x = 100 and a 20 px wide image the left margin is 90.
		lp.leftMargin=x-mWidth/2;
		// Puts the image's bottom edge 3 px above y.
		lp.topMargin=y-mHeight-3;
		setLayoutParams(lp);
	}
	 public int getTimer()
	 {
		 return mTimer;
	 }

	 public void setTimer(int mesc)
	 {
		 this.mTimer=mesc;
	 }
}
