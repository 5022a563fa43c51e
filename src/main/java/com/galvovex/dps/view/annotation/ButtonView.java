/*
 * Builds a horizontal strip of annotation tool buttons, centres it in this FrameLayout and sends
 * every button's click to one shared OnClickButtonsListener. open() stores the open style, hides
 * the buttons that style does not use, and hands the annotation view's touch helper to the
 * listener. It then registers this view as the helper's command listener and refreshes the button
 * backgrounds and the colour swatch from the helper's current state. After that, the helper calls
 * back onCommandChanged, onShapeSelChanged and onShow3DView. close() shows again the buttons
 * hidden for the stored style and unregisters from the helper. The rest are getters and visibility
 * toggles used by other annotation classes.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import altanex.view.OnCommandChanged;

/**
 * 
 * @Title: ButtonView.java
 * @Package com.galvovex.dps.view.annotation
 * @Description: 标注中按钮的控制类，里面牵涉到书画学习中画笔的操作控制
 * 
 */
public class ButtonView extends FrameLayout implements OnCommandChanged {
	/**
	 * 标注的中的按钮根据不同的打开方式，进行分别设置，对应不同的show样式
	 */
	public static final int OPENMYRECORD = 0;
	/**
	 * Open styles passed to open(); setButton chooses which buttons to hide from this value, and
	 * OPENMYRECORD hides none.
	 */
	public static final int OPENOTHERRECORD = 1;
	public static final int OPENDRAFT = 2;
	public static final int OPENJSANNOTATION = 3;
	public static final int OPENHANDWRITEVIEW = 4;
	/**
	 * 拍照的方式，默认为从拍照中获取
	 */
	public static final int CAPTURE_LOCAL = 0;
	public static final int CAPTURE_CAMERA = 1;
	/**
	 * Static, so one value is shared by every ButtonView. It is read only in initButtons, so
	 * changing it later does not change the capture icon of a view that already exists.
	 */
	public static int CURRENT_CAPTURE = CAPTURE_CAMERA;

	private Context mContext;
	private AnnotationView mAnnView;

	private Button mSelectBtn;
	private Button mDrawBtn;
	private Button mEraserToolBtn;
	private Button mBrushAttributeBtn;
	private Button mBackplateBtn;
	private Button mShapeStyleBtn;
	private Button mCleanUpBtn;
	private Button mSaveAndQuiteBtn;
	private Button mPlayBtn;
	private Button mVideoBtn;
	private Button mCaptureBtn;
	private View mCurrentColorView;
	private View mBrushAttributeLayout;
	private View mBackplateLayout;
	private View mCaptureLayout;
	private HorizontalScrollView mLayout;
	private HorizontalScrollView mHsLayout;
	/**
	 * Command names compared with the helper's getCommandName() in onCommandChanged to decide
	 * which tool button is highlighted.
	 */
	public static final String ERASECMD = "erase";
	private final String SELECTCMD = "select";
	private final String FREEDRAWCMD = "splines";
	private OnClickButtonsListener onClickListener;
	/**
	 * Starts true and becomes false only in open(); close() and release() set it back to true.
	 */
	private boolean isClosed = true;
	/**
	 * Guard for resetColorPen: once set, further resets are skipped until setResetFlag(false)
	 * clears it.
	 */
	private boolean mResetFlag = false;
	/**
	 * Kept so close() undoes the hiding done for the same style that open() used.
	 */
	private int mOpenStyle;

	public ButtonView(Context context, AnnotationView aView) {
		super(context);
		mContext = context;
		mAnnView = aView;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout_* attributes on the layout root are ignored; the
		// params below supply the size and centring instead.
		mLayout = (HorizontalScrollView) inflater.inflate(
				R.layout.annotation_buttons, null);
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mLayout.setLayoutParams(params);
		addView(mLayout);
		initButtons();
	}

