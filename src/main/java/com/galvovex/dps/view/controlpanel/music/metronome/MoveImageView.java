/*
 * Draws an image at a stored offset instead of its laid-out spot: onDraw re-frames the view at
 * positionX/positionY on each pass, so the move methods only change those fields and ask for a
 * redraw. Metronome uses it for the tempo slider, whose clamped positionY it reads back, and for
 * the switch knob.
 */
package com.galvovex.dps.view.controlpanel.music.metronome;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galvovex.dps.utils.AndroidUtils;

public class MoveImageView extends ImageView{
	
	
	private int positionY= 0;
	private int positionX=0;
	public MoveImageView(Context context) {
		super(context);
	}
	
	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs,0);
		
	}

	public MoveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getPositionY() {
		return positionY;
	}

	/**
	 * Takes the bottom-left corner: y is the bottom edge, so positionY becomes y minus the height.
	 */
	public void setLocation(int x,int y) {
		positionX=x;
		positionY=y-this.getHeight();
		this.setFrame(x, y-this.getHeight(), x+this.getWidth(), y);
	}
	
	/**
	 * On a move, records the touch Y without asking for a redraw, and returns false in every case.
	 */
	public boolean autoMouse(MotionEvent event){
		boolean flag=false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			positionY= (int) event.getY();
			break;
		default:
			break;
		}
		return flag;
	}
	
	public void moveToRight(){
		positionX=AndroidUtils.transform(82);
		postInvalidate();
	}
	
	public void moveToleft(){
		positionX=0;
		postInvalidate();
	}
	
	/**
	 * Clamped to 0..transform(440), the same limit Metronome divides by when it maps position to
	 * rate.
	 */
	public void moveUpDowm(float dis){
		Log.e("aaa", ""+dis);
		positionY+=(int)dis;
		if(positionY<0){
			positionY=0;
		}
		if (positionY> AndroidUtils.transform(440)) {
			positionY= AndroidUtils.transform(440);
		}
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Calling setFrame on each draw keeps the view at its stored offset with its current size.
		super.setFrame(positionX, positionY, positionX+this.getWidth(), positionY+this.getHeight());
		super.onDraw(canvas);
	}

}
