/*
 * Bottom overlay menu that inflates a bar of five buttons and routes every click through one
 * listener to a ButtonOnClick callback, using message 0 on an injected Handler to time the menu's
 * auto-hide. The note and laser-pen buttons are on/off toggles whose state lives in two flags, and
 * a click on any other button first sends an off click for whichever toggle is active.
 * setAllButtonClick and setHandler must be called before clicks arrive, since the listener calls
 * through both fields without checking them. The bar starts invisible and is shown or hidden with
 * slide animations.
 */
package com.galvovex.dps.view.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;

import java.lang.ref.WeakReference;

public class PdfPageBottomMenu extends FrameLayout {
	private static final String TAG = "PageBottomMenu";
	private View btnViews;
	public Button btnAnnotation;
	public Button btprePage;
	public Button btnextPage;
	private BitmapDrawable bitmapDrawable;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Wall-clock time in milliseconds of the last touch this view received, set by onTouchEvent
	 * and public so other code can read it.
	 */
	public long touchTime;

	private Button mBtnNote;// 批注按钮
	private Button mBtnLaserPen;// 激光笔按钮

	private Handler mHandler;// 收取控件的延迟消息，用于菜单自动消失

	/**
	 * Receiver for every click: the int is the button's resource id, and the boolean is on (true)
	 * or off (false) for the toggles and true for the one-shot buttons.
	 */
	private PdfPageTopMenu.ButtonOnClick allButtonOnClick;

	private boolean isNoteShowing = false;// 保存批注的激活状态
	private boolean laserViewShowing = false;// 保存激光笔的激活状态

	// 监听器，监听点击不同控件进行的处理
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 如果点击的不是激光笔，且激光笔处于激活状态，此时需要点击激光笔来结束激光笔状态
			if (v.getId() != R.id.btn_laserpen && laserViewShowing) {
				// Ends laser mode with an off click and clears the flag before the clicked button
				// acts, so at most one of the two modes is active at a time.
				allButtonOnClick.buttonClick(R.id.btn_laserpen, false);
				laserViewShowing = false;
			}
			// 如果点击的不是批注，且批注处于激活状态，此时需要点击批注来结束批注状态；
			if (v.getId() != R.id.btn_note && isNoteShowing) {
				allButtonOnClick.buttonClick(R.id.btn_note, false);
				isNoteShowing = false;
			}

			switch (v.getId()) {

			case R.id.btn_note:// 批注按钮

				if (!isNoteShowing) {
					allButtonOnClick.buttonClick(R.id.btn_note, true);
				} else {
					allButtonOnClick.buttonClick(R.id.btn_note, false);
				}
				// Flipping after the callback means the first click sends true and the next sends
				// false: off, click sends true, on, click sends false, off.
				isNoteShowing = (isNoteShowing) ? false : true;

				break;
			case R.id.btn_annotation:// 批注按钮

				mHandler.removeMessages(0);// 取消已排队的自动消失
				// With a zero delay the handler gets the hide message on its next pass rather than
				// after a wait.
				mHandler.sendEmptyMessageDelayed(0, 0);// 延迟0秒后自动消失
				allButtonOnClick.buttonClick(v.getId(), true);

				break;
			case R.id.btn_laserpen:// 激光笔按钮处理

				mHandler.removeMessages(0);
				// Turning the laser pen on leaves no hide message queued, so the menu stays up
				// while the pen is active; turning it off queues a new 3000 ms hide.
				if (!laserViewShowing) {
					allButtonOnClick.buttonClick(v.getId(), true);
				} else {
					mHandler.sendEmptyMessageDelayed(0, 3000);
					allButtonOnClick.buttonClick(v.getId(), false);
				}
				laserViewShowing = (laserViewShowing) ? false : true;
				break;

			case R.id.prepage:// 上一页
				// Removing first keeps a single pending hide, so each page turn restarts the 3000
				// ms countdown instead of adding another message.
				mHandler.removeMessages(0);
				allButtonOnClick.buttonClick(v.getId(), true);
				mHandler.sendEmptyMessageDelayed(0, 3000);

				break;

			case R.id.nextpage:// 下一页

				mHandler.removeMessages(0);
				allButtonOnClick.buttonClick(v.getId(), true);
				mHandler.sendEmptyMessageDelayed(0, 3000);

				break;

			default:
				break;

			}

		}
	};

	private WeakReference<Context> mWeakContext;

	public PdfPageBottomMenu(Context context) {
		super(context);

		// 通过弱引用的方法获取上下文
		mWeakContext = new WeakReference<Context>(context);
		// get() runs while the constructor still holds context, so this yields the same object,
		// and the field then keeps a strong reference to it.
		this.context = mWeakContext.get();

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root gets its layout params from initViews.
		btnViews = layoutInflater.inflate(R.layout.page_bottom_menu, null);
		btnAnnotation = (Button) btnViews.findViewById(R.id.btn_annotation);
		btnAnnotation.setOnClickListener(onClickListener);
		btprePage = (Button) btnViews.findViewById(R.id.prepage);
		btprePage.setOnClickListener(onClickListener);
		btnextPage = (Button) btnViews.findViewById(R.id.nextpage);
		btnextPage.setOnClickListener(onClickListener);
		mBtnNote = (Button) btnViews.findViewById(R.id.btn_note);
		mBtnNote.setOnClickListener(onClickListener);
		mBtnLaserPen = (Button) btnViews.findViewById(R.id.btn_laserpen);
		mBtnLaserPen.setOnClickListener(onClickListener);

		initViews();
	}

	/** 初始化页面控件 */
	private void initViews() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		addView(btnViews, params);
		// Hidden until showView is called; constructing the menu does not display it.
		setVisibility(View.INVISIBLE);

	}

	/** 显示页面 */
	public void showView() {
		setVisibility(View.VISIBLE);
		Animation enterAnim = AnimationUtils.loadAnimation(context,
				com.syteria.readerx.R.anim.push_bottom_in);
		startAnimation(enterAnim);
	}

	/** 消除页面 */
	public void clearView() {
		Animation exitAnim = AnimationUtils.loadAnimation(context,
				com.syteria.readerx.R.anim.push_bottom_out);
		startAnimation(exitAnim);
		setVisibility(View.INVISIBLE);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch on the frame itself refreshes the timestamp before normal handling continues.
		touchTime = System.currentTimeMillis();
		LogTag.w("View", touchTime + "");

		return super.onTouchEvent(event);
	}

	/** 释放资源 */
	public void releaseResource() {
		if (bitmapDrawable != null) {
			bitmapDrawable.getBitmap().recycle();
		}
		if (btnViews != null) {
			btnViews.destroyDrawingCache();
			btnViews.clearAnimation();
			btnViews = null;
		}
	}

	/** 设置点击事件 */
	public void setAllButtonClick(PdfPageTopMenu.ButtonOnClick btnButtonOnClick) {
		allButtonOnClick = btnButtonOnClick;
	}

	/** 设置处理自动隐藏消息的Handler */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
}
