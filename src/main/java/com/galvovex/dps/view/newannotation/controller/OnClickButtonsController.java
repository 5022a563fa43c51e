/*
 * Routes the annotation toolbar's clicks to drawing commands and to helper controllers for
 * recording, playback, back plate, capture, shape style and brush attributes. User id, book id and
 * user name are read once from the data preferences at construction and handed to recording and
 * playback. Each helper is created on first use and then reused. The recorder and the player share
 * one timer popup, made by whichever is needed first. Drawing commands go to the annotation's view
 * helper and are skipped while it is null, and destory shuts down both media controllers.
 */
package com.galvovex.dps.view.newannotation.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.newannotation.button.ButtonsView;
import com.galvovex.dps.view.newannotation.interfaces.IBaseAnnotationImpl;

public class OnClickButtonsController implements View.OnClickListener{

	private Context mContext;
	private String mUserid;
	private String mBookid;
	private SharedPreferences sp;
	private IBaseAnnotationImpl mBaseAnnotationImpl;
	
	//背板
	private BackPlateView mBackPlateView;
	//拍照及图片选择控制类
	private SelectCaptureController mCaptureController;
	//视频播放器
	private PlayContorller mPlayContorller;
	//视频录制
	private VideoController mVideoController;
	//图形样式配置
	private ShapeStyleController mShapeStyleController;
	//视频计时器
	private ChronometerPopupWindow mChronometerPopupWindow;

	private AlertDialog.Builder mClearAlert;
	private BrushAttrController mBrushAttrController;
	private ShowAllVideoRecordPopupWindow mShowRecordScreenWindow;
	private ButtonsView mButtonsView;
	private String mUserName;
	
	public OnClickButtonsController(Context cxt, IBaseAnnotationImpl iml, ButtonsView bs) {
		mContext = cxt;
		mBaseAnnotationImpl = iml;
		mButtonsView = bs;
		sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		// Missing keys leave the user and book ids null; the name falls back to XXX.
		mUserid = sp.getString("user_id", null);// 当前用户id
		mBookid = sp.getString("bookID", null);
		mUserName = sp.getString("user_name", "XXX");
	}
	
	@Override
	public void onClick(final View v) {
		// Ids without a case are ignored.
		switch (v.getId()) {
		case R.id.undoBtn:// undo
			onUndoBtn();
			break;
		case R.id.redoBtn://redo
			onRedoBtn();
			break;
		case R.id.selectBtn:// 选择原件
			onSelectBtn();
			break;
		case R.id.drawBtn:// 画图
			onDrawBtn();
			break;
		case R.id.shapestyle:// shapestyle
			onShapeStyle(v);
			break;
		case R.id.brushAttributeBtn:// 画笔属性配置
			onBrushAttrBtn(v);
			break;
		case R.id.eraserToolBtn:// 橡皮擦
			onEraserBtn();
			break;
		case R.id.cleanUpBtn:// 删除所有
			onClearBtn();
			break;
		case R.id.video_annotation:// 录制视频批注
			// A toolbar click records with voice on.
			onVideoAndStopBtn(true);
			break;
		case R.id.play_annotation:// 视频批注
			onPlayBtn(v);
			break;
		case R.id.backplateBtn:// 配置背板
			onBackPalteBtn(v);
			break;
		case R.id.capture:// 拍照功能
			onCaptureBtn(v, false);
			break;
		case R.id.saveAndQuiteBtn:// 保存并退出
			onSaveBtn();
			break;
		}
	}

	/**
	 * 重做
	 */
	private void onRedoBtn() {
		if(mBaseAnnotationImpl.getViewHelper() != null) {
			mBaseAnnotationImpl.getViewHelper().redo();
		}
	}

	/**
	 * 撤销前一步操作
	 */
	private void onUndoBtn() {
		if(mBaseAnnotationImpl.getViewHelper() != null) {
			mBaseAnnotationImpl.getViewHelper().undo();
		}
	}

