/*
 * Builds an overlay with a semi-transparent plate and a drag handle, and lets the user widen or
 * narrow the plate by dragging the handle horizontally. The plate starts at zero width and the
 * control layout starts hidden. doShow toggles the control layout and the open flag, while dismiss
 * hides the whole overlay and closes it. Both touch listeners consume their events and ask the
 * parent not to intercept, so drags on the plate or handle stay with this overlay.
 */
package com.galvovex.dps.view.newannotation.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovex.dps.founderreader.R;

/**
 * 背景板控制类
 * 
 */
public class BackPlateView extends RelativeLayout {

	private Context mContext;

	/**
	 * 要移动的背板
	 */
	private View mBackPlateView;

	/**
	 * 背板控制布局
	 */
	private View mBackPlateControl;
	private View mBackPlateControlSpace;
	private View mBackPlateControlBtn;

	/**
	 * 是否展开背板
	 */
	private boolean isOpen = false;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public BackPlateView(Context context) {
		super(context, null);
		mContext = context;
		initViews();
		// Views must be inflated first, since bindEvents uses the fields that initViews sets.
		bindEvents();
	}

	/**
	 * 事件绑定
	 */
	private void bindEvents() {
		mBackPlateView.setOnTouchListener(onTouchListener);
		mBackPlateControlBtn.setOnTouchListener(onBtnMoveListener);
		mBackPlateControlSpace.setOnTouchListener(onBtnMoveListener);
		// The handle, its spacer and the control layout share one resize listener, so a drag
		// started on any of them resizes the plate.
		mBackPlateControl.setOnTouchListener(onBtnMoveListener);
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout root = (LinearLayout) inflater.inflate(
				R.layout.backplatelayout, null);

		mBackPlateView = root.findViewById(R.id.backplate_view);
		mBackPlateView.setAlpha(0.7f);

		// Zero width keeps the plate collapsed until the first drag sets a width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		mBackPlateView.setLayoutParams(params);

		mBackPlateControl = root.findViewById(R.id.backplate_control_layout);

		mBackPlateControlSpace = root.findViewById(R.id.backplate_space);
		mBackPlateControlSpace.setAlpha(0.7f);
		mBackPlateControlBtn = root.findViewById(R.id.backplate_control_btn);

		addView(root, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// Starts closed: the control layout is hidden, but the overlay itself stays visible.
		close();
	}

	/**
	 * 实现背板的缩放，监听按水平滑动方向获得背板的伸缩率
	 */
	private OnTouchListener onBtnMoveListener = new OnTouchListener() {

		// State shared by all three views that use this listener; lastX is set once per gesture
		// and is not moved during it.
		private float lastX;
		private boolean isMoving = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				isMoving = true;
				lastX = event.getX();
				// 继续执行 ACTION_MOVE 的处理

			case MotionEvent.ACTION_MOVE:
				if (!isMoving) {
					isMoving = true;
					lastX = event.getX();
				}
				// Dragging left makes e positive and widens the plate. With lastX 100, a move to x
				// 80 on a plate 50 wide gives e 20 and a new width of 70; results of zero or less
				// are ignored, so the plate keeps its last size.
				float e = lastX - event.getX();
				float width = e + mBackPlateView.getWidth();
				if (width > 0) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBackPlateView
							.getLayoutParams();
					lp.width = (int) width;
					mBackPlateView.setLayoutParams(lp);
				}
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
				isMoving = false;
				break;

			}
			// Consuming every event keeps the rest of the gesture coming to this listener.
			return true;
		}
	};

	/**
	 * 监听背板控制按钮是否被按下，并阻止其事件的冒泡
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the down event makes the request, which holds for the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
			return true;
		}
	};

	/**
	 * 打开或关闭背板
	 * 
	 * @return 返回背板操作状态，true表打开，false为关闭
	 */
	public boolean doShow() {
		if (isOpen) {
			close();
		} else {
			open();
		}

		// Returns the state after the toggle.
		return isOpen;
	}

	public void dismiss() {
		this.setVisibility(View.GONE);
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

	/**
	 * 获取背板的展开状态
	 * 
	 * @return 返回背板操作状态，true表打开，false为关闭
	 */
	public boolean isOpen() {
		return isOpen;
	}

}
