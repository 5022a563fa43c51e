/*
 * Builds a horizontally scrolling annotation toolbar from the annotation_buttons layout, shows
 * which drawing tool and color are active, and hides groups of buttons depending on how the
 * annotation screen was opened. Every button click goes to a single PdfOnClickButtonsListener,
 * which is created with this view so it can call back into the getters. The drawing state lives in
 * the touch view helper that mAnnView supplies. open() passes that helper to the click listener
 * and registers this view as its command listener, so the OnCommandChanged callbacks reach this
 * view only after open(). close() hides the toolbar, restores the hidden button groups for the
 * same style, and unregisters the listener.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import altanex.view.OnCommandChanged;

/**
 * Implements OnCommandChanged so the helper can report tool changes, color changes and 3D requests
 * back to this toolbar.
 */
public class PdfButtonView extends FrameLayout implements OnCommandChanged {


    private static final String TAG = "ButtonView";
    /**
     * Every method that needs the helper reads it from here with getVgTouchViewHelper() each time
     * instead of keeping its own reference, so it must return a usable helper by the time open()
     * runs.
     */
    private PdfAnnotationView mAnnView;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 显示layout
     */
    private HorizontalScrollView mLayout;

    /** 是否关闭 */
    private boolean isClosed = true;
    /** 绑定监听器 */
    private PdfOnClickButtonsListener onClickListener;
    /**
     * 选择按钮
     */
    private Button mSelectBtn;

    /**
     * 画笔工具 画笔
     */
    private Button mDrawBtn;
    /**
     * 画笔工具属性按钮
     */
    private Button mBrushAttributeBtn;
    /**画笔属性view**/
    private View mBrushAttributeLayout;
    /**
     * 橡皮按钮
     */
    private Button mEraserToolBtn;
    /**
     * 清除涂鸦
     */
    private Button mCleanUpBtn;
    /**
     * 拍照按钮
     */
    private Button mCaptureBtn;
    /** 底板按钮 */
    private Button mBackplateBtn;
    /** 底板Layout */
    private View mBackplateLayout;
    /**
     * 拍照布局
     */
    private View mCaptureLayout;
    /**
     * 保存并退出按钮
     */
    private Button mSaveAndQuiteBtn;
    /**
     * 视频按钮
     */
    private Button mVideoBtn;
    /**
     * 播放按钮
     */
    private Button mPlayBtn;
    /**
     * 形状按钮
     */
    private Button mShapeStyleBtn;

    /**
     * 当前颜色
     */
    private View mCurrentColorView;

    /** 打开方式 */
    private int mOpenStyle;

    /**
     * 打开我的笔记，默认不做任何操作
     */
    public static final int OPENMYRECORD = 0;
    /**
     * 打开其他人的笔记，屏蔽拍照，视频，播放的布局
     */
    public static final int OPENOTHERRECORD = 1;
    /**
     * 打开草稿箱，屏蔽拍照，视频，播放的布局
     */
    public static final int OPENDRAFT = 2;
    /**
     * 打开JS批注
     */
    public static final int OPENJSANNOTATION = 3;
    /**
     * 打开手写
     */
    public static final int OPENHANDWRITEVIEW = 4;
    /**
     * 相机
     */
    public static final int CAPTURE_CAMERA = 1;
    /**
     * 本地图片
     */
    public static final int CAPTURE_LOCAL = 0;

    /**
     * 当前拍照类型
     */
    public static int CURRENT_CAPTURE = CAPTURE_CAMERA;
    /**
     * onCommandChanged compares these names with the helper's getCommandName() to decide which
     * tool button gets its active background.
     */
    private final String SELECTCMD = "select";
    private final String FREEDRAWCMD = "splines";
    public static final String ERASECMD = "erase";
    /**
     * Set by resetColorPen after it runs once, so later calls do nothing until setResetFlag(false)
     * clears it.
     */
    private boolean mResetFlag = false;

