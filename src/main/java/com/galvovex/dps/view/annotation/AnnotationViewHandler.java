/*
 * Creates one AnnotationView on demand inside the given ViewGroup and sends page annotation,
 * draft, text-frame, playback and script annotation requests to it. For page operations, the
 * record to show comes from EducationRecordManager, queried by the current user, book and page
 * index. Surplus draft records are deleted during that lookup. The first getter that runs decides
 * the view's constructor and size, and every later call reuses that same view. The
 * IJSAnnotationHelper methods return null or do nothing until some other call has created it.
 */
package com.galvovex.dps.view.annotation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByShareState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnnotationViewHandler implements IJSAnnotationHelper {
	private Context mContext;
	private ViewGroup mCurrentLayout;

	private Page mPage;
	private String mUserId;
	private String mBookId;

	/**
	 * The single view that all three getters return; it is created at most once, so later getters
	 * get whichever form was built first.
	 */
	private AnnotationView mAnnotationView;

	public AnnotationViewHandler(Context c, ViewGroup group, Page page, String userId, String bookId) {
		mContext = c;
		mPage = page;
		mUserId = userId;
		mBookId = bookId;
		mCurrentLayout = group;
	}
	
	public AnnotationViewHandler(Context c, ViewGroup group) {
		mContext = c;
		mCurrentLayout = group;
	}
	
	/**
	 * Returns null when there is no page, when the query returns null, or when every record has
	 * share state 1. Otherwise it keeps the records whose share state is not 1. With one kept
	 * record, that record is returned. With several, it sorts them and returns index 0, deleting
	 * every later record whose state is 0. For example, with three kept records, index 0 is
	 * returned and indexes 1 and 2 are deleted if their state is 0. This deletion is permanent and
	 * happens on every preview, open or openDraft call.
	 */
	private EducationRecord getRecordInCurrentPage() {
		EducationRecord record = null;
		if (mPage != null) {
			// This instance serves only as a query key: user, book and page index are filled in
			// before the lookup.
			EducationRecord eRecord = EducationRecordManager.getRecordInstance(3);

			eRecord.setUserId(mUserId);
			eRecord.setBookId(mBookId);
			eRecord.setPageNum(mPage.getIndex());

			List<EducationRecord> list = EducationRecordManager.getEducationRecordInPage(mContext, eRecord);

			if (list != null) {
				List<EducationRecord> tempList = new ArrayList<EducationRecord>();
				for (EducationRecord e : list) {
					if (e.getShareState() != 1) {
						tempList.add(e);
					}
				}
				//只保留唯一的一条（草稿优先）
				int length = tempList.size();
				if (length > 1) {
					ComparatorByShareState comparatorByShareState = new ComparatorByShareState();
					Collections.sort(tempList, comparatorByShareState);
					
					//删除草稿
					for (int i = 1; i < length; i++) {
						if (tempList.get(i).getShareState() == 0) {
							EducationRecordManager.delete(mContext, tempList.get(i));
						}
					}
					
					//取出批注
					return tempList.get(0);
		
				} else if (length == 1) {
					record = tempList.get(0);
				}
			}
		}
		return record;
	}

	
	/**
	 * Reads mPage's width and height, so it needs the Page passed to the five-argument
	 * constructor. Unlike the other two getters, it brings the view to the front on every call,
	 * not only on creation.
	 */
	private AnnotationView getAnnotationView() {
		if (mAnnotationView == null) {
			mAnnotationView = new AnnotationView(mContext, mPage, mUserId, mBookId, this);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mPage.getWidth(), mPage.getHeight());

			mCurrentLayout.addView(mAnnotationView, params);
		}

		mAnnotationView.bringToFront();
		return mAnnotationView;
	}

	/**
	 * Uses the context-only AnnotationView constructor and fills the parent, so it does not depend
	 * on a Page.
	 */
	private AnnotationView getJSAnnotationView() {
		if (mAnnotationView == null) {
			mAnnotationView = new AnnotationView(mContext, this);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			mCurrentLayout.addView(mAnnotationView, params);
		}

		return mAnnotationView;
	}

	public AnnotationView getHandleWriteView() {
		if (mAnnotationView == null) {
			mAnnotationView = new AnnotationView(mContext, this);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			mCurrentLayout.addView(mAnnotationView, params);
		}

		return mAnnotationView;
	}

	/**
	 * 开启预览
	 */
	public void previewAnnotation() {
		EducationRecord eRecord = getRecordInCurrentPage();
		if (eRecord != null) {
			getAnnotationView().previewAnnotationBitmap(eRecord);
		} else {
			getAnnotationView().loadDefaultAnnoBitmap();
		}
	}

	/**
	 * 打开已有的批注，没有就打开默认批注
	 */
	public void openAnnotation() {
		EducationRecord eRecord = getRecordInCurrentPage();
		if (eRecord != null) {
			getAnnotationView().openAnnotation(eRecord);
		} else {
			getAnnotationView().openAnnotation();
		}
	}

	/**
	 * 打开js批注
	 */
	public void openJSAnnotation(String content, OnCloseListener onCloseListener) {
		// Null or empty content opens a blank script annotation; any other content is handed to
		// the view.
		if (content == null || content.equals("")) {
			getJSAnnotationView().openJSAnnotation(onCloseListener);
		} else {
			getJSAnnotationView().openJSAnnotation(content, onCloseListener);
		}
	}

	/**
	 * 打开已有的批注，没有就打开默认手写无背景
	 */
	public void openDraft() {
		EducationRecord eRecord = getRecordInCurrentPage();
		if (eRecord != null) {
			getAnnotationView().openDraft(eRecord);
		} else {
			getAnnotationView().openDraft();
		}
	}

	/**
	 * 文字框
	 */
	public void openTextFrame(EducationRecord record) {
		getHandleWriteView().openTextFrame(record);
	}

	public void openAnnotation(EducationRecord eRecord) {
		if (eRecord != null) {
			getAnnotationView().openAnnotation(eRecord);
		}
	}

	/**
	 * Does nothing if no view was ever created. Otherwise it cancels an open annotation before
	 * releasing the view; mAnnotationView is kept, not set to null.
	 */
	public void release() {
		if (mAnnotationView != null) {
			if (getAnnotationView().isOpen()) {
				getAnnotationView().cancle();
			}
			getAnnotationView().release();
		}
	}

	/**
	 * Opens the page annotation first so the view exists and holds its record, then starts
	 * playback 500 ms later.
	 */
	public void onPlay(final EducationRecord eRecord) {
		// 打开批注
		openAnnotation();
		// 延时播放
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				getAnnotationView().onPlay(eRecord);
			}
		};
		mHandler.sendEmptyMessageDelayed(0, 500);

	}

	/**
	 * Creates the page-sized view if none exists yet, so it needs a Page like getAnnotationView.
	 */
	public void onActivityResult(int requestCode, Intent data) {
		getAnnotationView().onActivityResult(requestCode, data);
		return;
	}

	/**
	 * Opens the page annotation before recording starts, so the view and its record are ready.
	 */
	public void onVideo(boolean isRecordVioce) {
		openAnnotation();
		getAnnotationView().onVideo(isRecordVioce);

	}

	public void onCapture() {
		openAnnotation();
		getAnnotationView().onCapture();

	}

	/**
	 * JSInterface 接口
	 */
	@Override
	public byte[] getBitmap() {
		// Returns null when no view has been created; the other IJSAnnotationHelper getters below
		// follow the same rule.
		if (mAnnotationView != null)
			return mAnnotationView.getBitmap();
		return null;
	}

	@Override
	public String getShapes() {
		if (mAnnotationView != null)
			return mAnnotationView.getShapes();
		return null;
	}

	@Override
	public void open(OnCloseListener onCloseListener) {
		openJSAnnotation(null, onCloseListener);
	}

	@Override
	public void open(String content, OnCloseListener onCloseListener) {
		openJSAnnotation(content, onCloseListener);
	}

	@Override
	public byte[] getBitmap(float scale) {
		if (mAnnotationView != null)
			return mAnnotationView.getBitmap(scale);
		return null;
	}

	@Override
	public byte[] getBitmap(int width, int height) {
		if (mAnnotationView != null)
			return mAnnotationView.getBitmap(width, height);
		return null;
	}

	@Override
	public void cancal() {
		if (mAnnotationView != null)
			mAnnotationView.cancle();
	}

	/**
	 * Reports false when no view exists.
	 */
	public boolean isPaint() {
		return mAnnotationView != null ? mAnnotationView.isPaint() : false;
	}
}
