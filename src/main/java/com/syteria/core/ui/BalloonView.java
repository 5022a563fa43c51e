package com.syteria.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * A pop-up bubble laid out next to an anchor view; its gravity says on which side of the anchor it
 * stands (TOP, BOTTOM, LEFT, RIGHT, or CENTER over it).
 */
public class BalloonView extends FrameLayout {
	private int mGravity = Gravity.CENTER;

	public BalloonView(Context context) {
		this(context, null);
	}

	public BalloonView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
