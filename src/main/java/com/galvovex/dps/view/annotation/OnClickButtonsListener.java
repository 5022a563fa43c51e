/*
 * Sends annotation toolbar clicks to the current VGTouchViewHelper, to the annotation view and to
 * popup windows that are created on first use, and switches button backgrounds to show which tool
 * or popup is active. It is also the target that the popups call back with colour, shape, pen
 * width, alpha and line-style changes, which it passes on to the helper. setVGTouchViewHelper has
 * to be called before any click or callback that uses the helper. Recording and playback run as
 * reused Runnable tasks on new threads, and both share one chronometer popup.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

public class OnClickButtonsListener implements View.OnClickListener  {

    private Context mContext;
    private ButtonView mButtonView;
    private AnnotationView mAnnotationView;
    /**
     * Null until setVGTouchViewHelper is called; it is not set in the constructor.
     */
    private VGTouchViewHelper mCurrentVGHelper;
    /**
     * Created on the first record press and reused afterwards; onVideoAndStopBtn toggles it
     * between start and stop.
     */
    private VideoTask mVideoThread;
    
    private PlayTask mPlayTask; 
    /**
     * The thread running mPlayTask, passed back to stopRunning to end playback.
     */
    private Thread mCurrentPlayThread = null;

    private BrushAttrPopupWindow mBrushAttrPopupWindow;
    private BackPlateView mBackPlateView;
    private ShapeStylePopupWindow mShapeStyleWindow;
    private ShowAllVideoRecordPopupWindow mShowRecordScreenWindow;
    private SelectCaptureStyleWindow mCaptureWindow;
    /**
     * Shared by VideoTask and PlayTask, whichever is created first.
     */
    private ChronometerPopupWindow mChronometerPopupWindow;

    public OnClickButtonsListener(Context context, AnnotationView aView, ButtonView bView) {
        mContext = context;
        mAnnotationView = aView;
        mButtonView = bView;
    }

    @Override
    public void onClick(View v) {
        // Unknown ids are ignored, and the record button always asks for voice recording.
        switch (v.getId()) {
            case R.id.selectBtn:
                onSelect();
                break;
            case R.id.drawBtn:
                onDrawBtn();
                break;
            case R.id.shapestyle:
                onShapeStyle(v);
                break;
            case R.id.brushAttributeBtn:
                onBrushAttrBtn(v);
                break;
            case R.id.eraserToolBtn:
                onEraserBtn();
                break;
            case R.id.cleanUpBtn:
                onClearBtn();
                break;
            case R.id.video_annotation:
                onVideoAndStopBtn(true);
                break;
            case R.id.play_annotation:
                onPlayBtn();
                break;
            case R.id.backplateBtn:
                onBackPalteBtn();
                break;
            case R.id.capture:
                onCaptureBtn(false);
                break;
            case R.id.saveAndQuiteBtn:
                onSaveBtn();
                break;
            default:
                break;
        }
    }
    
    
    public void setVGTouchViewHelper(VGTouchViewHelper vgTouchViewHelper){
    	mCurrentVGHelper = vgTouchViewHelper;
    	
    }
    
    /**
     * Updates the toolbar swatch first, then the drawing helper.
     */
    public void onColorChanged(int argb) {
    	mButtonView.getCurrentColorView().setBackgroundColor(argb);
    	mCurrentVGHelper.onColorChanged(argb);
    }
    
    /**
     * Picking a shape also resets the pen state and marks the select button.
     */
    public void onShapeStyleSelected(String shape) {
    	mButtonView.resetColorPen(true);
    	mButtonView.getSelectBtn().setBackgroundResource(R.drawable.draw_selectline);
    	mCurrentVGHelper.onShapeStyleSelected(shape);
    }
    
    public void onPenWidthChanged(int penWidth) {
    	mCurrentVGHelper.onPenWidthChanged(penWidth);
    }
    
    public void onPenAlphaChanged(int alpha) {
    	// Converts alpha from 0-255 to a view alpha from 0 to 1, so 128 gives about 0.5.
    	mButtonView.getCurrentColorView().setAlpha(alpha / 255.0F);
    	mCurrentVGHelper.onAlphaChanged(alpha);
    }
    
    public void onLineStyleChanged(int lineStyle) {
    	mCurrentVGHelper.onLineStyleChanged(lineStyle);
    }
    
    /**
     * Creates the capture window if needed, passes the result on, then switches to select mode.
     */
    public void onActivityResult(int requestCode, Intent data) {
        getCaptureWindow().onActivityResult(requestCode, data);
        onSelect();
    }

    /**
     * Order: close the annotation, switch to draw mode, close the back plate and reset its buttons
     * if it was open, save using the current open style, then unregister listeners.
     */
    private void onSaveBtn() {

        mAnnotationView.closeAnnotation();
        onDrawBtn();
        if (mBackPlateView != null) {
            if(mBackPlateView.isOpen()) {
            	mButtonView.getBackplateBtn().setBackgroundResource(R.drawable.draw_blackplate);
            	mButtonView.getBackplateLayout().setBackgroundResource(R.drawable.draw_bg);
            }
            mBackPlateView.dismiss();
        }
        mCurrentVGHelper.onSave(mButtonView.getCurrentOpenStyle());

        mAnnotationView.unRegistListeners();
    }

    private void onPlayBtn() {
        // Toggles playback: a running task is stopped, otherwise the record list is shown, and its
        // dismiss listener restores the play icon.
        if (mPlayTask != null && mPlayTask.isRunning()) {
        	mButtonView.getPlayBtn().setBackgroundResource(R.drawable.draw_play_below);
            mPlayTask.stopRunning(mCurrentPlayThread);
        } else {
        	mButtonView.getPlayBtn().setBackgroundResource(R.drawable.draw_play_belowl);
            getShowVideoListWindow().show();
        }
    }

    /**
     * Reuses one PlayTask and swaps in the new record. A new thread starts only when the task is
     * idle, so a running task just gets its record replaced.
     */
    public void doPlay(EducationRecord eRecord) {
        if (mPlayTask == null) {
        	if(mChronometerPopupWindow == null) {
        		mChronometerPopupWindow = new ChronometerPopupWindow(mContext);
            }
        	mPlayTask = new PlayTask(mContext, eRecord, mChronometerPopupWindow,
                    mAnnotationView.getVgTouchView(), mButtonView);
        } else {
            mPlayTask.setRecord(eRecord);
        }
        if(!mPlayTask.isRunning()) {
        	mCurrentPlayThread = new Thread(mPlayTask);
        	mCurrentPlayThread.start();
        }
    }
    
    /**
     * Public entry that lets the caller choose whether voice is recorded.
     */
    public void onVideo(boolean isRecordVioce) {
    	onVideoAndStopBtn(isRecordVioce);
    }

    /**
     * A long press opens the capture style window under the capture button. A short press repeats
     * the stored mode: 1 means camera capture, any other value means a local picture.
     */
    public void onCaptureBtn(boolean isLongClick) {

        if(isLongClick) {
        	mButtonView.getCaptureLayout().setBackgroundResource(R.drawable.draw_bgl);
            getCaptureWindow().show(mButtonView.getCaptureBtn());
        } else {
            if(ButtonView.CURRENT_CAPTURE == 1) {
                getCaptureWindow().cameraCapture();
            } else {
                getCaptureWindow().localPicture();
            }
        }

    }

    /**
     * The first press creates the task with the given voice flag. Later starts update the flag
     * before launching a new thread, and a press while running stops it.
     */
    private void onVideoAndStopBtn(boolean isRecordVioce) {
        if(mVideoThread == null){
            if(mChronometerPopupWindow == null) {
                mChronometerPopupWindow = new ChronometerPopupWindow(mContext);
            }
            mVideoThread = new VideoTask(mContext, isRecordVioce,
                    mChronometerPopupWindow, mButtonView, mAnnotationView.getVgTouchView(), mAnnotationView);
        }
        if (!mVideoThread.isRunning()) {
            mVideoThread.setIsRecordVoice(isRecordVioce);
            new Thread(mVideoThread).start();
        } else {
            mVideoThread.stopRunning();
        }
    }

    /**
     * 清除
     */
    private void onClearBtn() {
    	// A new clear listener is set on every press. For open style 0 it clears and reloads the
    	// default shapes, then returns to draw mode. For style 4 it deletes the current record
    	// from the database and removes its directory only if that delete succeeded.
    	mCurrentVGHelper.onClear();
    	mCurrentVGHelper.setOnClearListener(new VGTouchViewHelper.OnClearListener() {
			@Override
			public void onClear() {
				if(mButtonView.getCurrentOpenStyle() == 0) {
					
					mCurrentVGHelper.clearAnnotation();
					mAnnotationView.loadDefaultAnnoShapes();
					onDrawBtn();
				} else if(mButtonView.getCurrentOpenStyle() == 4){
	                EducationRecord record = mCurrentVGHelper.getCurrentRecord();
	                if (record != null) {
	                    EducationRecordManager.prepareToDelete(record);
	                    IEducationRecordDao iDao = new EducationRecordDao(mContext);
	                    try {
	                        if(iDao.deleteById(record)) {
	                            FileHandlerUtil.deleteDirectory(EducationRecordUtil.getFileName(record.getUserId(), record.getId(), null));
	                        }
	                    } finally {
	                        // Closes the DAO even if deleteById throws.
	                        iDao.close();
	                    }
	                }
				}
			}

    	});

    }
    //橡皮
    private void onEraserBtn() {
    	mCurrentVGHelper.onEarse();
        // The erase button state changes only when the helper reports that erase is now the active
        // command.
        if (mCurrentVGHelper.getCommandName().equals("erase") ) {
        	mButtonView.onEarseCmd();
        	return ;
        }
    }

    private void onBackPalteBtn() {

        // doShow returns the new open state, and the icons follow it.
        boolean isOpen = getBackPlateView().doShow();
        if(isOpen) {
        	mButtonView.getBackplateBtn().setBackgroundResource(R.drawable.draw_blackplatel);
        	mButtonView.getBackplateLayout().setBackgroundResource(R.drawable.draw_bgl);
        } else {
        	mButtonView.getBackplateBtn().setBackgroundResource(R.drawable.draw_blackplate);
        	mButtonView.getBackplateLayout().setBackgroundResource(R.drawable.draw_bg);
        }

    }

    private void onShapeStyle(View v) {

        // Highlights the button only while no shape is selected; the dismiss listener removes it
        // under the same condition.
        if(getShapeStylePopupWindow().getCurrentPosition() < 0) {
        	mButtonView.getShapeStyleBtn().setBackgroundResource(R.drawable.draw_shapesstylel);
        }
        getShapeStylePopupWindow().show(v, mCurrentVGHelper.getCommandName());
    }

    private void onBrushAttrBtn(View v) {

    	// Highlights the brush area; the window's dismiss listener restores it.
    	mButtonView.getBrushLayout().setBackgroundResource(R.drawable.draw_bgl);
        getBrushAttrWindow().showPopupWindow(v, mCurrentVGHelper);
       
    }

    private void onDrawBtn() {
    	mCurrentVGHelper.onDrawBtn();
    }

    private void onSelect() {
    	mCurrentVGHelper.onSelect();
    }

    /**
     * Each getter creates its popup once and attaches a dismiss listener that undoes the matching
     * button highlight.
     */
    private BrushAttrPopupWindow getBrushAttrWindow() {
        if(mBrushAttrPopupWindow == null) {
            mBrushAttrPopupWindow = new BrushAttrPopupWindow(mContext, OnClickButtonsListener.this);
            mBrushAttrPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                	mButtonView.getBrushLayout().setBackgroundResource(R.drawable.draw_bg);
                }
            });
        }
        return mBrushAttrPopupWindow;
    }

    /**
     * The back plate is added once to the annotation view, full height on the right. bringToFront
     * runs on every call so the button bar stays above it.
     */
    private BackPlateView getBackPlateView() {
        if(mBackPlateView == null) {
            mBackPlateView = new BackPlateView(mContext);
            FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
            mAnnotationView.addView(mBackPlateView, l);
        }
        mButtonView.bringToFront();
        return mBackPlateView;
    }

    private ShapeStylePopupWindow getShapeStylePopupWindow() {
        if(mShapeStyleWindow == null) {
            mShapeStyleWindow = new ShapeStylePopupWindow(mContext, OnClickButtonsListener.this, mButtonView.getShapeStyleBtn());
            mShapeStyleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(mShapeStyleWindow.getCurrentPosition() < 0) {
                    	mButtonView.getShapeStyleBtn().setBackgroundResource(R.drawable.draw_shapesstyle);
                    }
                }
            });
        }
        return mShapeStyleWindow;
    }

    /**
     * The window keeps the helper that was current when it was created; a later
     * setVGTouchViewHelper does not reach it.
     */
    private SelectCaptureStyleWindow getCaptureWindow() {
        if(mCaptureWindow == null) {
            mCaptureWindow = new SelectCaptureStyleWindow(mContext, mCurrentVGHelper, mButtonView.getCaptureBtn());
            mCaptureWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                	mButtonView.getCaptureLayout().setBackgroundResource(R.drawable.draw_bg);
                }
            });
        }

        return mCaptureWindow;
    }

    private ShowAllVideoRecordPopupWindow getShowVideoListWindow() {
        if(mShowRecordScreenWindow == null) {
            mShowRecordScreenWindow = new ShowAllVideoRecordPopupWindow(mContext, mAnnotationView, mButtonView);
            mShowRecordScreenWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                	mButtonView.getPlayBtn().setBackgroundResource(R.drawable.draw_play_below);
                }
            });
        }
        return mShowRecordScreenWindow;
    }


}