    /**
     * Layout inflation and button wiring happen right away, but the helper is only fetched later,
     * in open().
     */
    public PdfButtonView(Context context, final PdfAnnotationView aView) {
        super(context);
        mContext = context;
        mAnnView = aView;
        init();
    }

    private void init() {
        // The layout is inflated with a null root, so any layout_ attributes on the XML root are
        // dropped; the WRAP_CONTENT, centered params below take their place.
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayout = (HorizontalScrollView) layoutInflater.inflate(R.layout.annotation_buttons, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mLayout.setLayoutParams(params);

        addView(mLayout);
        initButtons();
    }

    private void initButtons() {
        mSelectBtn = (Button) mLayout.findViewById(R.id.selectBtn);
        mDrawBtn = (Button) mLayout.findViewById(R.id.drawBtn);
        mBrushAttributeBtn = (Button) mLayout.findViewById(R.id.brushAttributeBtn);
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
        // The static CURRENT_CAPTURE is read only once, at construction, so the capture icon
        // matches the capture type in effect when this view was built.
        if (CURRENT_CAPTURE == CAPTURE_LOCAL) {
            mCaptureBtn.setBackgroundResource(R.drawable.draw_pic);
        } else {
            mCaptureBtn.setBackgroundResource(R.drawable.draw_camera);
        }
        // The helper is not passed here; open() supplies it through setVGTouchViewHelper.
        onClickListener = new PdfOnClickButtonsListener(mContext, mAnnView, this);
        bindEvents();
        // These views start hidden. Closing with the other-record, draft, JS or handwriting style
        // sets some of them back to VISIBLE.
        mBackplateLayout.setVisibility(GONE);
        mCaptureBtn.setVisibility(GONE);
        mVideoBtn.setVisibility(GONE);
        mPlayBtn.setVisibility(GONE);
        mCaptureLayout.setVisibility(GONE);
        mBackplateLayout.setVisibility(GONE);
    }

    /**
     * All eleven buttons share one click listener and one touch listener.
     */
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
        // Returning true consumes the long press, so no normal click follows it. The long press
        // passes true to onCaptureBtn, while onCapture() passes false.
        mCaptureBtn.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                onClickListener.onCaptureBtn(true);
                return true;
            }
        });
    }

    /** 阻止父容器拦截按钮上的触摸事件 */
    private OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stops this bar's parent and its ancestors from taking this gesture. mLayout sits
            // below them, so the bar itself can still scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Returning true for moves keeps the Button's own touch handling from seeing them, so
            // the press is not cancelled by drift. DOWN and UP return false, so the Button still
            // handles them and the click still fires.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            return false;
        }
    };

    /**
     * 打开画笔
     *
     * @param openStyle 打开方式
     */
    public void open(final int openStyle) {
        // The style is stored so that close() reverses the same button group.
        mOpenStyle = openStyle;
        setVisibility(VISIBLE);
        // Hides the buttons for this style before the helper is connected.
        setButton(mOpenStyle, true);
        // The click listener gets the helper before this view registers for its command changes
        // and before the paint view is initialized.
        onClickListener.setVGTouchViewHelper(mAnnView.getVgTouchViewHelper());
        mAnnView.getVgTouchViewHelper().setCommandChangedListener(this);
        mAnnView.getVgTouchViewHelper().initPaintView();
        // Sets all tool backgrounds to their defaults; the onCommandChanged call below then
        // overwrites them to match the helper's actual command.
        mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);
        mEraserToolBtn.setBackgroundResource(R.drawable.annotation_earserbtn_selector);
        mSelectBtn.setBackgroundResource(R.drawable.draw_selectline);
        mDrawBtn.setBackgroundResource(R.drawable.drawl);
        onCommandChanged();
        // Sets the color swatch from the helper's current line color and alpha.
        onShapeSelChanged();
        isClosed = false;
        // Locks the orientation the activity has right now, so the toolbar keeps its layout while
        // annotating.
        setScreenOriention();
    }

    /** 锁定当前屏幕方向 */
    private void setScreenOriention() {
        // Portrait maps to SCREEN_ORIENTATION_PORTRAIT (1). Any other orientation keeps 0, which
        // is SCREEN_ORIENTATION_LANDSCAPE. mContext must be a ViewerActivity, or the cast throws
        // ClassCastException.
        int screenSatate = getResources().getConfiguration().orientation;
        int requestedOrientation = 0;
        if (screenSatate == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        ((ViewerActivity) mContext).setRequestedOrientation(requestedOrientation);
    }

    /**
     * 关闭画笔
     */
    public void close() {
        // Uses the style saved by open(). For OPENMYRECORD nothing is restored.
        setButton(mOpenStyle, false);
        setVisibility(GONE);
        isClosed = true;
        // Clearing the listener stops the helper from calling back into this view while it is
        // hidden.
        mAnnView.getVgTouchViewHelper().setCommandChangedListener(null);
    }


    /**
     * The parameter shadows the field of the same name; both callers pass the field itself.
     */
    private void setButton(final int mOpenStyle, final boolean isOpen) {
        switch (mOpenStyle) {
            case OPENOTHERRECORD:
                onOpenOrCloseOtherRecord(isOpen);
                break;
            case OPENDRAFT:
                onOpenOrCloseDraft(isOpen);
                break;
            case OPENJSANNOTATION:
                onOpenOrCloseJSAnnotation(isOpen);
                break;
            case OPENHANDWRITEVIEW:
                onOpenOrCloseHanderWrite(isOpen);
                break;
            // OPENMYRECORD (0) and any unknown value leave every button as it is.
            default:
                break;
        }

    }

    /**
     * Handwriting mode hides everything except the select, shape, draw, eraser and clean-up
     * controls.
     */
    private void onOpenOrCloseHanderWrite(final boolean isOpen) {
        if (isOpen) {
            mVideoBtn.setVisibility(GONE);
            mPlayBtn.setVisibility(GONE);
            mCaptureLayout.setVisibility(GONE);
            mSaveAndQuiteBtn.setVisibility(GONE);
            mBrushAttributeLayout.setVisibility(GONE);
            mBackplateLayout.setVisibility(GONE);


            // getLayoutParams() is cast to FrameLayout params, so this view must already have
            // FrameLayout params at this point. LEFT (3) + BOTTOM (80) gives 83, the same value as
            // OR-ing them, because the bits do not overlap.
            FrameLayout.LayoutParams params = (LayoutParams) getLayoutParams();
            params.gravity = Gravity.LEFT + Gravity.BOTTOM;
            setLayoutParams(params);
            // An empty BitmapDrawable takes the place of the bar's background. The close branch
            // does not restore this background or the gravity.
            mLayout.setBackgroundDrawable(new BitmapDrawable());
        } else {
            // Closing shows all six views again, including groups that initButtons hid at startup.
            mVideoBtn.setVisibility(VISIBLE);
            mPlayBtn.setVisibility(VISIBLE);
            mCaptureLayout.setVisibility(VISIBLE);
            mSaveAndQuiteBtn.setVisibility(VISIBLE);
            mBrushAttributeLayout.setVisibility(VISIBLE);
            mBackplateLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * JS annotation mode keeps the save button and the brush attributes, and hides the capture,
     * video, play and backplate controls.
     */
    private void onOpenOrCloseJSAnnotation(final boolean isOpen) {
        if (isOpen) {
            mCaptureLayout.setVisibility(GONE);
            mVideoBtn.setVisibility(GONE);
            mPlayBtn.setVisibility(GONE);
            mBackplateLayout.setVisibility(GONE);
        } else {
            mCaptureLayout.setVisibility(VISIBLE);
            mVideoBtn.setVisibility(VISIBLE);
            mPlayBtn.setVisibility(VISIBLE);
            mBackplateLayout.setVisibility(VISIBLE);
        }
    }

    private void onOpenOrCloseOtherRecord(final boolean isOpen) {
        // Uses the same three views as draft mode.
        openOrCloseOtherRecord(isOpen);
    }

    /**
     * Draft mode hides the video, play and capture controls and leaves the backplate as it is.
     */
    private void onOpenOrCloseDraft(final boolean isOpen) {
        if (isOpen) {
            mVideoBtn.setVisibility(GONE);
            mPlayBtn.setVisibility(GONE);
            mCaptureLayout.setVisibility(GONE);
        } else {
            mVideoBtn.setVisibility(VISIBLE);
            mPlayBtn.setVisibility(VISIBLE);
            mCaptureLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * 当前打开样式
     *
     * @return 当前打开样式
     */
    public int getCurrentOpenStyle() {
        return mOpenStyle;
    }

    /**
     * @return 清除涂鸦按钮
     */
    public View getCenterBtn() {
        // Returns the clean-up button.
        return mCleanUpBtn;
    }


    /**
     * 处理视频事件
     *
     * @param isRestartRecord 是否启用录音
     */
    public void onVideo(final boolean isRestartRecord) {
        // Passes the call straight to the shared click listener.
        onClickListener.onVideo(isRestartRecord);
    }

    /**
     * 是否关闭
     */
    public boolean isClosed() {
        return isClosed;
    }

    public void release() {
        // Only marks the toolbar closed. Unlike close(), it neither hides the view nor unregisters
        // it from the helper.
        isClosed = true;
    }

    /**
     * 更改所有按钮的状态
     *
     * @param visibility VISIBLE,INVISIBLE,GONE
     */
    public void visibleAllButton(final int visibility) {
        // The brush, capture and backplate groups are toggled through their container layouts, so
        // their child buttons follow the container. The color swatch is not touched directly.
        mSelectBtn.setVisibility(visibility);
        mShapeStyleBtn.setVisibility(visibility);
        mDrawBtn.setVisibility(visibility);
        mBrushAttributeLayout.setVisibility(visibility);
        mEraserToolBtn.setVisibility(visibility);
        mCleanUpBtn.setVisibility(visibility);
        mSaveAndQuiteBtn.setVisibility(visibility);
        mVideoBtn.setVisibility(visibility);
        mPlayBtn.setVisibility(visibility);
        mCaptureLayout.setVisibility(visibility);
        mBackplateLayout.setVisibility(visibility);
    }

    /**
     * 获得底板按钮
     */
    public Button getBackplateBtn() {
        return mBackplateBtn;
    }

    /**
     * 获得底板Layout
     */
    public View getBackplateLayout() {
        return mBackplateLayout;
    }

    public Button getPlayBtn() {
        return mPlayBtn;
    }

    public void doPlay(final EducationRecord eRecord) {
        onClickListener.doPlay(eRecord);
    }

    public void onEarseCmd() {
    }

    public void onActivityResult(final int requestCode, final Intent data) {
        onClickListener.onActivityResult(requestCode, data);
    }

    public View getCaptureBtn() {
        return mCaptureBtn;
    }

    public View getCaptureLayout() {
        return mCaptureLayout;
    }

    /**
     * 录像时更改保存并退出、播放、拍照按钮的状态
     *
     * @param state GONE,INVISIBLE,VISIBLE
     */
    public void buttonOnVideoState(final int state) {
        // The video button itself stays visible. Only INVISIBLE switches it to the stop icon;
        // VISIBLE and GONE both switch it to the record icon.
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
        // A plain capture, as opposed to the long-press path, which passes true.
        onClickListener.onCaptureBtn(false);
    }

    public void openOrCloseOtherRecord(final boolean isOpen) {
        if (isOpen) {
            mVideoBtn.setVisibility(GONE);
            mPlayBtn.setVisibility(GONE);
            mCaptureLayout.setVisibility(GONE);
        } else {
            mVideoBtn.setVisibility(VISIBLE);
            mPlayBtn.setVisibility(VISIBLE);
            mCaptureLayout.setVisibility(VISIBLE);
        }
    }

    /** 画笔属性布局 */
    public View getBrushLayout() {
        return mBrushAttributeLayout;
    }


    /**
     * 获得形状按钮
     */
    public Button getShapeStyleBtn() {
        return mShapeStyleBtn;
    }

    /** 重置画笔/橡皮擦 */
    public void resetColorPen(final boolean isHighlight) {
        // Runs only once until setResetFlag(false) is called. The select button is reset only when
        // isHighlight is true, and the draw button gets R.drawable.draw, not the drawl background
        // that open() sets.
        if (!mResetFlag) {
            mEraserToolBtn.setBackgroundResource(R.drawable.annotation_earserbtn_selector);
            mDrawBtn.setBackgroundResource(R.drawable.draw);
            if (isHighlight) {
                mSelectBtn.setBackgroundResource(R.drawable.draw_selectline);
            }
            mResetFlag = true;
        }
    }

    public void setResetFlag(final boolean flag) {
        mResetFlag = flag;
    }

    /**
     * 获取视频按钮
     */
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

    @Override
    public void onCommandChanged() {
        final String comandName = mAnnView.getVgTouchViewHelper().getCommandName();
        // If no command is set, all backgrounds stay as they are.
        if (comandName == null) {
            return;
        }

        // Each branch gives one tool its active background and resets the others. For example,
        // "splines" gives the draw button drawl and the select button draw_selectline.
        if (comandName.equals(SELECTCMD)) {
            mSelectBtn.setBackgroundResource(R.drawable.draw_selectlinel); // 选择
            mDrawBtn.setBackgroundResource(R.drawable.draw); // 画笔工具
            mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);// 形状
            mEraserToolBtn.setBackgroundResource(R.drawable.annotation_earserbtn_selector);// 橡皮
        } else if (comandName.equals(FREEDRAWCMD)) {
            mDrawBtn.setBackgroundResource(R.drawable.drawl); // 画笔工具

            mSelectBtn.setBackgroundResource(R.drawable.draw_selectline); // 选择
            mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);// 形状
            mEraserToolBtn.setBackgroundResource(R.drawable.annotation_earserbtn_selector);// 橡皮
        } else if (comandName.equals(ERASECMD)) {
            mEraserToolBtn.setBackgroundResource(R.drawable.draw_erasel);// 橡皮

            mSelectBtn.setBackgroundResource(R.drawable.draw_selectline); // 选择
            mShapeStyleBtn.setBackgroundResource(R.drawable.draw_shapesstyle);// 形状
            mDrawBtn.setBackgroundResource(R.drawable.draw);
        } else {
            // Any other command name resets select, draw and eraser but leaves the shape button's
            // background as it was.
            mEraserToolBtn.setBackgroundResource(R.drawable.annotation_earserbtn_selector);// 橡皮
            mSelectBtn.setBackgroundResource(R.drawable.draw_selectline); // 选择
            mDrawBtn.setBackgroundResource(R.drawable.draw);
        }
    }

    @Override
    public void onShapeSelChanged() {
        PdfVGTouchViewHelper annView = mAnnView.getVgTouchViewHelper();
        // The helper's alpha is in the range 0–255 and is scaled to the 0–1 range that
        // View.setAlpha expects; for example, 128 becomes about 0.502.
        int color = annView.getLineColor();
        int alpha = annView.getLineAlpha();
        mCurrentColorView.setBackgroundColor(color);
        mCurrentColorView.setAlpha(alpha / 255f);
        ((ViewGroup) mCurrentColorView.getParent()).invalidate();
    }

    @Override
    public void onShow3DView() {
        PdfVGTouchViewHelper annView = mAnnView.getVgTouchViewHelper();
        // Hands the request straight back to the helper.
        annView.onShow3DView();
    }

    /**
     *         是否屏蔽视频按钮的事件
     * @param isClickable:true可用
     */
    public void registOnClickVideoBtnListener(final boolean isClickable) {
        // Passing false puts in an empty listener, so the video button still reacts to touch but
        // its taps do nothing. Passing true brings back the shared listener.
        if (isClickable) {
            mVideoBtn.setOnClickListener(onClickListener);
        } else {
            mVideoBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {

                }
            });
        }
    }
}
