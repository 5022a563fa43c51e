/*
 * Turns taps on the PDF annotation toolbar into actions on the drawing helper, the pop-up windows
 * and the recording and playback tasks. onClick dispatches on the view id. Each pop-up window and
 * the back plate is created on first use and is then reused. Dismiss listeners put the toolbar
 * button backgrounds back to their normal look. setVGTouchViewHelper must be called before any
 * click, because almost every action calls mCurrentVGHelper directly. Playback and video recording
 * each run on their own thread, and both share one lazily created chronometer window.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout.LayoutParams;
import android.widget.PopupWindow.OnDismissListener;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

/**
 * 功能：处理每个按钮的动作
 * 
 */
public class PdfOnClickButtonsListener implements OnClickListener {
	/**
	 * Shared by the play task and the video task; whichever of the two is created first constructs
	 * it.
	 */
	private ChronometerPopupWindow mChronometerPopupWindow;
	private PdfVGTouchViewHelper mCurrentVGHelper;
	private PdfShowAllVideoRecordPopupWindow mShowRecordScreenWindow;
	private PdfShapeStylePopupWindow mShapeStyleWindow;
	private PdfBrushAttrPopupWindow mBrushAttrPopupWindow;
	private PdfSelectCaptureStyleWindow mCaptureWindow;

	private Context mContext;
	private PdfAnnotationView mAnnotationView;
	private BackPlateView mBackPlateView;
	private PdfPlayTask mPlayTask;
	/**
	 * Thread running mPlayTask; onPlayBtn passes it to stopRunning so that the running playback
	 * can be interrupted.
	 */
	private Thread mCurrentPlayThread = null;
	/**
	 * Reused for every recording; each start wraps it in a new Thread.
	 */
	private PdfVideoTask mVideoThread;
	private PdfButtonView mButtonView;

