/*
 * An image view that shows one bitmap at the box's size, placed so its centre sits on a given
 * point in the parent's coordinates. It moves by updatePosition, or follows a finger through its
 * own touch handling.
 */
package com.galvovex.dps.view.plugins.imgcmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.dps.utils.LogTag;

public class ImageItem extends ImageView {
	private static String TAG = "ImageItem";
	private int lastX, lastY;
	private Bitmap bp;
	private Box box;
	public ImageItem(Point pnt, Bitmap bp, Context context,Box box) {
		super(context);
		this.setImageBitmap(bp);
		this.box = box;
		this.bp = bp;
		this.setScaleType(ScaleType.CENTER_INSIDE);
		setLayout(pnt, box);
	}
	
	/**
	 * Returns the bitmap given at construction; it carries the image back when the layers are
	 * rebuilt.
	 */
	public Bitmap getImageItemBitmap(){
		return bp;
	}

	/**
	 * Example: point (300,250) with box 200x100 gives leftMargin 200 and topMargin 200.
	 */
	private void setLayout(Point pnt, Box box) {
		int leftMargin = pnt.x - box.getWidth() / 2;
		int topMargin = pnt.y - box.getHeight() / 2;
		LogTag.w("image item", "left=" + leftMargin + ",top=" + topMargin);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = leftMargin;
		layoutParams.topMargin = topMargin;
		this.setLayoutParams(layoutParams);
	}

	public void updatePosition(Point pnt) {
		setLayout(pnt, box);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses raw screen coordinates, so the view's own movement does not skew the delta;
		// layout() shifts its bounds without changing its layout params.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dX = (int) (event.getRawX() - lastX);
			int dY = (int) (event.getRawY() - lastY);

			LogTag.w(TAG, "dx=" + dX);
			LogTag.w(TAG, "dy=" + dY);
			LogTag.w(TAG, getLeft() + " left");
			LogTag.w(TAG, getRight() + " right");
			LogTag.w(TAG, getTop() + " top");
			LogTag.w(TAG, getBottom() + " bottom");
			int l = getLeft() + dX;
			int t = getTop() + dY;
			int r = getRight() + dX;
			int b = getBottom() + dY;

			layout(l, t, r, b);
			invalidate();

			// Storing the latest position makes each move apply only the step since the previous
			// event.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Size comes from the box, not the bitmap.
	 */
	public int getImageWidth() {
		return box.getWidth();
	}

	public int getImageHeight() {
		return box.getHeight();
	}

}
