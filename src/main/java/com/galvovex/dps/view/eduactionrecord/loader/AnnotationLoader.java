/*
 * Manages a page's annotation overlay, reading user, book, page number, Page, parent view and
 * preferences from the shared RecordLoader. loadRecord normally shows a read-only preview, either
 * the saved record's image or a pre-imported annotation. Requests that arrive before initialize
 * set isAutoOpen, and initialize's loadRecord then opens mCurrentRecord. Playback and screen
 * recording asked for before onRender are kept in flags that onRender carries out. The annotation
 * view is created lazily through AnnotationHelper and dropped by destory. getRecordInCurrentPage
 * also deletes surplus share-state-0 records as it looks one up.
 */
package com.galvovex.dps.view.eduactionrecord.loader;

import android.content.Context;
import android.view.ViewGroup;

import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.listener.IReaderLayout;
import com.galvovex.dps.view.eduactionrecord.listener.IRecordLoader;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByShareState;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.newannotation.AnnotationHelper;
import com.galvovex.dps.view.newannotation.impl.PreImportAnnotation;
import com.galvovex.dps.view.newannotation.interfaces.IAnnotationView;
import com.galvovex.dps.view.newannotation.interfaces.IDraftView;
import com.galvovex.dps.view.newannotation.interfaces.OnExitListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnnotationLoader implements IRecordLoader, IReaderLayout {
	private Context mContext;
	private RecordLoader mRecordLoader;
	private IAnnotationView mAnnotationView;
	private EducationRecord mCurrentRecord;
	/**
	 * Set by initialize after its first loadRecord; until then the open and capture methods only
	 * store the request.
	 */
	private boolean isInited = false;
	/**
	 * True when an open was asked for before initialize; makes the next loadRecord open
	 * mCurrentRecord instead of previewing.
	 */
	boolean isAutoOpen = false;
	/**
	 * Deferred playback of mCurrentRecord, carried out and cleared by onRender.
	 */
	boolean isAutoPlay = false;
	/**
	 * Set by onRender and never reset here; playRecord and recordScreen act at once only when it
	 * is true.
	 */
	boolean isRender = false;
	/**
	 * Voice flag kept for a deferred screen recording and passed to record in onRender.
	 */
	private boolean isRecordVioce = true;
	private boolean isAutoRecord;

	public AnnotationLoader(Context context, RecordLoader recordLoader) {
		mContext = context;
		mRecordLoader = recordLoader;
	}

	@Override
	public void loadRecord() {
		// Normal path: preview only, and only while the show_annotation preference (default true)
		// is on.
		if (!isAutoOpen) {
			final boolean isShowAnnotation = mRecordLoader.mSharePreference
					.getBoolean("show_annotation", true);
			if (isShowAnnotation) {
				if (mAnnotationView == null) {
					mAnnotationView = AnnotationHelper.getAnnotationView(mContext);
				}

				// A saved record's preview is its endorse.png file, named from the record's user
				// id and id.
				EducationRecord record = getRecordInCurrentPage();
				if (record != null) {
					String previewFilePath = EducationRecordUtil.getFileName(
							record.getUserId(), record.getId(), "endorse.png");
					mAnnotationView.preview(
							mRecordLoader.mParent, previewFilePath);
				} else {
					// With no saved record the pre-imported annotation is previewed; with neither,
					// the view is destroyed and dropped.
					String prePath = PreImportAnnotation
							.getPreImportAnnotationPath(mRecordLoader.mPage);
					if (prePath != null) {
						mAnnotationView.preview(mRecordLoader.mParent,
								prePath);
					} else {
						// 释放预览
						destory();
					}
				}
			}
		} else {
			if (mAnnotationView == null) {
				mAnnotationView = AnnotationHelper.getAnnotationView(mContext);
			}
			// With no stored record nothing is opened, yet the flag is still cleared;
			// mCurrentRecord stays for onRender's playback.
			if (mCurrentRecord != null) {
				mAnnotationView.open(mRecordLoader.mParent, mCurrentRecord);
			}
			isAutoOpen = false;
		}
	}

	@Override
	public void clearRecord() {
	}

	@Override
	public void refreshRecord() {
		loadRecord();
	}

	@Override
	public void initialize(Page page) {
		// loadRecord runs before isInited is set, so a pending isAutoOpen is handled by this first
		// load.
		loadRecord();
		isInited = true;
	}

	@Override
	public void onRender() {
		isRender = true;
		// Deferred playback opens the view first when it is not already open.
		if (isAutoPlay) {
			if (mAnnotationView == null || !mAnnotationView.isOpen()) {
				openAnnotation(mRecordLoader.mParent);
			}
			play(mCurrentRecord);
			isAutoPlay = false;
			mCurrentRecord = null;
		}
		// Deferred screen recording, opening the view first if needed and using the voice flag
		// stored by recordScreen.
		if(isAutoRecord){
			if (mAnnotationView == null || !mAnnotationView.isOpen()) {
				openAnnotation(mRecordLoader.mParent);
			}
			record(isRecordVioce);
			isAutoRecord = false;
		}
	}

	@Override
	public void onCreate() {

	}

	/**
	 * Destroys and drops the view; the next call that needs one builds a new one through
	 * AnnotationHelper.
	 */
	@Override
	public void destory() {
		if (mAnnotationView != null) {
			mAnnotationView.destory();
			mAnnotationView = null;
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	/**
	 * Releases the view's resources but keeps the reference, unlike destory.
	 */
	@Override
	public void releaseResource() {
		if (mAnnotationView != null) {
			mAnnotationView.release();
		}
	}

	/**
	 * Opens the page for editing: the stored record if there is one, else a new annotation for
	 * user, book and page, seeded with pre-imported shapes when present. Before initialize it only
	 * sets isAutoOpen, and loadRecord later opens mCurrentRecord if one was stored.
	 */
	public void openAnnotation(ViewGroup parent) {
		if (isInited) {
			if (mAnnotationView == null) {
				mAnnotationView = AnnotationHelper.getAnnotationView(mContext);
			}
			EducationRecord record = getRecordInCurrentPage();
			if (record == null) {
				String shapes = PreImportAnnotation.getPreImportShapes(mRecordLoader.mPage);
				if (shapes != null) {
					mAnnotationView.open(parent,
							mRecordLoader.mUserid, mRecordLoader.mBookid, mRecordLoader.mPageNum, shapes);
				} else {
					mAnnotationView.open(parent,
							mRecordLoader.mUserid, mRecordLoader.mBookid, mRecordLoader.mPageNum);
				}
			} else {
				mAnnotationView.open(parent, record);
			}
		} else {
			isAutoOpen = true;
		}
	}

	/**
	 * Picks its source the same way as openAnnotation but calls capturePic; before initialize it
	 * only sets isAutoOpen.
	 */
	public void capture(ViewGroup parent) {
		if (isInited) {
			if (this.mAnnotationView == null) {
				this.mAnnotationView = AnnotationHelper.getAnnotationView(mContext);
			}
			EducationRecord record = getRecordInCurrentPage();
			if (record == null) {
				String shapes = PreImportAnnotation.getPreImportShapes(mRecordLoader.mPage);
				if (shapes != null) {
					mAnnotationView.capturePic(parent,
							mRecordLoader.mUserid, mRecordLoader.mBookid, mRecordLoader.mPageNum, shapes);
				} else {
					mAnnotationView.capturePic(parent,
							mRecordLoader.mUserid, mRecordLoader.mBookid, mRecordLoader.mPageNum);
				}
			} else {
				mAnnotationView.capturePic(parent, record);
			}
		} else {
			this.isAutoOpen = true;
		}
	}

	/**
	 * Null records are ignored; before initialize the record is stored in mCurrentRecord for
	 * loadRecord to open.
	 */
	public void openAnnotation(ViewGroup parent, EducationRecord record) {
		if (record == null) {
			return;
		}
		if (isInited) {
			if (mAnnotationView == null) {
				mAnnotationView = AnnotationHelper.getAnnotationView(mContext);
			}
			mAnnotationView.open(parent, record);
		} else {
			mCurrentRecord = record;
			isAutoOpen = true;
		}

	}

	/**
	 * Before initialize this stores the record and sets isAutoOpen, so loadRecord later opens the
	 * record rather than capturing it.
	 */
	public void capture(ViewGroup parent, EducationRecord record) {
		if (record == null) {
			return;
		}
		if (isInited) {
			if (this.mAnnotationView == null) {
				this.mAnnotationView = AnnotationHelper.getAnnotationView(this.mContext);
			}
			this.mAnnotationView.capturePic(parent, record);
		} else {
			this.mCurrentRecord = record;
			this.isAutoOpen = true;
		}
	}

	/**
	 * The annotation view is destroyed before the draft view is shown; when the draft exits a
	 * fresh view is made and the same preview choice as loadRecord runs.
	 */
	public void openDraft(ViewGroup parent) {

		if (mAnnotationView != null) {
			mAnnotationView.destory();
			mAnnotationView = null;
		}
		IDraftView draftView = AnnotationHelper.getDraftView(mContext);

		draftView.setOnExitListener(new OnExitListener() {

			@Override
			public void onExit() {
				if (mAnnotationView == null) {
					mAnnotationView = AnnotationHelper.getAnnotationView(mContext);
				}
				EducationRecord record = getRecordInCurrentPage();
				if (record != null) {
					String previewFilePath = EducationRecordUtil.getFileName(
							record.getUserId(), record.getId(), "endorse.png");
					mAnnotationView.preview(
							mRecordLoader.mParent, previewFilePath);
				} else {
					String prePath = PreImportAnnotation
							.getPreImportAnnotationPath(mRecordLoader.mPage);
					if (prePath != null) {
						mAnnotationView.preview(mRecordLoader.mParent,
								prePath);
					} else {
						// 释放预览
						destory();
					}
				}
			}
		});

		// The draft starts from the stored record, from pre-imported shapes, or empty, in that
		// order of preference.
		EducationRecord record = getRecordInCurrentPage();
		if (record == null) {
			String shapes = PreImportAnnotation.getPreImportShapes(mRecordLoader.mPage);
			if (shapes != null) {
				draftView.open(parent, shapes);
			} else {
				draftView.open(parent);
			}
		} else {
			draftView.open(parent, record);
		}
	}

	/**
	 * Builds a query record from getRecordInstance(3) for the current user, book and page, skips
	 * records with share state 1, sorts the rest with ComparatorByShareState and returns the
	 * first, or null when none remain. When more than one remains, each later record with share
	 * state 0 is deleted from storage. Example: sorted states 2, 0, 0 return the first record and
	 * delete the other two.
	 */
	private EducationRecord getRecordInCurrentPage() {
		EducationRecord record = null;
		EducationRecord eRecord = EducationRecordManager.getRecordInstance(3);
		eRecord.setUserId(mRecordLoader.mUserid);
		eRecord.setBookId(mRecordLoader.mBookid);
		eRecord.setPageNum(mRecordLoader.mPageNum);
		List<EducationRecord> list = EducationRecordManager
				.getEducationRecordInPage(mContext, eRecord);
		if (list != null) {
			List<EducationRecord> tempList = new ArrayList<EducationRecord>();
			for (EducationRecord e : list) {
				if (e.getShareState() != 1) {
					tempList.add(e);
				}
			}

			int length = tempList.size();
			if (length > 1) {

				ComparatorByShareState comparatorByShareState = new ComparatorByShareState();
				Collections.sort(tempList, comparatorByShareState);
				for (int i = 1; i < length; i++) {
					if (tempList.get(i).getShareState() == 0) {// 下边都删除
						EducationRecordManager.delete(mContext,
								tempList.get(i));
					}
				}
				record = tempList.get(0);
			} else if (length == 1) {
				record = tempList.get(0);
			}
		}

		return record;
	}

	/**
	 * Plays at once when initialized and rendered, opening the view first if needed. After
	 * initialize but before onRender, the record waits for onRender; before initialize, isAutoOpen
	 * is set too, so loadRecord opens the record and onRender plays it.
	 */
	public void playRecord(ViewGroup parent, EducationRecord record) {
		if (isInited) {
			if (isRender) {
				if (mAnnotationView == null || !mAnnotationView.isOpen()) {
					openAnnotation(parent);
				}
				play(record);
			} else {
				mCurrentRecord = record;
				isAutoPlay = true;
			}
		} else {
			isAutoOpen = true;
			isAutoPlay = true;
			mCurrentRecord = record;
		}
	}

	/**
	 * Plays only when a view exists and is open; otherwise the request is dropped without notice.
	 */
	private void play(EducationRecord record) {
		if (mAnnotationView != null && mAnnotationView.isOpen()) {
			mAnnotationView.playRecord(record);
		}
	}
	
	private void record(boolean isRecordVioce){
		if(mAnnotationView != null && mAnnotationView.isOpen()){
			mAnnotationView.recordScreen(isRecordVioce);
		}
	}

	/**
	 * Same three cases as playRecord: record at once, wait for onRender, or also set isAutoOpen so
	 * initialize opens a view first.
	 */
	public void recordScreen(ViewGroup parent, boolean isRecordVoice) {
		if(isInited){
			if(isRender){
				if (mAnnotationView == null || !mAnnotationView.isOpen()) {
					openAnnotation(parent);
				}
				record(isRecordVoice);
			}else{
				isAutoRecord = true;
				isRecordVioce = isRecordVoice;
			}
		}else{
			isAutoOpen = true;
			isAutoRecord = true;
			isRecordVioce = isRecordVoice;
		}
		
	}
}
