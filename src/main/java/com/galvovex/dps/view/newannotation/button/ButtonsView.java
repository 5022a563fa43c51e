/*
 * Builds the floating tool bar for the annotation screens and keeps its buttons in step with the
 * drawing state. open() inflates the layout into the caller's container, looks up every button and
 * routes all clicks to one OnClickButtonsController. It then applies the pen defaults to the view
 * helper and shows or hides buttons for the current OpenStyle. Afterwards the host reports state
 * changes through onCommandChanged, canUndo/canRedo, record and play, and those methods only swap
 * icons and visibility. open() must run before any other method, because every view field and the
 * controller are set there.
 */
package com.galvovex.dps.view.newannotation.button;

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

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.newannotation.controller.OnClickButtonsController;
import com.galvovex.dps.view.newannotation.core.PaintHelperAdapter;
import com.galvovex.dps.view.newannotation.interfaces.IBaseAnnotationImpl;
import com.galvovex.dps.view.newannotation.models.ColorAdapter;
import com.galvovex.dps.view.newannotation.models.LineStyle;
import com.galvovex.dps.view.newannotation.models.OpenStyle;

/**
 * 按钮视图界面
 */
public class ButtonsView
{
	/***默认画笔大小***/
	public final int PEN_WIDTH_DEFAULT = 5;
	/***默认画笔透明度 ***/
	public final int PEN_ALAPH_DEFAULT = 223;
	/** 本地图片截屏 ***/
	public static final int CAPTURE_LOCAL = 0;
	/** 镜头截屏 */
	public static final int CAPTURE_CAMERA = 1;
	/**默认为本地图片截屏****/
	public static int CURRENT_CAPTURE = CAPTURE_LOCAL;
	
	/***选择 笔***/
	public static final String SELECTCMD = "select";
	/**** 画笔 *****/
	public static final String FREEDRAWCMD = "splines";
	/*** 橡皮檫 ****/
	public static final String ERASECMD = "erase";
 	/*** 上下文对象 */
	private Context mContext;
	/**** 父容器  **/
	private ViewGroup mParent;
	/**** 整体布局  **/
	private View mLayout;
	/*****按钮布局 ****
	 */
	private View mButtonsLayout;
	/**** 点击事件监听 *****/
	private OnClickButtonsController onClickListener;
	/**
	 * Set in open() before the buttons are built, because initButtons hands it to the controller.
	 * It also supplies the view helper and the open style.
	 */
	private IBaseAnnotationImpl mBaseAnnotation;
	private Button mSaveAndQuiteBtn;
	private Button mSelectBtn;
	private Button mDrawBtn;
	private Button mBrushAttributeBtn;
	private View mBrushAttributeLayout;
	private Button mShapeStyleBtn;
	private Button mEraserToolBtn;
	private Button mCleanUpBtn;
	private Button mBackplateBtn;
	private View mBackplateLayout;
	private Button mVideoBtn;
	private Button mPlayBtn;
	private Button mCaptureBtn;
	private View mCaptureLayout;
	private Button mUndoBtn;
	private Button mRedoBtn;
	
	//当前颜色视图
	private View mCurrentColorView;
	/**
	 * 点击上面的按钮，下面的画板不会收到点击事件
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Asks the ancestors of the bar not to intercept this gesture, so a touch that starts on a
		// button is not taken by the drawing board underneath. Moves are consumed here, while
		// other actions return false so the button still runs its own press and click handling.
		public boolean onTouch(View v, MotionEvent event) {
			mLayout.getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				return true;
			}
			return false;
		}
	};
	/**
	 * Only stores the context. Nothing is inflated until open(), so calling other methods before
	 * it fails on null fields.
	 */
	public ButtonsView(Context context)
	{
		init(context);
	}
	/*** 初始化   */
	private void init(Context context)
	{
		mContext = context;
	}
	
