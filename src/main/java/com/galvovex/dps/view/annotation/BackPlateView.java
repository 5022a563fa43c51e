/*
 * Shows a translucent plate whose width starts at zero and is changed by dragging a control strip
 * beside it. open and close set isOpen and show or hide the control layout. doShow toggles between
 * them, and dismiss also hides the whole view. Both touch listeners consume every event and stop
 * the parent from intercepting, so drags stay with this view.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovex.dps.founderreader.R;

public class BackPlateView extends RelativeLayout {
	/**
	 * Tracks only whether the control layout is shown; close never changes this view's own
	 * visibility.
	 */
	private boolean isOpen = false;

	private Context mContext;

	private View mBackPlateView;
	private View mBackPlateControl;
	private View mBackPlateControlBtn;
	private View mBackPlateControlSpace;

	public BackPlateView(Context context) {
		super(context, null);
		mContext = context;

		// initViews must run first because bindEvents attaches listeners to the views it looks up.
		initViews();
		bindEvents();
	}

	private void bindEvents() {
		mBackPlateView.setOnTouchListener(onTouchListener);
		mBackPlateControlBtn.setOnTouchListener(onBtnMoveListener);// 分解线可以拖动出内容区域
		mBackPlateControlSpace.setOnTouchListener(onBtnMoveListener);// 分解线可以拖动出内容区域
		mBackPlateControl.setOnTouchListener(onBtnMoveListener);// 分解线可以拖动出内容区域
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.backplatelayout, null);
		mBackPlateView = layout.findViewById(R.id.backplate_view);
		mBackPlateView.setAlpha(0.70f);
		// The plate starts at zero width; only a drag on the control widens it.
		mBackPlateView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));

		mBackPlateControl = layout.findViewById(R.id.backplate_control_layout);
		mBackPlateControlSpace = layout.findViewById(R.id.backplate_space);
		mBackPlateControlSpace.setAlpha(0.70f);
		mBackPlateControlBtn = layout.findViewById(R.id.backplate_control_btn);

		addView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Starts closed: isOpen is false and the control is hidden, while the view's own
		// visibility is left unchanged.
		close();
	}

	/**
	 * Returns the state after toggling.
	 */
	public boolean doShow() {
		if (isOpen) {
			close();
		} else {
			open();
		}
		return isOpen;
	}

	public void dismiss() {
		setVisibility(View.GONE);
		close();
	}

	private void open() {
		isOpen = true;
		setVisibility(View.VISIBLE);
		mBackPlateControl.setVisibility(View.VISIBLE);
	}

	private void close() {
		isOpen = false;
		mBackPlateControl.setVisibility(View.GONE);
	}

	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * This one listener is shared by three views, so isMoving and lastX are shared too.
	 * ACTION_DOWN has no break, so it falls into ACTION_MOVE and runs the width step with a delta
	 * of 0. The width grows by lastX minus the current x. For example, with lastX 50, x 30 and a
	 * 100-px plate, the plate becomes 120 px. A result of 0 or less is ignored.
	 */
	private OnTouchListener onBtnMoveListener = new OnTouchListener() {
		private boolean isMoving = false;

		private float lastX;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				isMoving = true;
				lastX = event.getX();
			case MotionEvent.ACTION_MOVE:
				if (!isMoving) {
					isMoving = true;
					lastX = event.getX();
				}
				float len = lastX - event.getX();
				float width = len + mBackPlateView.getWidth();
				if (width > 0) {
					LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) mBackPlateView.getLayoutParams();
					l.width = (int) width;
					mBackPlateView.setLayoutParams(l);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				isMoving = false;
				break;
			}
			return true;
		}
	};

	/**
	 * Consumes every touch on the plate so it does not reach the views underneath.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
			return true;
		}
	};

}