	public PdfOnClickButtonsListener(Context context, PdfAnnotationView annotationView,
			PdfButtonView bottomView) {
		
		mContext = context;
		mAnnotationView = annotationView;
		mButtonView = bottomView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectBtn: // 选择
			onSelect();
			break;
		case R.id.drawBtn: // 绘制
			onDrawBtn();
			break;
		case R.id.shapestyle: // 选择形状
			onShapeStyle(v);
			break;
		case R.id.brushAttributeBtn: // 笔推属性
			onBrushAttrBtn(v);
			break;
		case R.id.eraserToolBtn: // 橡皮
			onEraserBtn();
			break;
		case R.id.cleanUpBtn: // 清空
			onClearBtn();
			break;
		case R.id.video_annotation: // 录像
			// Recording from this button always includes voice, while onVideo lets callers choose.
			boolean isRecordVioce = true;
			onVideoAndStopBtn(isRecordVioce);
			break;
		case R.id.play_annotation: // 播放
			onPlayBtn();
			break;
		case R.id.backplateBtn: // 背景色
			onBackPalteBtn();
			break;
		case R.id.capture: // 截图
			onCaptureBtn(false);
			break;
		case R.id.saveAndQuiteBtn: // 退出
			onSaveBtn();
			break;
		default:
			break;
		}
	}

	public void setVGTouchViewHelper(PdfVGTouchViewHelper pdfVGTouchViewHelper) {
		mCurrentVGHelper = pdfVGTouchViewHelper;
	}

	/**
	 * Keeps the toolbar colour swatch in step with the colour the helper draws with.
	 */
	public void onColorChanged(int argb) {
		mButtonView.getCurrentColorView().setBackgroundColor(argb);
		mCurrentVGHelper.onColorChanged(argb);		
	}

	public void onShapeStyleSelected(String shape) {
		// 重置画直线按钮是画笔的时候会设置为默认
		mButtonView.resetColorPen(true);
		mButtonView.getSelectBtn().setBackgroundResource(
				R.drawable.draw_selectline);
		mCurrentVGHelper.onShapeStyleSelected(shape);
	}

	public void onPenWidthChanged(int penWidth) {
		mCurrentVGHelper.onPenWidthChanged(penWidth);		
	}

	/**
	 * Alpha arrives as 0–255 and the view takes 0–1, so 128 gives a swatch alpha of about 0.502.
	 */
	public void onPenAlphaChanged(int alpha) {
		mButtonView.getCurrentColorView().setAlpha(alpha / 255f);
		mCurrentVGHelper.onAlphaChanged(alpha);
	}

    public void onLineStyleChanged(int lineStyle) {
        mCurrentVGHelper.onLineStyleChanged(lineStyle);
    }

	public void onActivityResult(int requestCode, 
			Intent data) {
		// Hands the picked or captured image to the capture window, then drops back to select
		// mode.
		getCaptureWindow().onActivityResult(requestCode, data);
		onSelect();
	}

	/***
	 * 保存并退出
	 */
	private void onSaveBtn() {
		// Order matters: annotation is closed and draw mode is reset before the back plate is
		// closed and the content saved. Listeners are removed and rotation is unlocked last. The
		// cast means mContext must be a ViewerActivity.
		mAnnotationView.closeAnnotation();
		onDrawBtn();
		if (mBackPlateView != null) {
			// The button icons are reset only when the plate is open, because only then were they
			// switched to the highlighted look.
			if (mBackPlateView.isOpen()) {
				mButtonView.getBackplateBtn().setBackgroundResource(
						R.drawable.draw_blackplate);
				mButtonView.getBackplateLayout().setBackgroundResource(
						R.drawable.draw_bg);
			}
			mBackPlateView.dismiss();
		}


		// The save is told which open style is active, the same value the clear listener branches
		// on.
		mCurrentVGHelper.onSave(mButtonView.getCurrentOpenStyle());

		mAnnotationView.unRegistListeners();
		((ViewerActivity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

	}

	/***
	 * 播放
	 */
	private void onPlayBtn() {
		// A running playback is stopped by interrupting its thread. Otherwise the record list is
		// shown, and its dismiss listener restores the play icon.
		if (mPlayTask != null && mPlayTask.isRunning()) {
			mButtonView.getPlayBtn().setBackgroundResource(
					R.drawable.draw_play_below);
			mPlayTask.stopRunning(mCurrentPlayThread);
		} else {
			mButtonView.getPlayBtn().setBackgroundResource(
					R.drawable.draw_play_belowl);
			this.getShowVideoListWindow().show();
		}
	}

	public void doPlay(EducationRecord eRecord) {
		// The task is built once and then reused. A later call only swaps the record, and a new
		// thread is started only if the previous run has ended, so a call during playback just
		// changes which record the next run uses.
		if (mPlayTask == null) {
			if (mChronometerPopupWindow == null) {
				mChronometerPopupWindow = new ChronometerPopupWindow(mContext);
			}
			mPlayTask = new PdfPlayTask(mContext, eRecord, mChronometerPopupWindow,
					mAnnotationView.getVgTouchView(),
					mButtonView);
		} else {
			mPlayTask.setRecord(eRecord);
		}
		// 线程是否运行
		if (!mPlayTask.isRunning()) {
			mCurrentPlayThread = new Thread(mPlayTask);
			mCurrentPlayThread.start();
		}
	}

	/***
	 * 录制
	 */
	public void onVideo(boolean isRecordVioce) {
		onVideoAndStopBtn(isRecordVioce);
	}

	/***
	 * 截图
	 */
	public void onCaptureBtn(boolean isLongClick) {
		// A long press opens the style chooser with the capture button highlighted. A short press
		// repeats the stored choice: a CURRENT_CAPTURE of 1 captures from the camera, and any
		// other value picks a local picture.
		if (isLongClick) {
			mButtonView.getCaptureLayout().setBackgroundResource(
					R.drawable.draw_bgl);
			this.getCaptureWindow().show(mButtonView.getCaptureBtn());
		} else {
			if (ButtonView.CURRENT_CAPTURE == 1) {
				getCaptureWindow().cameraCapture();
			} else {
				getCaptureWindow().localPicture();
			}
		}
	}

	/**
	 * 录像／停止按钮
	 */
	private void onVideoAndStopBtn(boolean isRecordVioce) {
		// Acts as a toggle. If the task is idle it starts on a new thread with the voice flag
		// given now; if it is running, the same press stops it.
		if (mVideoThread == null) {
			if (mChronometerPopupWindow == null) {
				mChronometerPopupWindow = new ChronometerPopupWindow(mContext);
			}
			mVideoThread = new PdfVideoTask(mContext, isRecordVioce, mChronometerPopupWindow,
					mButtonView, mAnnotationView.getVgTouchView(),
					mAnnotationView);
		}
		// 录像线程
		if (!mVideoThread.isRunning()) {
			mVideoThread.setIsRecordVoice(isRecordVioce);
			new Thread(mVideoThread).start();
		} else {
			mVideoThread.stopRunning();
		}
	}

	/***
	 * 清屏
	 */
	private void onClearBtn() {
		// A new clear listener is registered on each press. Its branch depends on the open style
		// at the time the helper calls it, not at the time of the press.
		mCurrentVGHelper.onClear();
		mCurrentVGHelper
				.setOnClearListener(new PdfVGTouchViewHelper.OnClearListener() {
					@Override
					public void onClear() {
						// Style 0 wipes the annotation, reloads the default shapes and returns to
						// draw mode. Style 4 deletes the current education record, and other
						// styles do nothing.
						if (mButtonView.getCurrentOpenStyle() == 0) {
							mCurrentVGHelper.clearAnnotation();
							// 加载默认批注图形
							mAnnotationView.loadDefaultAnnoShapes();
							onDrawBtn();
						} else if (mButtonView.getCurrentOpenStyle() == 4) {
							EducationRecord eRecord = mCurrentVGHelper
									.getCurrentRecord();
							if (eRecord != null) {
								EducationRecordManager
										.prepareToDelete(eRecord);
								IEducationRecordDao iDao = new EducationRecordDao(
										mContext);
								try {
									// The record's directory is removed only when the database
									// delete reports success, and the finally block closes the DAO
									// even if the delete throws.
									if (iDao.deleteById(eRecord)) {
										FileHandlerUtil
												.deleteDirectory(EducationRecordUtil
														.getFileName(
																eRecord.getUserId(),
																eRecord.getId(),
																null));
									}
								} finally {
									iDao.close(); // 在操作db之后，记得要调用close
								}
							}
						}
					}
				});
	}

	/***
	 * 橡皮擦
	 */
	private void onEraserBtn() {
		mCurrentVGHelper.onEarse();

		// The button bar enters eraser mode only if the helper actually switched to the "erase"
		// command.
		if (mCurrentVGHelper.getCommandName().equals("erase")) {
			mButtonView.onEarseCmd();
		}
	}

	/**
	 * 背景层
	 */
	private void onBackPalteBtn() {
		// doShow returns the plate's new state: true shows the highlighted icon and background,
		// false restores the normal ones.
		boolean mIsOpen = getBackPlateView().doShow();
		if (mIsOpen) {
			mButtonView.getBackplateBtn().setBackgroundResource(
					R.drawable.draw_blackplatel);
			mButtonView.getBackplateLayout().setBackgroundResource(
					R.drawable.draw_bgl);
		} else {
			mButtonView.getBackplateBtn().setBackgroundResource(
					R.drawable.draw_blackplate);
			mButtonView.getBackplateLayout().setBackgroundResource(
					R.drawable.draw_bg);
		}
	}

	/**
	 * 形状样式
	 */
	private void onShapeStyle(View v) {
		// A negative current position means no shape is chosen yet, so the button is highlighted
		// only while its menu is open. The dismiss listener in getShapeStylePopupWindow reverts it
		// under the same condition.
		if (getShapeStylePopupWindow().getCurrentPosition() < 0) {
			mButtonView.getShapeStyleBtn().setBackgroundResource(
					R.drawable.draw_shapesstylel);
		}
		getShapeStylePopupWindow().show(v, mCurrentVGHelper.getCommandName());
	}

	/***
	 * 画笔属性
	 */
	private void onBrushAttrBtn(View v) {
		// The brush layout stays highlighted until the window's dismiss listener resets it.
		mButtonView.getBrushLayout().setBackgroundResource(R.drawable.draw_bgl);
		getBrushAttrWindow().showPopupWindow(v, mCurrentVGHelper);
	}

	/***
	 * 绘制
	 */
	private void onDrawBtn() {
		mCurrentVGHelper.onDrawBtn();
	}

	/***
	 * 选择
	 */
	private void onSelect() {
		mCurrentVGHelper.onSelect();
	}

	/**
	 * 获得画笔选项框对象
	 */
	private PdfBrushAttrPopupWindow getBrushAttrWindow() {
		if (mBrushAttrPopupWindow == null) {
			mBrushAttrPopupWindow = new PdfBrushAttrPopupWindow(mContext, this);
			mBrushAttrPopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					mButtonView.getBrushLayout().setBackgroundResource(
							R.drawable.draw_bg);
				}
			});
		}
		return mBrushAttrPopupWindow;
	}

	/**
	 * 获得背景对象
	 */
	private BackPlateView getBackPlateView() {
		// Added once to the annotation view, anchored to the right edge at full height.
		if (mBackPlateView == null) {
			mBackPlateView = new BackPlateView(mContext);
			// 右边切出
			LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT, Gravity.RIGHT);
			mAnnotationView.addView(mBackPlateView, l);
		}
		// Runs on every call, not just at creation, so the button bar stays drawn above the plate.
		mButtonView.bringToFront();
		return mBackPlateView;
	}

	/**
	 * 获得形状样式对象
	 */
	private PdfShapeStylePopupWindow getShapeStylePopupWindow() {
		if (mShapeStyleWindow == null) {
			mShapeStyleWindow = new PdfShapeStylePopupWindow(mContext, this,
					mButtonView.getShapeStyleBtn());
			mShapeStyleWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					if (mShapeStyleWindow.getCurrentPosition() < 0) {
						mButtonView
								.getShapeStyleBtn()
								.setBackgroundResource(
										R.drawable.draw_shapesstyle);
					}
				}
			});
		}
		return mShapeStyleWindow;
	}

	/**
	 * 获得截图对象
	 */
	private PdfSelectCaptureStyleWindow getCaptureWindow() {
		if (mCaptureWindow == null) {
			// Receives the helper that is current when the window is first built. Later
			// setVGTouchViewHelper calls do not reach this window.
			mCaptureWindow = new PdfSelectCaptureStyleWindow(mContext,
                    mCurrentVGHelper,
					mButtonView.getCaptureBtn());
			mCaptureWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					mButtonView.getCaptureLayout().setBackgroundResource(
							R.drawable.draw_bg);
				}
			});
		}
		return mCaptureWindow;
	}

	/**
	 * 获得播放对象
	 */
	private PdfShowAllVideoRecordPopupWindow getShowVideoListWindow() {
		if (mShowRecordScreenWindow == null) {
			mShowRecordScreenWindow = new PdfShowAllVideoRecordPopupWindow(mContext,
					mAnnotationView, mButtonView);
			mShowRecordScreenWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					mButtonView.getPlayBtn().setBackgroundResource(
							R.drawable.draw_play_below);
				}
			});
		}
		return mShowRecordScreenWindow;
	}

}