	/**
	 * 打开控制按钮视图
	 * @param parent 父容器视图
	 * @param base  注釋基本接口
	 */
	public void open(final ViewGroup parent, IBaseAnnotationImpl base, int gravity)
	{
		//保存注釋基本類
		mBaseAnnotation = base;
		//獲取父容器
		mParent = parent;
		//获取布局填充对象
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no root, so the XML root's layout params are dropped and addView below
		// gives the layout the parent's default params.
		mLayout = mInflater.inflate(R.layout.annotation_buttons, null);
		//获取按钮布局
		mButtonsLayout = mLayout.findViewById(R.id.btnslayout);
		//修改布局参数  为了可以显示在当前视图上了
		 FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		  // Wrap-content params with the caller's gravity pin the button strip to that edge of the
		  // inflated layout.
		  lp.gravity = gravity;
		  mButtonsLayout.setLayoutParams(lp);
		// initButtons, initConfig and setButton all dereference the button fields, so they must
		// follow the inflation and lookup steps in this order.
		parent.addView(mLayout);
		//初始化按钮
		initButtons();
		//如果不为空  就走初始化配置		
		if (mBaseAnnotation.getViewHelper() != null)
			initConfig(mBaseAnnotation.getViewHelper());
		//设置按钮默认图标
		mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);
		mEraserToolBtn.setBackgroundResource(R.drawable.annotation_earserbtn_selector);
		mSelectBtn.setBackgroundResource(R.drawable.draw_selectline);
		// The draw button starts with the same highlighted icon that onCommandChanged uses for
		// "splines", matching the default command set in initConfig.
		mDrawBtn.setBackgroundResource(R.drawable.drawl);
		// Applies the mode-specific visibility last, so it overrides the defaults above.
		setButton(base.getOpenStyle(),true);
	}


	/**
	 * Picks the background and visibility set for each open style. Handwriting clears the strip
	 * background with resource 0, and any other style changes nothing.
	 */
	private void setButton(OpenStyle style,boolean isOpen){
		switch (style) {
    	case ANNOTATION:
    		mButtonsLayout.setBackgroundResource(R.drawable.draw_downview);
    		openOrCloseAnnoRecord(isOpen);
    		break;
    	case DRAFT:
    		mButtonsLayout.setBackgroundResource(R.drawable.draw_downview);
    		onOpenOrCloseDraft(isOpen);
    		break;
    	case JSVIEW:
    		mButtonsLayout.setBackgroundResource(R.drawable.draw_downview);
    		onOpenOrCloseJSAnnotation(isOpen);
    		break;
    	case HANDLER_WRITE:
    		mButtonsLayout.setBackgroundResource(0);
    		onOpenOrCloseHanderWrite(isOpen);
    		break;
    	default:
    		break;
    	}
		
	}
	
	/***
	 * 批注
	 * 背板隐藏  撤销 重做隐藏
	 * @param isOpenReport
	 */
	public void openOrCloseAnnoRecord(boolean isOpenReport){
    	// Undo and redo are hidden on both paths. They reappear only when canUndo or canRedo
    	// reports true.
    	if(isOpenReport){
    		mBackplateLayout.setVisibility(View.GONE);
    		mUndoBtn.setVisibility(View.GONE);
    		mRedoBtn.setVisibility(View.GONE);
    	}else{
			//撤销 重做隐藏
    		mUndoBtn.setVisibility(View.GONE);
    		mRedoBtn.setVisibility(View.GONE);
    	}
    	
    }
	/***
	 * 屏幕录制  录音  截图按钮：打开时隐藏，关闭时显示
	 */
	public void openOrCloseOtherRecord(boolean isOpenReport){
    	// Closing shows video, play and capture again but leaves the backplate layout as it was.
    	if(isOpenReport){
    		mVideoBtn.setVisibility(View.GONE);
    		mPlayBtn.setVisibility(View.GONE);
    		mCaptureLayout.setVisibility(View.GONE);
    		mBackplateLayout.setVisibility(View.GONE);
    	}else{
    		mVideoBtn.setVisibility(View.VISIBLE);
    		mPlayBtn.setVisibility(View.VISIBLE);
    		mCaptureLayout.setVisibility(View.VISIBLE);
    	}
    	
    }
	/***
	 * 手写
	 * @param isOpenReport
	 */
	private void onOpenOrCloseHanderWrite(boolean isOpenReport){
		if(isOpenReport){
			mVideoBtn.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.GONE);
			mCaptureLayout.setVisibility(View.GONE);
			mSaveAndQuiteBtn.setVisibility(View.GONE);
			mBrushAttributeLayout.setVisibility(View.GONE);
			mBackplateLayout.setVisibility(View.GONE);
    		//修改布局参数  为了可以显示在当前视图上了
    		 FrameLayout.LayoutParams lp = 
    				 (android.widget.FrameLayout.LayoutParams) mLayout.getLayoutParams();
    		// The cast needs the parent to hand out FrameLayout params. Handwriting mode moves the
    		// whole bar to the bottom-left corner.
    		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			mLayout.setLayoutParams(lp);
			// A BitmapDrawable with no bitmap draws nothing, so this replaces any background on
			// the bar.
			mLayout.setBackgroundDrawable(new BitmapDrawable());
			mBackplateLayout.setVisibility(View.GONE);
			mUndoBtn.setVisibility(View.GONE);
    		mRedoBtn.setVisibility(View.GONE);
		}else{
			// Restores the hidden buttons but keeps the bottom-left gravity set when the mode
			// opened.
			mVideoBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setVisibility(View.VISIBLE);
			mCaptureLayout.setVisibility(View.VISIBLE);
			mSaveAndQuiteBtn.setVisibility(View.VISIBLE);
			mBrushAttributeLayout.setVisibility(View.VISIBLE);
			mBackplateLayout.setVisibility(View.VISIBLE);
			//撤销 重做隐藏
    		mUndoBtn.setVisibility(View.GONE);
    		mRedoBtn.setVisibility(View.GONE);
		}
    }
	/***
	 * JS批注
	 * @param isOpenReport
	 */
	private void onOpenOrCloseJSAnnotation(boolean isOpenReport){
		// Unlike the draft and handwriting modes, the JS mode leaves the capture layout visible.
		if(isOpenReport){
			mVideoBtn.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.GONE);
			mBackplateLayout.setVisibility(View.GONE);
			mBackplateLayout.setVisibility(View.GONE);
			//撤销 重做隐藏
    		mUndoBtn.setVisibility(View.GONE);
    		mRedoBtn.setVisibility(View.GONE);
		}else{
			mVideoBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setVisibility(View.VISIBLE);
			mBackplateLayout.setVisibility(View.VISIBLE);
			mUndoBtn.setVisibility(View.GONE);
    		mRedoBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 批注草稿
	 * @param isOpenReport
	 */
	private void onOpenOrCloseDraft(boolean isOpenReport){
		// Hides the recording and capture tools while the draft is open, and shows them again on
		// close.
		if(isOpenReport){
			mVideoBtn.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.GONE);
			mCaptureLayout.setVisibility(View.GONE);
			mBackplateLayout.setVisibility(View.GONE);
			//撤销 重做隐藏
    		mUndoBtn.setVisibility(View.GONE);
    		mRedoBtn.setVisibility(View.GONE);
		}else{
			mVideoBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setVisibility(View.VISIBLE);
			mCaptureLayout.setVisibility(View.VISIBLE);
			//撤销 重做隐藏
    		mUndoBtn.setVisibility(View.GONE);
    		mRedoBtn.setVisibility(View.GONE);
		}
	}
	
	/*** 初始化配置    默认配置*/
	private void initConfig(PaintHelperAdapter viewHelper)
	{
		//设置画笔默认大小    5
		viewHelper.setStrokeWidth(PEN_WIDTH_DEFAULT);
		// A pen alpha of 223 matches the swatch alpha below, since 223 / 255 = 0.8745…
		viewHelper.setLineAlpha(PEN_ALAPH_DEFAULT);
		//设置画笔默认颜色
		viewHelper.setLineColor(ColorAdapter.colors[0]);
		//设置当前视图背景色
		mCurrentColorView.setBackgroundColor(ColorAdapter.colors[0]);
		// This fixed value equals PEN_ALAPH_DEFAULT / 255f, the same mapping onSelectionChanged
		// uses, so the swatch shows the pen's real opacity.
		mCurrentColorView.setAlpha(0.87450980392156862745098039215686f);
		((ViewGroup) mCurrentColorView.getParent()).invalidate();
		//设置当前命令
		viewHelper.setCommand("splines");
		//默认实线
		viewHelper.setLineStyle(LineStyle.SOLID.ordinal());
	}
	
	/**** 画笔样式工具分类按钮初始化   ******/
	private void initButtons()
	{
		// Each lookup casts to Button, so an id missing from annotation_buttons leaves a null
		// field that fails on first use.
		mSelectBtn = ((Button) mLayout.findViewById(R.id.selectBtn));
		mDrawBtn = ((Button) mLayout.findViewById(R.id.drawBtn));
		mBrushAttributeBtn = ((Button) mLayout.findViewById(R.id.brushAttributeBtn));
		mBrushAttributeLayout = mLayout.findViewById(R.id.brushAttributeLayout);
		mShapeStyleBtn = ((Button) mLayout.findViewById(R.id.shapestyle));
		mBackplateBtn = (Button)mLayout.findViewById(R.id.backplateBtn);
		mBackplateLayout = mLayout.findViewById(R.id.backplateLayout);
		mEraserToolBtn = ((Button) mLayout.findViewById(R.id.eraserToolBtn));
		mCleanUpBtn = ((Button) mLayout.findViewById(R.id.cleanUpBtn));
		mCaptureBtn = ((Button) mLayout.findViewById(R.id.capture));
		mCaptureLayout = mLayout.findViewById(R.id.captureLayout);
		mVideoBtn = ((Button) mLayout.findViewById(R.id.video_annotation));
		mPlayBtn = ((Button) mLayout.findViewById(R.id.play_annotation));
		mUndoBtn = ((Button) mLayout.findViewById(R.id.undoBtn));
		mRedoBtn = ((Button) mLayout.findViewById(R.id.redoBtn));
		//当前操作视图
		mCurrentColorView = mLayout.findViewById(R.id.draw_current_color_view);
		mSaveAndQuiteBtn = ((Button) mLayout.findViewById(R.id.saveAndQuiteBtn));
		//设置捕获图片样式
		if (CURRENT_CAPTURE == CAPTURE_LOCAL)
		{
			// CURRENT_CAPTURE is static and shared by every instance. It is read only here, so
			// changing it after open() does not update the icon.
			mCaptureBtn.setBackgroundResource(R.drawable.draw_pic);
		}
		else {
			mCaptureBtn.setBackgroundResource(R.drawable.draw_camera);
		}
		//对当前视图设置监听器
		onClickListener = new OnClickButtonsController(mContext, mBaseAnnotation, this);
		bindEvents();
	}
	
	private void bindEvents()
	{
		//所有的点击事件 由操作监听器处理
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
		//设置监听器
		mUndoBtn.setOnClickListener(onClickListener);
		mRedoBtn.setOnClickListener(onClickListener);
		
		// Each of the 13 click-handled buttons also gets the shared touch listener, so no button
		// press leaks to the board below.
		mUndoBtn.setOnTouchListener(onTouchListener);
		mRedoBtn.setOnTouchListener(onTouchListener);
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
		
		// A long press calls the capture handler with true, while capture() passes false.
		// Returning true consumes the press so no ordinary click follows.
		mCaptureBtn.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				//当我长按的时候  调用点击事件
				onClickListener.onCaptureBtn(v, true);
				return true;
			}
		});
	}
	
	/**
	 * 关闭按钮视图
	 */
	public void close()
	{
		// Only detaches the layout and keeps the fields, so open() can attach a fresh layout
		// later. Calling this before open() fails because mParent is null.
		mParent.removeView(mLayout);
	}
	/******释放资源********/
	public void release()
	{
		mParent.removeView(mLayout);
	}
	/***销毁资源****/
	public void destory()
	{
		// Forwards teardown to the controller only. The layout stays attached unless close or
		// release also runs.
		onClickListener.destory();
	}
	/*** 将当前按钮试图置于最上边              */
	public void bringToFront()
	{
		mLayout.bringToFront();
	}
	/**** 回调处理                */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Passes activity results to the controller, which started the activities for those
		// requests.
		onClickListener.onActivityResult(requestCode, resultCode, data);
	}
	
	/*****改变所笔画的颜色及透明度                          */
	public void onSelectionChanged(int color, int alpha)
	{
		//设置背景色
		mCurrentColorView.setBackgroundColor(color);
		//设置画笔透明度
		mCurrentColorView.setAlpha(alpha / 255f);
		((ViewGroup) mCurrentColorView.getParent()).invalidate();
	}
	
	/**
	 * 根据当前命令切换按钮图标
	 * 
	 * @param command
	 */
	public void onCommandChanged(String command)
	{
		//如果命令是选择
		if (command.equals(SELECTCMD))
		{
			mSelectBtn.setBackgroundResource(R.drawable.draw_selectlinel);
			mDrawBtn.setBackgroundResource(R.drawable.draw);
			mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);
			mEraserToolBtn.setBackgroundResource(R.drawable.annotation_earserbtn_selector);
		}
		else if (command.equals(FREEDRAWCMD))
		{
			mDrawBtn.setBackgroundResource(R.drawable.drawl);
			mSelectBtn.setBackgroundResource(R.drawable.draw_selectline);
			mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);
			mEraserToolBtn.setBackgroundResource(R.drawable.annotation_earserbtn_selector);
			
		}
		else if (command.equals(ERASECMD))
		{
			mEraserToolBtn.setBackgroundResource(R.drawable.draw_erasel);
			mSelectBtn.setBackgroundResource(R.drawable.draw_selectline);
			mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);
			mDrawBtn.setBackgroundResource(R.drawable.draw);
		}
		else
		{
			mEraserToolBtn.setBackgroundResource(R.drawable.annotation_earserbtn_selector);
			mSelectBtn.setBackgroundResource(R.drawable.draw_selectline);
			mDrawBtn.setBackgroundResource(R.drawable.draw);
		}
	}
	
	public void capture()
	{
		onClickListener.onCaptureBtn(mCaptureBtn, false);
	}
	
	public void canRedo(boolean canRedo)
	{
		// Redo stays GONE until the host reports there is something to redo.
		if(canRedo)
		{
			mRedoBtn.setVisibility(View.VISIBLE);
		}
		else {
			mRedoBtn.setVisibility(View.GONE);
		}
	}
	
	public void canUndo(boolean canUndo)
	{
		if(canUndo)
		{
			mUndoBtn.setVisibility(View.VISIBLE);
		}
		else {
			mUndoBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * While recording, save and play become INVISIBLE, which keeps their space, and the video icon
	 * changes to stop. Stopping restores the record icon but makes the video button unclickable
	 * until saveVideoOK runs.
	 */
	public void record(boolean isRecord)
	{
		if(isRecord)
		{
			mSaveAndQuiteBtn.setVisibility(View.INVISIBLE);
			mPlayBtn.setVisibility(View.INVISIBLE);
			mVideoBtn.setBackgroundResource(R.drawable.draw_stop_belowl);
		}
		else {
			mVideoBtn.setBackgroundResource(R.drawable.draw_record_below);
			mVideoBtn.setClickable(false);
		}
			
	}


	
	/**
	 * Ends the post-recording lock from record(false) and shows the buttons it hid.
	 */
	public void saveVideoOK()
	{
		mSaveAndQuiteBtn.setVisibility(View.VISIBLE);
		mPlayBtn.setVisibility(View.VISIBLE);
		mVideoBtn.setClickable(true);
	}
	
	/**
	 * Exposes the clean-up button to callers that need it, for example as a position reference.
	 */
	public View getCenterBtn(){
		return mCleanUpBtn;
	}


	/**
	 * state is a View visibility constant. The play button is never hidden here, so during
	 * playback it stays available with the stop icon. GONE takes the else path and shows the play
	 * icon. Undo and redo are left as they are.
	 */
	public void visibleAllButton(int state){
		mSelectBtn.setVisibility(state);
    	mShapeStyleBtn.setVisibility(state);
    	mDrawBtn.setVisibility(state);
    	mBrushAttributeLayout.setVisibility(state);
    	mEraserToolBtn.setVisibility(state);
    	mCleanUpBtn.setVisibility(state);
    	mSaveAndQuiteBtn.setVisibility(state);
    	mVideoBtn.setVisibility(state);
    	//other buttons hidden while playing: show the stop icon, otherwise the play icon
    	if(state == View.INVISIBLE){
    		mPlayBtn.setBackgroundResource(R.drawable.draw_stop_belowl);
    	}
    	else{
    		mPlayBtn.setBackgroundResource(R.drawable.draw_play_below);
    	}

		mCaptureLayout.setVisibility(state);
		mBackplateLayout.setVisibility(state);
	}


    /**
     * true hides the tools for playback, and false restores them all as VISIBLE whatever the open
     * mode had hidden.
     */
    public void play(boolean start){
		if(start){
			visibleAllButton(View.INVISIBLE);
		}
		else{
			visibleAllButton(View.VISIBLE);
		}
    }


	public void playRecord(EducationRecord record){
		// The controller is null until open() runs, so calls made earlier do nothing.
		if(onClickListener != null){
			onClickListener.onPlay(record);
		}
	}

	/**
	 * 开始录制，与是否录音息息相关
	 * @param recordVoice
	 */
	public void recordScreen(boolean recordVoice){
		if(onClickListener != null){
			// The flag tells the controller whether to record sound along with the screen.
			onClickListener.onVideoAndStopBtn(recordVoice);
		}
	}

}
