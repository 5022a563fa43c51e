/*
 * Hosts annotation editing over a reader page as a FrameLayout, with a VGTouchView drawing canvas
 * and a ButtonView toolbar as children. Both children are created lazily on the first open. The
 * state field switches between PREVIEW and EDIT. Each open method does nothing while already in
 * EDIT; otherwise it recycles the background bitmap, opens the canvas with content from a record,
 * a string or the page's Endorse folders, and opens the toolbar with a style number.
 * closeAnnotation returns to PREVIEW and closes only the toolbar. Close listeners are gathered and
 * called by notifyListeners with the canvas's painted flag.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.eduactionrecord.util.ScalingUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnnotationView extends FrameLayout {
	public static final int PREVIEW = 0;
	public static final int EDIT = 1;
	/**
	 * Starts as PREVIEW (0). Only the open methods set EDIT, and only closeAnnotation resets it.
	 */
	private int state = 0;
	private VGTouchView mVGTouchView;
	private ButtonView mButtonView;
	private Page mPage;
	private String mUserId;
	private String mBookId;
	private Context mContext;
	private int topDismissHeight = 0;
	private AnnotationViewHandler mAnnotationHelper;
	/**
	 * Listeners accumulate across opens and are removed only by unRegistListeners, which cancle
	 * also calls.
	 */
	private List<OnCloseListener> mListeners = new ArrayList<OnCloseListener>();

	public AnnotationView(Context context, Page page, String userID,
			String bookID, AnnotationViewHandler aHandler) {
		super(context);
		mAnnotationHelper = aHandler;
		mContext = context;
		mPage = page;
		mUserId = userID;
		mBookId = bookID;
	}

	/**
	 * Leaves page, user and book null. loadDefaultAnnoBitmap and loadDefaultAnnoShapes dereference
	 * mPage, so setmPage must come first. The toolbar margin calculation is skipped while mPage is
	 * null.
	 */
	public AnnotationView(Context context, AnnotationViewHandler aHandler) {
		super(context);
		mAnnotationHelper = aHandler;
		mContext = context;
	}

	public boolean isEdited() {
		return this.state == EDIT;
	}

	public void previewAnnotationByDefault() {
		mAnnotationHelper.previewAnnotation();
	}

	/**
	 * Shows the record's stored endorse.png as the background when that file exists. Otherwise the
	 * current background is left in place.
	 */
	public void previewAnnotationBitmap(EducationRecord eRecord) {
		String path = EducationRecordUtil.getFileName(eRecord.getUserId(),
				eRecord.getId(), "endorse.png");
		if (new File(path).exists()) {
			setBackgroundDrawable(new BitmapDrawable(path));
		}
	}

	/**
	 * 打开批注编辑
	 * 
	 * @param eRecord
	 */
	public void openAnnotation(EducationRecord eRecord) {
		if (this.state != EDIT) {
			this.state = EDIT;
			destoryBackground();
			openVGTouchView(eRecord);
			// A share state of 1 selects toolbar style 1; any other value selects style 0.
			if (eRecord.getShareState() == 1) {
				openButtonView(1);
			} else {
				openButtonView(0);
			}
		}
	}

	/**
	 * 通过JS打开批注
	 * 
	 * @param onCloseListener
	 */
	public void openJSAnnotation(OnCloseListener onCloseListener) {
		if (this.state != EDIT) {
			this.state = EDIT;
			// The listener is added only when not already editing, so a call made during EDIT
			// drops its listener. The String overload below does the same.
			this.mListeners.add(onCloseListener);
			destoryBackground();
			openVGTouchView();
			mVGTouchView.open((String) null, false);
			openButtonView(3);
		}
	}

	/**
	 * 通过JS打开批注
	 * 
	 * @param content
	 * @param onCloseListener
	 */
	public void openJSAnnotation(String content, OnCloseListener onCloseListener) {
		if (this.state != EDIT) {
			this.state = EDIT;
			destoryBackground();
			openVGTouchView(content);
			this.mListeners.add(onCloseListener);
			openButtonView(3);
		}
	}

	/**
	 * 打开画布
	 * 
	 * @param content
	 */
	private void openVGTouchView(String content) {
		if (mVGTouchView == null) {
			initVGTouchView();
		}

		mVGTouchView.open(content, false);
	}

	/**
	 * 打开批注编辑
	 */
	public void openAnnotation() {
		if (this.state != EDIT) {
			this.state = EDIT;
			destoryBackground();
			openVGTouchView();
			// The canvas must exist before this call, because loadDefaultAnnoShapes calls open on
			// mVGTouchView directly.
			loadDefaultAnnoShapes();
			openButtonView(0);
		}
	}

	/**
	 * 打开草稿
	 * 
	 * @param eRecord
	 */
	public void openDraft(EducationRecord eRecord) {
		if (this.state != EDIT) {
			this.state = EDIT;
			destoryBackground();
			openVGTouchView(eRecord);
			openButtonView(2);
		}
	}

	/**
	 * 打开文本框批注
	 * 
	 * @param record
	 */
	public void openTextFrame(EducationRecord record) {
		if (this.state != EDIT) {
			this.state = EDIT;
			destoryBackground();
			if (record != null) {
				openVGTouchView(record);
			} else {
				openVGTouchView();
				mVGTouchView.setDisallowInterceptTouchEvent(true);
			}
			openButtonView(4);
		}
	}

	/**
	 * 打开草稿箱
	 */
	public void openDraft() {
		if (this.state != EDIT) {
			this.state = EDIT;
			destoryBackground();
			openVGTouchView();
			loadDefaultAnnoShapes();
			openButtonView(2);
		}
	}

	private void openVGTouchView() {
		if (mVGTouchView == null) {
			initVGTouchView();
		}
	}

	/**
	 * Chooses a folder in the page path. Endorse wins when present. Otherwise Endorse_H is used
	 * only in landscape, and Endorse_V is checked only when Endorse_H is absent and is used only
	 * in portrait. For example, a page with both H and V folders shown in portrait loads nothing.
	 */
	public void loadDefaultAnnoBitmap() {
		// The old background is recycled first, so the view is left with no background when no
		// folder matches.
		destoryBackground();
		String endorsePath = mPage.getPath() + File.separatorChar
				+ "Endorse" + File.separatorChar;
		String endorsePath_H = mPage.getPath() + File.separatorChar
				+ "Endorse_H" + File.separatorChar;
		String endorsePath_V = mPage.getPath() + File.separatorChar
				+ "Endorse_V" + File.separatorChar;

		if (new File(endorsePath).exists()) {
			loadAnnoBitmapFromPath(endorsePath);
		} else if (new File(endorsePath_H).exists()
				|| new File(endorsePath_V).exists()) {
			if (new File(endorsePath_H).exists()) {
				if (AndroidUtils.isOrientationLandscape(mContext)) {
					loadAnnoBitmapFromPath(endorsePath_H);
				}
			} else {
				if (AndroidUtils.isOrientationPortrait(mContext)) {
					loadAnnoBitmapFromPath(endorsePath_V);
				}
			}
		}
	}

	/**
	 * 关闭批注编辑
	 */
	public void closeAnnotation() {
		// The canvas and its shapes stay attached. Only the toolbar is closed.
		if (this.state == EDIT) {
			this.state = PREVIEW;
			closeButtonView();
		}
	}

	private void openVGTouchView(EducationRecord eRecord) {
		if (mVGTouchView == null) {
			initVGTouchView();
		}
		mVGTouchView.open(eRecord);
	}

	private void openButtonView(int openStyle) {
		if (mButtonView == null) {
			initButtonView();
		}
		mButtonView.open(openStyle);
	}

	private void closeButtonView() {
		if (mButtonView != null) {
			mButtonView.close();
		}
	}

	private void initButtonView() {
		if (mButtonView == null) {
			mButtonView = new ButtonView(mContext, this);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			// The margin is set only when a page is known and the host is a ReaderActivity with a
			// page view. It is page height minus topDismissHeight minus renderHeight; for example,
			// 1200 - 0 - 1000 gives a bottom margin of 200.
			if (mPage != null && mContext instanceof ReaderActivity) {
				ReaderPageView readerPageView = ((ReaderActivity) mContext)
						.getReaderPageView();
				if (readerPageView != null) {
					layoutParams.bottomMargin = mPage.getHeight()
							- topDismissHeight
							- readerPageView.renderHeight;
				}
			}
			mButtonView.setLayoutParams(layoutParams);
			this.addView(mButtonView);
			// Keeps the toolbar drawn above the canvas, whichever of the two children was added
			// first.
			this.bringChildToFront(mButtonView);
		}
	}

	private void initVGTouchView() {
		if (mVGTouchView == null) {
			mVGTouchView = new VGTouchView(mContext, this);
			this.addView(mVGTouchView.getCoreView());
		}
	}

	/**
	 * Tries endorse.png, then 40000.png, then 40000 with no extension; the first file that exists
	 * becomes the background. If none exists, the background is unchanged.
	 */
	private void loadAnnoBitmapFromPath(String endorsePath) {
		String newEndorseBitmapFile = endorsePath
				+ "endorse.png";
		String oldEndorseBitmapFile = endorsePath + "40000"
				+ ".png";

		String ooldEndorseBitmapFile = endorsePath + "40000";

		if (new File(newEndorseBitmapFile).exists()) {
			setBackgroundDrawable(new BitmapDrawable(newEndorseBitmapFile));
		} else if (new File(oldEndorseBitmapFile).exists()) {
			setBackgroundDrawable(new BitmapDrawable(oldEndorseBitmapFile));
		} else if (new File(ooldEndorseBitmapFile).exists()) {
			setBackgroundDrawable(new BitmapDrawable(ooldEndorseBitmapFile));
		}
	}

	/**
	 * Uses the same folder choice as loadDefaultAnnoBitmap. When no folder exists the canvas opens
	 * blank. When only the folder for the other orientation exists, the canvas is not opened with
	 * anything.
	 */
	public void loadDefaultAnnoShapes() {
		String endorsePath = mPage.getPath() + File.separatorChar
				+ "Endorse" + File.separatorChar;
		String endorsePath_H = mPage.getPath() + File.separatorChar
				+ "Endorse_H" + File.separatorChar;
		String endorsePath_V = mPage.getPath() + File.separatorChar
				+ "Endorse_V" + File.separatorChar;

		if (new File(endorsePath).exists()) {
			loadAnnoFromPath(endorsePath);
		} else if (new File(endorsePath_H).exists()
				|| new File(endorsePath_V).exists()) {
			// 存在横竖屏
			if (new File(endorsePath_H).exists()) {
				// 存在横版
				if (AndroidUtils.isOrientationLandscape(mContext)) {
					loadAnnoFromPath(endorsePath_H);
				}
			} else {
				if (AndroidUtils.isOrientationPortrait(mContext)) {
					loadAnnoFromPath(endorsePath_V);
				}
			}
		}
		// 没有一个存在
		else {
			mVGTouchView.open();
		}
	}

	/**
	 * Prefers endorse.vg, then falls back to 30000. When neither file exists, the canvas opens
	 * blank.
	 */
	private void loadAnnoFromPath(String endorsePath) {
		String newEndorseFile = endorsePath + "endorse.vg";
		String oldEndorseFile = endorsePath + "30000";
		// 如果有新版本使用新版本
		if (new File(newEndorseFile).exists()) {
			mVGTouchView.open(FileHandlerUtil.readFile(newEndorseFile), true);
		} else if (new File(oldEndorseFile).exists()) {
			mVGTouchView.open(FileHandlerUtil.readFile(oldEndorseFile), true);
		} else {
			mVGTouchView.open();
		}
	}

	private void destoryBackground() {
		// The background is removed before its bitmap is recycled, so the view never draws a
		// recycled bitmap.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getBackground();
		// remove bg
		setBackgroundDrawable(null);
		if (bitmapDrawable != null) {
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	public String getmBookId() {
		return mBookId;
	}

	public void setmBookId(String mBookId) {
		this.mBookId = mBookId;
	}

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public Page getmPage() {
		return mPage;
	}

	public void setmPage(Page mPage) {
		this.mPage = mPage;
	}

	/**
	 * Frees the background bitmap and both children. It does not change state or clear the
	 * listeners.
	 */
	public void release() {

		destoryBackground();

		if (mVGTouchView != null) {
			mVGTouchView.release();
		}
		if (mButtonView != null) {
			mButtonView.release();
		}
	}

	public VGTouchViewHelper getVgTouchViewHelper() {
		return this.mVGTouchView != null ? mVGTouchView
				.getVGTouchViewHelper() : null;
	}

	public VGTouchView getVgTouchView() {
		return mVGTouchView;
	}

	/**
	 * This and the next three delegations need the toolbar, which exists only after an open method
	 * has run.
	 */
	public void onPlay(EducationRecord eRecord) {
		mButtonView.doPlay(eRecord);
	}

	public void onVideo(boolean isRecordVioce) {
		mButtonView.onVideo(isRecordVioce);
	}

	public void onActivityResult(int requestCode, Intent data) {
		mButtonView.onActivityResult(requestCode, data);
	}

	public void onCapture() {
		mButtonView.onCapture();
	}

	public void registListener(OnCloseListener onCloseListener) {
		this.mListeners.add(onCloseListener);
	}

	public void notifyListeners() {
		for (OnCloseListener onCloseListener : mListeners) {
			// Each listener receives whether the canvas holds drawing. This needs the canvas to
			// have been created by an open method.
			onCloseListener.onClose(mVGTouchView.isPainted());
		}
	}

	public void unRegistListeners() {
		this.mListeners.clear();
	}

	/**
	 * Decodes the canvas's encoded bytes, fits them into width by height with FIT scaling, and
	 * re-encodes the result. Returns null before the canvas exists.
	 */
	public byte[] getBitmap(int width, int height) {
		byte[] data = null;
		if (mVGTouchView != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(
					mVGTouchView.getCanvasBitmap(), 0,
					mVGTouchView.getCanvasBitmap().length);
			Bitmap bitmapnew = ScalingUtilities.createScaledBitmap(bitmap,
					width, height, ScalingUtilities.ScalingLogic.FIT);
			data = BitmapUtils.getBytesFromBitmap(bitmapnew);
		}
		return data;
	}

	public byte[] getBitmap(float scale) {
		byte[] data = null;
		if (mVGTouchView != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(
					mVGTouchView.getCanvasBitmap(), 0,
					mVGTouchView.getCanvasBitmap().length);
			// The target size is truncated to int; for example, an 801x600 canvas at scale 0.5
			// gives 400x300.
			Bitmap bitmapnew = ScalingUtilities.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() * scale),
					(int) (bitmap.getHeight() * scale),
					ScalingUtilities.ScalingLogic.FIT);
			data = BitmapUtils.getBytesFromBitmap(bitmapnew);
		}
		return data;
	}

	public byte[] getBitmap() {
		return mVGTouchView != null ? mVGTouchView.getCanvasBitmap() : null;
	}

	public String getShapes() {
		return mVGTouchView != null ? mVGTouchView.getCover().getSaveContent(
				false) : null;
	}

	/**
	 * Leaves EDIT, drops all listeners, then cancels the canvas using the toolbar's current open
	 * style. The toolbar must exist whenever the canvas does.
	 */
	public void cancle() {
		this.closeAnnotation();
		this.unRegistListeners();
		if (mVGTouchView != null) {
			mVGTouchView.cancale(mButtonView.getCurrentOpenStyle());
		}
	}

	public boolean isOpen() {
		return state == EDIT;
	}

	public ButtonView getButtonView() {
		return mButtonView;
	}

	/**
	 * Reports false before the canvas exists; otherwise it returns the cover's painted flag.
	 */
	public boolean isPaint() {
		return mVGTouchView != null ? mVGTouchView.getCover().isPainted()
				: false;
	}

}