	/**
	 * 进行批注保存并退出
	 */
	private void onSaveBtn() {
		// The annotation's exit runs first, then playback and recording are shut down if they were
		// ever created.
		mBaseAnnotationImpl.onExit();
		if(mPlayContorller != null) mPlayContorller.destory();
		if(mVideoController != null) mVideoController.destory();
	}

	/**
	 * 进行视频播放
	 * @param v
	 */
	private void onPlayBtn(final View v) {
		// Toggles: stops playback when playing; otherwise opens the record list for the current
		// page.
		if(mPlayContorller != null && mPlayContorller.isPlaying()) {
			v.setBackgroundResource(R.drawable.draw_play_below);
			mPlayContorller.stopPlay();
		} else {
			v.setBackgroundResource(R.drawable.draw_play_belowl);
			if(mShowRecordScreenWindow == null) {
				// Created once with this controller; when it is dismissed, the button icon goes
				// back to its idle image.
				mShowRecordScreenWindow = new ShowAllVideoRecordPopupWindow(mContext, this);
				mShowRecordScreenWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						v.setBackgroundResource(R.drawable.draw_play_below);
					}
				});
			}
			// A page number of -1 leaves the list unshown, though the icon has already switched.
			if(mBaseAnnotationImpl.getPageNum() != -1)
				mShowRecordScreenWindow.show(v, mUserid, mBookid, mBaseAnnotationImpl.getPageNum());
		}
	}

	/**
	 * 录制视频命令&停止录制视频
	 */
	public void onVideoAndStopBtn(boolean isRecordVioce) {
		// The timer popup is reused if playback already created it.
		if(mVideoController == null) {
			if(mChronometerPopupWindow == null) {
				mChronometerPopupWindow = new ChronometerPopupWindow(mContext);
			}
			mVideoController = new VideoController(mButtonsView, mBaseAnnotationImpl,mChronometerPopupWindow);
		}
		
		// Toggles between starting and stopping a recording of the current page.
		if (mVideoController.isRecording()) {
			mVideoController.stopRecord();
		} else {
			mVideoController.startRecord(isRecordVioce, mBookid, mUserid, mBaseAnnotationImpl.getPageNum(), mUserName);
		}
	}

	/**
	 * 拍照功能
	 * @param v
	 * @param isLongClick
	 */
	public void onCaptureBtn(final View v, boolean isLongClick) {
		if(mCaptureController == null) {
			mCaptureController = new SelectCaptureController(mContext, mBaseAnnotationImpl);
		}
		// A long click opens the chooser popup and highlights the toolbar background until it
		// closes. A short click uses the mode in ButtonsView.CURRENT_CAPTURE: 1 means camera, and
		// any other value the local picture picker.
		if(isLongClick) {
			((ViewGroup) v.getParent()).setBackgroundResource(R.drawable.draw_bgl);
			mCaptureController.show(v, new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					((ViewGroup) v.getParent()).setBackgroundResource(R.drawable.draw_bg);
				}
			});
		} else {
			if(ButtonsView.CURRENT_CAPTURE == 1) {
				mCaptureController.cameraCapture();
			} else {
				mCaptureController.localPicture();
			}
		}
	}

	/**
	 * 对话框，确定是否清除批注内容
	 */
	private void onClearBtn() {
		// The builder is made once; each show creates a new dialog from it.
		if(mClearAlert == null) {
			createAlertDialog();
		}
		mClearAlert.show();
	}
	
	/**
	 * 橡皮擦
	 */
	private void onEraserBtn() {
		if(mBaseAnnotationImpl.getViewHelper() != null) {
			mBaseAnnotationImpl.getViewHelper().setCommand("erase");
		}
	}

	/**
	 * 背板
	 * @param v
	 */
	private void onBackPalteBtn(View v) {
		if(mBackPlateView == null) {
			// Added once to the annotation's view group, at the right edge and full height.
			mBackPlateView = new BackPlateView(mContext);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
			mBaseAnnotationImpl.getViewGroup().addView(mBackPlateView, params);
		}
		// Keeps the toolbar above the plate.
		mButtonsView.bringToFront();
		boolean isOpen = mBackPlateView.doShow();
		if (isOpen) {
			v.setBackgroundResource(R.drawable.draw_blackplatel);
			((ViewGroup) v.getParent()).setBackgroundResource(R.drawable.draw_bgl);
		} else {
			v.setBackgroundResource(R.drawable.draw_blackplate);
			((ViewGroup) v.getParent()).setBackgroundResource(R.drawable.draw_bg);
		}
	}
	
	/**
	 * 图形样式配置
	 * @param v
	 */
	private void onShapeStyle(final View v) {
		if(mShapeStyleController == null) {
			mShapeStyleController = new ShapeStyleController(mContext, mBaseAnnotationImpl, v);
		}
		// The button is highlighted only while no shape is chosen (position below zero), and the
		// dismiss listener reverts it under the same condition.
		if (mShapeStyleController.getCurrentPosition() < 0) {
			v.setBackgroundResource(R.drawable.draw_shapesstylel);
		}
		mShapeStyleController.show(v, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mShapeStyleController.getCurrentPosition() < 0) {
					v.setBackgroundResource(R.drawable.draw_shapesstyle);
				}
			}
		});
	}

	/**
	 * 画笔属性配置
	 * @param v
	 */
	private void onBrushAttrBtn(final View v) {
		((ViewGroup) v.getParent()).setBackgroundResource(R.drawable.draw_bgl);
		if(mBrushAttrController == null) {
			mBrushAttrController = new BrushAttrController(mContext, mBaseAnnotationImpl);
		}
		mBrushAttrController.showPopupWindow(v, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((ViewGroup) v.getParent()).setBackgroundResource(R.drawable.draw_bg);
			}
		});
	}

	/**
	 * 画图
	 */
	private void onDrawBtn() {
		if(mBaseAnnotationImpl.getViewHelper() != null) {
			mBaseAnnotationImpl.getViewHelper().setCommand("splines");
		}
	}

	/**
	 * 选择批注内容
	 */
	private void onSelectBtn() {
		if(mBaseAnnotationImpl.getViewHelper() != null) {
			mBaseAnnotationImpl.getViewHelper().setCommand("select");
		}
	}
	
	/**
	 * 当Activity返回时调用
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data Intent数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Created here if needed, so a result reaches a capture controller even when no capture
		// button was used in this instance.
		if(mCaptureController == null) {
			mCaptureController = new SelectCaptureController(mContext,mBaseAnnotationImpl);
		}
		mCaptureController.onActivityResult(requestCode, data);
	}

	/**
	 * 播放视频
	 */
    public void onPlay(EducationRecord educationRecord) {
    	if(mPlayContorller == null) {
    		if(mChronometerPopupWindow == null) {
    			mChronometerPopupWindow = new ChronometerPopupWindow(mContext);
    		}
    		mPlayContorller = new PlayContorller(mButtonsView, mBaseAnnotationImpl,mChronometerPopupWindow);
    	}
    	// A call while already playing is ignored.
    	if (!mPlayContorller.isPlaying()) {
			mPlayContorller.startPlay(educationRecord);
		}
    }
    
    /**
	 * 关闭
	 */
	public void destory() {
		if (mPlayContorller != null) {
			mPlayContorller.destory();
		}
		if (mVideoController != null) {
			mVideoController.destory();
		}
	}
	
	/** 创建弹出对话框 */
	private void createAlertDialog() {
		mClearAlert = new AlertDialog.Builder(mContext).setTitle("注意");
		mClearAlert.setMessage("真的要删除所有图形吗？");
		// Confirming clears all shapes if the view helper exists; cancelling only closes the
		// dialog.
		mClearAlert.setPositiveButton("好",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mBaseAnnotationImpl.getViewHelper() != null) {
							mBaseAnnotationImpl.getViewHelper().clearShapes();
						}
					}
				});
		mClearAlert.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}
}
