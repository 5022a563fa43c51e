package com.galvovex.dps.view.plugins.imgcmp;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The slider of the image compare plug-in. Dragging it (events in the compare view's coordinates)
 * moves the split: the top image is cut to the slider's position, the bottom image shows beside it.
 */
public class IndicatorView extends ImageView {

	private final boolean isHorizontal;
	private final int pluginId;
	private float initRatio;
	private ImageView comView;
	private ImageView bottomImageView;

	public IndicatorView(Context context, boolean isHorizontal, int pluginId) {
		super(context);
		this.isHorizontal = isHorizontal;
		this.pluginId = pluginId;
	}

	public void setInitRatio(float initRatio) {
		this.initRatio = initRatio;
	}

	public void setComView(ImageView comView) {
		this.comView = comView;
	}

	public void setBottomImageView(ImageView bottomImageView) {
		this.bottomImageView = bottomImageView;
	}

	/** Puts the split back at the initial ratio. */
	public void initializeView() {
		View parent = (View) getParent();
		if (parent != null) {
			int size = isHorizontal ? parent.getWidth() : parent.getHeight();
			moveSplit(size * initRatio);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// the touch in the compare view's coordinates
			moveSplit(isHorizontal ? getLeft() + event.getX() : getTop() + event.getY());
		}
		return true;
	}

	private void moveSplit(float pos) {
		View parent = (View) getParent();
		if (parent == null || comView == null) {
			return;
		}
		int size = isHorizontal ? parent.getWidth() : parent.getHeight();
		int split = (int) Math.max(0, Math.min(pos, size));
		ViewGroup.LayoutParams top = comView.getLayoutParams();
		FrameLayout.LayoutParams own = (FrameLayout.LayoutParams) getLayoutParams();
		if (isHorizontal) {
			top.width = split;
			own.leftMargin = split - getWidth() / 2;
		} else {
			top.height = split;
			own.topMargin = split - getHeight() / 2;
		}
		comView.setLayoutParams(top);
		setLayoutParams(own);
		if (bottomImageView != null) {
			bottomImageView.invalidate();
		}
	}
}