	private void initButtons() {
		mSelectBtn = (Button) mLayout.findViewById(R.id.selectBtn);
		mDrawBtn = (Button) mLayout.findViewById(R.id.drawBtn);
		mBrushAttributeBtn = (Button) mLayout
				.findViewById(R.id.brushAttributeBtn);
		mBrushAttributeLayout = mLayout.findViewById(R.id.brushAttributeLayout);

		mShapeStyleBtn = (Button) mLayout.findViewById(R.id.shapestyle);
		mBackplateBtn = (Button) mLayout.findViewById(R.id.backplateBtn);
		mBackplateLayout = mLayout.findViewById(R.id.backplateLayout);
		mEraserToolBtn = (Button) mLayout.findViewById(R.id.eraserToolBtn);
		mCleanUpBtn = (Button) mLayout.findViewById(R.id.cleanUpBtn);

		mCaptureBtn = (Button) mLayout.findViewById(R.id.capture);
		mCaptureLayout = mLayout.findViewById(R.id.captureLayout);
		mVideoBtn = (Button) mLayout.findViewById(R.id.video_annotation);
		mPlayBtn = (Button) mLayout.findViewById(R.id.play_annotation);
		mCurrentColorView = mLayout.findViewById(R.id.draw_current_color_view);
		mSaveAndQuiteBtn = (Button) mLayout.findViewById(R.id.saveAndQuiteBtn);
		if (CURRENT_CAPTURE == CAPTURE_LOCAL) {
			mCaptureBtn.setBackgroundResource(R.drawable.draw_pic);
		} else {
			mCaptureBtn.setBackgroundResource(R.drawable.draw_camera);
		}
		// A single listener serves every button and receives both the annotation view and this
		// ButtonView; it must exist before bindEvents attaches it.
		onClickListener = new OnClickButtonsListener(mContext, mAnnView, this);
		bindEvents();
	}

