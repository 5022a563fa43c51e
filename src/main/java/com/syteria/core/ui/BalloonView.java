package com.syteria.core.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * A pop-up bubble laid out next to an anchor view; its gravity says on which side of the anchor it
 * stands (TOP, BOTTOM, LEFT, RIGHT, or CENTER over it).
 */
public class BalloonView extends FrameLayout {
	private int mGravity = Gravity.CENTER;
	private final Point mIndicator = new Point();

	public BalloonView(Context context) {
		this(context, null);
	}

	public BalloonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Where the balloon's pointer to its anchor sits, in the balloon's coordinates. */
	public Point getIndicatorPosition() {
		return new Point(mIndicator);
	}

	/** Moves the pointer along the balloon's side (by offset pixels), to point at the anchor. */
	public void offsetIndicator(int offset) {
		if (mGravity == Gravity.LEFT || mGravity == Gravity.RIGHT) {
			mIndicator.y += offset;
		} else {
			mIndicator.x += offset;
		}
		invalidate();
	}

	public int getGravity() {
		return mGravity;
	}

	public void setGravity(int gravity) {
		if (mGravity != gravity) {
			mGravity = gravity;
			requestLayout();
		}
	}
}
