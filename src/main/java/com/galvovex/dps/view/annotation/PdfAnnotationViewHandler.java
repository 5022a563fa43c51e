/*
 * Creates and owns a single PdfAnnotationView inside a given parent layout, and routes page,
 * script and handwriting requests to it. For page requests it first finds the current page's
 * record, pruning extra copies from storage. It then opens the view in preview, edit or draft form
 * depending on whether a record was found. As an IJSAnnotationHelper it opens blank or
 * content-filled canvases and exports bitmaps or shapes; each export returns null until a view has
 * been created.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByShareState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ebookdroid.core.Page;

/**
 * 操作主类
 * 
 */
public class PdfAnnotationViewHandler implements IJSAnnotationHelper {

	/**
	 * Parent that receives the one annotation view.
	 */
	private ViewGroup mCurrentLayout;
	private Context mContext;
	private PdfAnnotationView mAnnotationView;
	private String mBookId;
	private String mUserId;
	/**
	 * Null when built with the two-argument constructor; getRecordInCurrentPage then returns null.
	 */
	private Page mPage;
	
	public PdfAnnotationViewHandler(Context context, ViewGroup parent) {
		mContext = context;
		mCurrentLayout = parent;
	}
	
	public PdfAnnotationViewHandler(Context context, ViewGroup currentLayout,Page page,String userID,String bookID) {
		mContext = context;
		mPage = page;
		mUserId = userID;
		mBookId = bookID;
		mCurrentLayout = currentLayout;
	}
	
	/**
	 * Looks up the current page's records, drops those with share state 1, sorts the rest with
	 * ComparatorByShareState, and returns the first. For example, share states [1, 0, 0] leave two
	 * records; after sorting, the second is deleted and the first is returned.
	 */
	private EducationRecord getRecordInCurrentPage() {
		EducationRecord record = null;
		if(mPage != null){
			EducationRecord eRecord = EducationRecordManager
					.getRecordInstance(3);
			eRecord.setUserId(mUserId);
			eRecord.setBookId(mBookId);
			// Page numbers are 1-based: docIndex 0 queries page 1.
			eRecord.setPageNum(mPage.index.docIndex + 1);
			List<EducationRecord> list = EducationRecordManager
					.getEducationRecordInPage(mContext, eRecord);
			if (list != null) {
				List<EducationRecord> tempList = new ArrayList<EducationRecord>();
				for(EducationRecord e : list){
					if(e.getShareState()!=1){
						tempList.add(e);
					}
				}
				int length = tempList.size();
				if (length > 1) {
					ComparatorByShareState comparatorByShareState = new ComparatorByShareState();
					Collections.sort(tempList,comparatorByShareState);
					// Only later entries with share state 0 are deleted from storage. Those with
					// other states are kept but not returned.
					for (int i = 1; i < length; i++) {
						if(tempList.get(i).getShareState() == 0){
							EducationRecordManager.delete(mContext, tempList.get(i));
						}
					}
					return tempList.get(0);
				} else if (length == 1) {
					return tempList.get(0);
				} else {
					return null;
				}
			}
		}
		return record ;
	}