	private void bindEvents() {
		mSelectBtn.setOnClickListener(onClickListener);
		mDrawBtn.setOnClickListener(onClickListener);
		mBrushAttributeBtn.setOnClickListener(onClickListener);
		mSaveAndQuiteBtn.setOnClickListener(onClickListener);
		mPlayBtn.setOnClickListener(onClickListener);
		mVideoBtn.setOnClickListener(onClickListener);
		mCaptureBtn.setOnClickListener(onClickListener);
		mCleanUpBtn.setOnClickListener(onClickListener);
		mEraserToolBtn.setOnClickListener(onClickListener);
		mBackplateBtn.setOnClickListener(onClickListener);
		mShapeStyleBtn.setOnClickListener(onClickListener);

		// 触摸按钮时阻止父控件拦截触摸事件
		mSelectBtn.setOnTouchListener(onTouchListener);
		mDrawBtn.setOnTouchListener(onTouchListener);
		mBrushAttributeBtn.setOnTouchListener(onTouchListener);
		mSaveAndQuiteBtn.setOnTouchListener(onTouchListener);
		mPlayBtn.setOnTouchListener(onTouchListener);
		mVideoBtn.setOnTouchListener(onTouchListener);
		mCaptureBtn.setOnTouchListener(onTouchListener);
		mCleanUpBtn.setOnTouchListener(onTouchListener);
		mEraserToolBtn.setOnTouchListener(onTouchListener);
		mBackplateBtn.setOnTouchListener(onTouchListener);
		mShapeStyleBtn.setOnTouchListener(onTouchListener);
		// A long press calls onCaptureBtn(true), while onCapture() passes false; returning true
		// consumes the long press so no ordinary click follows it.
		mCaptureBtn.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				onClickListener.onCaptureBtn(true);
				return true;
			}
		});
	}

	/**
	 * 打开标注功能
	 * 
	 * @param openStyle
	 */
	public void open(int openStyle) {
		// The style must be stored before setButton reads it, and the helper must be registered
		// and initialised before onCommandChanged and onShapeSelChanged read its command and line
		// colour.
		this.mOpenStyle = openStyle;
		setVisibility(View.VISIBLE);
		setButton(mOpenStyle, true);
		onClickListener.setVGTouchViewHelper(mAnnView.getVgTouchViewHelper());
		mAnnView.getVgTouchViewHelper().setCommandChangedListener(this);
		mAnnView.getVgTouchViewHelper().initPaintView();
		// Every tool button is first reset to its unselected background; onCommandChanged then
		// highlights only the active one.
		mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);
		mEraserToolBtn
				.setBackgroundResource(R.drawable.annotation_earserbtn_selector);
		mSelectBtn.setBackgroundResource(R.drawable.draw_selectline);
		mDrawBtn.setBackgroundResource(R.drawable.draw);

		onCommandChanged();
		onShapeSelChanged();
		isClosed = false;
	}

	/** 关闭标注功能 */
	public void close() {
		setButton(mOpenStyle, false);
		setVisibility(View.GONE);
		isClosed = true;
		// Clearing the listener stops later command changes from repainting these hidden buttons.
		mAnnView.getVgTouchViewHelper().setCommandChangedListener(null);
	}

	/**
	 * 根据打开的方式进行按钮显示和隐藏
	 * 
	 * @param openStyle
	 * @param open
	 */
	private void setButton(int openStyle, boolean open) {
		// OPENOTHERRECORD and OPENDRAFT hide the same three controls; OPENMYRECORD and unknown
		// values change nothing, so close() also restores nothing for them.
		switch (openStyle) {
		case OPENMYRECORD:
			break;
		case OPENOTHERRECORD: // 视频、播放、拍照按钮不显示
			onOpenOrCloseOtherRecord(open);
			break;
		case OPENDRAFT: // 草稿箱，视频、播放、拍照按钮不显示
			onOpenOrCloseDraft(open);
			break;
		case OPENJSANNOTATION: // JS打开标注页面，拍照、视频、播放、背景按钮不显示
			onOpenOrCloseJSAnnotation(open);
			break;
		case OPENHANDWRITEVIEW:
			onOpenOrCloseHanderWrite(open);
			break;
		default:
			break;
		}
	}

	private void onOpenOrCloseHanderWrite(boolean open) {
		if (open) {
			mVideoBtn.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.GONE);
			mCaptureLayout.setVisibility(View.GONE);
			mSaveAndQuiteBtn.setVisibility(View.GONE);
			mBrushAttributeLayout.setVisibility(View.GONE);
			mBackplateLayout.setVisibility(View.GONE);

			// This moves the whole ButtonView to the bottom left of its parent, so the view must
			// already have FrameLayout layout params from being added to a parent.
			LayoutParams params = (LayoutParams) getLayoutParams();
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			setLayoutParams(params);

			// The strip background is replaced with an empty drawable. The close branch does not
			// set gravity or background back, so both stay the same for later opens.
			mLayout.setBackgroundDrawable(new BitmapDrawable());
		} else {
			mVideoBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setVisibility(View.VISIBLE);
			mCaptureLayout.setVisibility(View.VISIBLE);
			mSaveAndQuiteBtn.setVisibility(View.VISIBLE);
			mBrushAttributeLayout.setVisibility(View.VISIBLE);
			mBackplateLayout.setVisibility(View.VISIBLE);
		}
	}

	private void onOpenOrCloseJSAnnotation(boolean open) {
		if (open) {
			mCaptureLayout.setVisibility(View.GONE);
			mVideoBtn.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.GONE);
			mBackplateLayout.setVisibility(View.GONE);
		} else {
			mCaptureLayout.setVisibility(View.VISIBLE);
			mVideoBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setVisibility(View.VISIBLE);
			mBackplateLayout.setVisibility(View.VISIBLE);
		}
	}

	private void onOpenOrCloseOtherRecord(boolean open) {
		// Hides the same video, play and capture controls as draft mode.
		openOrCloseOtherRecord(open);
	}

	private void onOpenOrCloseDraft(boolean open) {
		if (open) {
			mVideoBtn.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.GONE);
			mCaptureLayout.setVisibility(View.GONE);
		} else {
			mVideoBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setVisibility(View.VISIBLE);
			mCaptureLayout.setVisibility(View.VISIBLE);
		}
	}

	public int getCurrentOpenStyle() {
		return mOpenStyle;
	}

	/**
	 * The clean-up button is what callers receive as the centre button.
	 */
	public View getCenterBtn() {
		return mCleanUpBtn;
	}

	public void onVideo(boolean isRecordVioce) {
		onClickListener.onVideo(isRecordVioce);
	}

	public boolean isClosed() {
		return isClosed;
	}

	/**
	 * 将标注标记为关闭状态
	 */
	public void release() {
		// Only the flag changes; visibility and the helper's listener stay as they are, unlike
		// close().
		isClosed = true;
	}

	/**
	 * Takes a View visibility constant; the brush, capture and backplate entries are switched
	 * through their container layouts rather than their buttons.
	 */
	public void visibleAllButton(int isVisible) {
		mSelectBtn.setVisibility(isVisible);
		mShapeStyleBtn.setVisibility(isVisible);
		mDrawBtn.setVisibility(isVisible);
		mBrushAttributeLayout.setVisibility(isVisible);
		mEraserToolBtn.setVisibility(isVisible);
		mCleanUpBtn.setVisibility(isVisible);
		mSaveAndQuiteBtn.setVisibility(isVisible);
		mVideoBtn.setVisibility(isVisible);
		mPlayBtn.setVisibility(isVisible);
		mCaptureLayout.setVisibility(isVisible);
		mBackplateLayout.setVisibility(isVisible);
	}

	public Button getPlayBtn() {
		return mPlayBtn;
	}

	/**
	 * 播放指定的教育记录
	 * 
	 * @param eRecord
	 */
	public void doPlay(EducationRecord eRecord) {
		onClickListener.doPlay(eRecord);
	}

	public void onActivityResult(int requestCode, Intent data) {
		onClickListener.onActivityResult(requestCode, data);
	}

	public View getCaptureBtn() {
		return mCaptureBtn;
	}

	public View getCaptureLayout() {
		return mCaptureLayout;
	}

	/**
	 * The same value sets visibility and picks the video icon: View.INVISIBLE selects the stop
	 * image, and any other value selects the record image. The video button itself stays visible.
	 */
	public void buttonOnVideoState(int state) {
		mSaveAndQuiteBtn.setVisibility(state);
		mPlayBtn.setVisibility(state);
		mCaptureLayout.setVisibility(state);
		if (state == View.INVISIBLE) {
			mVideoBtn.setBackgroundResource(R.drawable.draw_stop_belowl);
		} else {
			mVideoBtn.setBackgroundResource(R.drawable.draw_record_below);
		}
	}

	public void onCapture() {
		onClickListener.onCaptureBtn(false);
	}

	public void openOrCloseOtherRecord(boolean open) {
		if (open) {
			mVideoBtn.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.GONE);
			mCaptureLayout.setVisibility(View.GONE);
		} else {
			mVideoBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setVisibility(View.VISIBLE);
			mCaptureLayout.setVisibility(View.VISIBLE);
		}
	}

	public View getBrushLayout() {
		return mBrushAttributeLayout;
	}

	public Button getBackplateBtn() {
		return mBackplateBtn;
	}

	public View getBackplateLayout() {
		return mBackplateLayout;
	}

	public Button getShapeStyleBtn() {
		return mShapeStyleBtn;
	}

	public void resetColorPen(boolean isResetSelectBtn) {
		// Runs at most once per setResetFlag(false); the select button is reset only when asked.
		if (!mResetFlag) {
			mEraserToolBtn
					.setBackgroundResource(R.drawable.annotation_earserbtn_selector);
			mDrawBtn.setBackgroundResource(R.drawable.draw);
			if (isResetSelectBtn) {
				mSelectBtn.setBackgroundResource(R.drawable.draw_selectline);
			}
			mResetFlag = true;
		}
	}

	public void setResetFlag(boolean flag) {
		this.mResetFlag = flag;
	}

	public Button getVideoBtn() {
		return mVideoBtn;
	}

	public Button getDrawBtn() {
		return mDrawBtn;
	}

	public View getCurrentColorView() {
		return mCurrentColorView;
	}

	public Button getSelectBtn() {
		return mSelectBtn;
	}

	public Button getEraserBtn() {
		return mEraserToolBtn;
	}

	public void onEarseCmd() {
	}

	/* 根据当前命令切换按钮背景 */
	@Override
	public void onCommandChanged() {
		// A null command leaves every background unchanged.
		String command = mAnnView.getVgTouchViewHelper().getCommandName();
		if (command != null) {
			if (command.equals(SELECTCMD)) {

				mSelectBtn
						.setBackgroundResource(R.drawable.draw_selectlinel);

				mDrawBtn.setBackgroundResource(R.drawable.draw);
				mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);
				mEraserToolBtn
						.setBackgroundResource(R.drawable.annotation_earserbtn_selector);
			} else if (command.equals(FREEDRAWCMD)) {
				mDrawBtn
						.setBackgroundResource(R.drawable.drawl);
				mSelectBtn.setBackgroundResource(R.drawable.draw_selectline);
				mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);
				mEraserToolBtn
						.setBackgroundResource(R.drawable.annotation_earserbtn_selector);
			} else if (command.equals(ERASECMD)) {

				mEraserToolBtn
						.setBackgroundResource(R.drawable.draw_erasel);
				mSelectBtn
						.setBackgroundResource(R.drawable.draw_selectline);
				mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);
				mDrawBtn.setBackgroundResource(R.drawable.draw);
			} else {
				// Any other command clears select, draw and eraser but leaves the shape-style
				// background as it is.
				mEraserToolBtn
						.setBackgroundResource(R.drawable.annotation_earserbtn_selector);
				mSelectBtn.setBackgroundResource(R.drawable.draw_selectline);
				mDrawBtn.setBackgroundResource(R.drawable.draw);
			}
		}
	}

	@Override
	public void onShapeSelChanged() {
		VGTouchViewHelper aVgTouchViewHelper = mAnnView.getVgTouchViewHelper();
		int color = aVgTouchViewHelper.getLineColor();
		int alpha = aVgTouchViewHelper.getLineAlpha();
		mCurrentColorView.setBackgroundColor(color);
		// The helper gives alpha as 0 to 255 while View.setAlpha expects 0 to 1, e.g. 128 becomes
		// about 0.502.
		mCurrentColorView.setAlpha(alpha / 255f);
		((ViewGroup) mCurrentColorView.getParent()).invalidate();
	}

	@Override
	public void onShow3DView() {
		VGTouchViewHelper aVgTouchViewHelper = mAnnView.getVgTouchViewHelper();
		aVgTouchViewHelper.onShow3DView();
	}

	/**
	 * Passing false installs an empty listener, so the button still takes clicks but they do
	 * nothing; true reattaches the shared listener.
	 */
	public void registOnClickVideoBtnListener(boolean isClickable) {
		if (isClickable) {
			mVideoBtn.setOnClickListener(onClickListener);
		} else {
			mVideoBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * Shared by every tool button. Returning true only for ACTION_MOVE consumes moves before the
	 * button sees them, while down and up still reach it, so clicks and long clicks keep working.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// getParent() here is the ButtonView's own parent, not the touched button's, so it
			// stops that container (for example a scrolling parent) from taking the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			return event.getAction() == MotionEvent.ACTION_MOVE;
		}
	};
}