	/**
	 * Created once and sized to the parent's current pixel width and height, which stay fixed
	 * afterwards. Every call brings the view to the front.
	 */
	private PdfAnnotationView getAnnotationView() {
		if (mAnnotationView == null) {
			mAnnotationView = new PdfAnnotationView(mContext,mPage,mUserId,mBookId,this);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					mCurrentLayout.getWidth(), mCurrentLayout.getHeight());
			mCurrentLayout.addView(mAnnotationView, params);
		}
		mAnnotationView.bringToFront();
		return mAnnotationView;
	}
	
	/**
	 * Shares mAnnotationView with getAnnotationView, so whichever runs first picks the constructor
	 * and layout size. This path does not bring the view to the front.
	 */
	private PdfAnnotationView getJSAnnotationView() {
		if (mAnnotationView == null) {
			mAnnotationView = new PdfAnnotationView(mContext,this);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mCurrentLayout.addView(mAnnotationView, params);
		}
		
		return mAnnotationView;
	}
	
	/**
	 * Same creation as getJSAnnotationView, used for the text frame.
	 */
	public PdfAnnotationView getHandleWriteView() {
		if (mAnnotationView == null) {
			mAnnotationView = new PdfAnnotationView(mContext,this);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mCurrentLayout.addView(mAnnotationView, params);
		}
		return mAnnotationView;
	}

	/**
	 * Shows the record's endorse.png when a record exists; otherwise it just clears the
	 * background.
	 */
	public void previewAnnotation() {
		EducationRecord eRecord = getRecordInCurrentPage();
		if (eRecord != null) {
			getAnnotationView().previewAnnotationBitmap(eRecord);
		} else {
			getAnnotationView().loadDefaultAnnoBitmap();
		}

	}

	public void openAnnotation() {
		EducationRecord eRecord = getRecordInCurrentPage();
		if (eRecord != null) {
			getAnnotationView().openAnnotation(eRecord);
		} else {
			getAnnotationView().openAnnotation();
		}
	}
	
	/**
	 * Null or empty content opens a blank canvas; anything else is loaded into the touch view.
	 */
	public void openJSAnnotation(String content,OnCloseListener onCloseListener) {
		if(content == null || content.equals("")){
			getJSAnnotationView().openJSAnnotation(onCloseListener);
		}else{
			getJSAnnotationView().openJSAnnotation(content,onCloseListener);
		}
	}
	
	public void openDraft(){
		EducationRecord eRecord = getRecordInCurrentPage();
		if (eRecord != null) {
			getAnnotationView().openDraft(eRecord);
		} else {
			getAnnotationView().openDraft();
		}
	}
	
	public void openTextFrame(EducationRecord record){
		getHandleWriteView().openTextFrame(record);
	}
	
	/**
	 * A null record is ignored.
	 */
	public void openAnnotation(EducationRecord eRecord) {
		if (eRecord != null) {
			getAnnotationView().openAnnotation(eRecord);
		}
	}
	
	/**
	 * Cancels an open edit first, which clears listeners, then frees bitmaps and child views.
	 */
	public void release(){
		if (mAnnotationView != null) {
			if(getAnnotationView().isOpen()) getAnnotationView().cancle();
			getAnnotationView().release();
		}
	}

	public void onPlay(final EducationRecord eRecord) {
			openAnnotation();
			// The handler is bound to the calling thread's looper, so onPlay runs on that thread
			// 500 ms after openAnnotation.
			new Handler(){
				@Override
				public void handleMessage(Message msg) {
					getAnnotationView().onPlay(eRecord);
				}
			}.sendEmptyMessageDelayed(0, 500);
		
	}

	public void onActivityResult(int requestCode,Intent data) {
		getAnnotationView().onActivityResult(requestCode,data);
	}
	
	/**
	 * openAnnotation guarantees the button bar exists before onVideo uses it. If the view is
	 * already in EDIT, that open does nothing.
	 */
	public void onVideo(boolean isRecordVioce) {
		openAnnotation();
		getAnnotationView().onVideo(isRecordVioce);
	}
	
	public void onCapture() {
		openAnnotation();
		getAnnotationView().onCapture();
	}

	@Override
	public byte[] getBitmap() {
		return mAnnotationView != null ? mAnnotationView.getBitmap() : null;
	}

	@Override
	public String getShapes() {
		return mAnnotationView != null ? mAnnotationView.getShapes() : null;
	}

	/**
	 * A null content makes openJSAnnotation take the blank-canvas branch.
	 */
	@Override
	public void open(OnCloseListener onCloseListener) {
		openJSAnnotation(null, onCloseListener);
	}

	@Override
	public void open(String content,OnCloseListener onCloseListener) {
		openJSAnnotation(content,onCloseListener);
	}
	
	@Override
	public byte[] getBitmap(float scale) {
		return mAnnotationView != null ? mAnnotationView.getBitmap(scale) : null;
	}

	@Override
	public byte[] getBitmap(int width, int height) {
		return mAnnotationView != null ? mAnnotationView.getBitmap(width,height) : null;
	}

	@Override
	public void cancal() {
		if(mAnnotationView != null){
			mAnnotationView.cancle();
		}
	}
	
	public boolean isPaint() {
		return  mAnnotationView != null ? mAnnotationView.isPaint() : false;
	}
}
