/*
 * A FrameLayout that holds the annotation layer for one page. In preview it shows a saved
 * endorse.png as its background. Each open* call switches it from PREVIEW to EDIT, removes and
 * recycles that background, and lazily adds a drawing PdfVGTouchView and a PdfButtonView at the
 * bottom centre. It then loads content from a record, a string or files on disk, and opens the
 * button bar with a style number that depends on the entry point. Close listeners get the touch
 * view's painted flag through notifyListeners, and the drawing is exported as PNG bytes or as
 * saved shape text.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.eduactionrecord.util.ScalingUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.core.Page;

/**
 * 标注层代理类
 * 
 */
public class PdfAnnotationView extends FrameLayout {
	
	private String mBookId;
	private String mUserId;
	/**
	 * Page, user and book stay null when the two-argument constructor is used; initButtonView
	 * checks mPage before changing the margin.
	 */
	private Page mPage;
	
	public static final int PREVIEW = 0;
	public static final int EDIT = 1;
	/**
	 * Every open* method acts only when the state is not EDIT, so a second open call does nothing
	 * until closeAnnotation or cancle sets PREVIEW again.
	 */
	private int state = PREVIEW;
 
	private Context mContext;
	private PdfAnnotationViewHandler mAnnotationHelper;
	private PdfVGTouchView mVGTouchView;
	private PdfButtonView mButtonView;
	private int topDismissHeight = 0;
	
	/**
	 * The list keeps duplicates, and each entry is called once per notifyListeners. Only
	 * unRegistListeners empties it, which cancle also calls.
	 */
	private List<OnCloseListener> mListeners = new ArrayList<OnCloseListener>();
	
	/**
	 * Used by the handler for script-driven and handwriting views, where page, user and book are
	 * not known.
	 */
	public PdfAnnotationView(Context context,PdfAnnotationViewHandler aHandler) {
		super(context);
		mAnnotationHelper = aHandler;
		mContext = context;
	}
	
	public PdfAnnotationView(Context context,Page page,String userID,String bookID,PdfAnnotationViewHandler aHandler) {
		super(context);
		mAnnotationHelper = aHandler;
		mContext = context;
		mPage = page;
		mUserId = userID;
		mBookId = bookID;
	}
	
	public boolean isEdited(){
		return  state == EDIT;
	}
	
	public void previewAnnotationByDefault(){
		mAnnotationHelper.previewAnnotation();
	}
	
	/**
	 * The path comes from the record's user id and record id plus endorse.png. If that file is
	 * missing, the current background is left as it is.
	 */
	public void previewAnnotationBitmap(EducationRecord eRecord) {
		String endorseFile = EducationRecordUtil.getFileName(eRecord.getUserId(), eRecord.getId(), "endorse.png");
		File bitmapFile = new File(endorseFile);
		if(bitmapFile.exists()){
			setBackgroundDrawable(new BitmapDrawable(endorseFile));
		}
	}
	
	/**
	 * Button style 1 is used when the record's share state is 1; every other share state opens
	 * style 0.
	 */
	public void openAnnotation(EducationRecord eRecord) {
		if (state != EDIT) {
			state = EDIT;
			destoryBackground();
			openVGTouchView(eRecord);
			if(eRecord.getShareState()==1){
				openButtonView(1);			
			}else{
				openButtonView(0);
			}
		}
	}
	
	public void openJSAnnotation(OnCloseListener onCloseListener){
		if (state != EDIT) {
			state = EDIT;
			mListeners.add(onCloseListener);
			destoryBackground();
			openVGTouchView();
			// An empty canvas is opened with false, unlike loadAnnoFromPath, which passes true
			// with file content.
			mVGTouchView.open(null, false);
			openButtonView(3);			
		}
	}
	
	/**
	 * Unlike the no-content overload, the listener is added after the touch view is opened. Both
	 * overloads use button style 3.
	 */
	public void openJSAnnotation(String content,OnCloseListener onCloseListener) {
		if (state != EDIT) {
			state = EDIT;
			destoryBackground();
			openVGTouchView(content);
			mListeners.add(onCloseListener);
			openButtonView(3);			
		}
		
	}
	
	private void openVGTouchView(String content) {
		if (mVGTouchView == null) {
			initVGTouchView();
		}

		mVGTouchView.open(content, false);
	}
	
	/**
	 * With no record, the touch view is created first so that loadDefaultAnnoShapes can call open
	 * on it.
	 */
	public void openAnnotation() {
		if (state != EDIT) {
			state = EDIT;
			destoryBackground();
			openVGTouchView();
			loadDefaultAnnoShapes();
			openButtonView(0);
		}
	}
	
	public void openDraft(EducationRecord eRecord){
		if (state != EDIT) {
			state = EDIT;
			destoryBackground();
			openVGTouchView(eRecord);
			openButtonView(2);
		}
	}
	
	/**
	 * Style 4 is used. Without a record, the touch view opens with no content and is told to
	 * disallow intercepting touch events.
	 */
	public void openTextFrame(EducationRecord record){
		if (state != EDIT) {
			state = EDIT;
			destoryBackground();
			if (record != null) {
				openVGTouchView(record);
			}else {
				openVGTouchView();
				mVGTouchView.setDisallowInterceptTouchEvent(true);
			}
			openButtonView(4);
		}
	}
	
	public void openDraft(){
		if (state != EDIT) {
			state = EDIT;
			destoryBackground();
			openVGTouchView();
			loadDefaultAnnoShapes();
			openButtonView(2);
		}
	}
	
	/**
	 * Only creates the touch view; the caller must still open it with content.
	 */
	private void openVGTouchView() {
		if (mVGTouchView == null){
			initVGTouchView();
		}
	}
	
	/**
	 * Despite the name, this loads nothing. It only removes and recycles the preview background.
	 */
	public void loadDefaultAnnoBitmap() {
		//移除背景图
		destoryBackground();		
	}
	
	/**
	 * Only the button bar is closed. The touch view stays attached, and its content is not cleared
	 * here.
	 */
	public void closeAnnotation() {
		if (state == EDIT) {
			state = PREVIEW;
			closeButtonView();
		}
	}

	private void openVGTouchView(EducationRecord eRecord) {
		if (mVGTouchView == null){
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
		if(mButtonView != null){
			mButtonView.close();
		}
	}

	/**
	 * Bottom margin is set to 0 only when a page is known and the context is a ViewerActivity.
	 * bringChildToFront keeps the bar above the touch view's core view.
	 */
	private void initButtonView() {
		if(mButtonView==null){
			mButtonView = new PdfButtonView(mContext,this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM); 
			if(mPage != null && (mContext instanceof ViewerActivity)){
				layoutParams.bottomMargin = 0;
			}
			mButtonView.setLayoutParams(layoutParams);
			addView(mButtonView);
			bringChildToFront(mButtonView);
		}
	}

	private void initVGTouchView() {
		if(mVGTouchView == null){
			mVGTouchView = new PdfVGTouchView(mContext,this);		
			// Only the touch view's core view joins the hierarchy; the PdfVGTouchView object
			// itself is kept in the field.
			addView(mVGTouchView.getCoreView());
		}
	}

	private void loadAnnoBitmapFromPath(String endorsePath) {
		String newEndorseBitmapFile = endorsePath + "endorse" + ".png";
		String oldEndorseBitmapFile = endorsePath + "40000"
				+ ".png";
		String ooldEndorseBitmapFile = endorsePath + "40000";

		if (new File(newEndorseBitmapFile).exists()) {
			setBackgroundDrawable(new BitmapDrawable(newEndorseBitmapFile));
		}else if (new File(oldEndorseBitmapFile).exists()) {
			setBackgroundDrawable(new BitmapDrawable(oldEndorseBitmapFile));
		}else if (new File(ooldEndorseBitmapFile).exists()) {
			setBackgroundDrawable(new BitmapDrawable(ooldEndorseBitmapFile));
		}
		
	}

	/**
	 * The combined path is tried first. Next, if the landscape path exists, the portrait path is
	 * never checked, and content loads only when the device is in landscape. The portrait path is
	 * used only in portrait orientation.
	 */
	public void loadDefaultAnnoShapes() {
		String endorsePath = "";
		String endorsePath_H = "";
		String endorsePath_V = "";
		
		if (new File(endorsePath).exists()) {
			loadAnnoFromPath(endorsePath);
		}else{
			if (new File(endorsePath_H).exists() || new File(endorsePath_V).exists()) { 
				if(new File(endorsePath_H).exists()){
					if (AndroidUtils.isOrientationLandscape(mContext)) {
						loadAnnoFromPath(endorsePath_H);
					}
				}else{
					if (AndroidUtils.isOrientationPortrait(mContext)) {
						loadAnnoFromPath(endorsePath_V);
					}
				}
			}else{
				// Neither orientation file exists, so the touch view opens empty.
				mVGTouchView.open();
			}
			
		}
	}

	/**
	 * endorse.vg is preferred over the 30000 file. Paths are joined by plain concatenation, so
	 * endorsePath must end with a separator. File content is opened with true.
	 */
	private void loadAnnoFromPath(String endorsePath) {
		String newEndorseFile = endorsePath + "endorse" + ".vg";
		String oldEndorseFile = endorsePath+"30000";
		if (new File(newEndorseFile).exists()){
			mVGTouchView.open(FileHandlerUtil.readFile(newEndorseFile), true);
		}else if(new File(oldEndorseFile).exists()) {
			mVGTouchView.open(FileHandlerUtil.readFile(oldEndorseFile), true);
		}else{
			mVGTouchView.open();
		}
	}

	private void destoryBackground() {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getBackground();
		// The background is detached before its bitmap is recycled, so the view never draws a
		// recycled bitmap.
		setBackgroundDrawable(null);
		if (bitmapDrawable != null) {
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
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
	 * Frees the background bitmap and both child views, but leaves the view attached to its
	 * parent.
	 */
	public void release(){		
		destoryBackground();
		if (mVGTouchView != null){
			mVGTouchView.release();
		}
		if (mButtonView != null) {
			mButtonView.release();
		}
	}

	public PdfVGTouchViewHelper getVgTouchViewHelper(){
		return mVGTouchView != null ? mVGTouchView.getVGTouchViewHelper() : null;
	}
	
	public PdfVGTouchView getVgTouchView() {
		return mVGTouchView;
	};
	
	/**
	 * Needs mButtonView to exist; the handler calls openAnnotation before this.
	 */
	public void onPlay(EducationRecord eRecord) {
		mButtonView.doPlay(eRecord);		
	}

	public void onVideo(boolean isRecordVioce) {
		mButtonView.onVideo(isRecordVioce);
	}

	/**
	 * Results that arrive before any button bar exists are dropped.
	 */
	public void onActivityResult(int requestCode, Intent data) {
		if (mButtonView != null) {
			mButtonView.onActivityResult(requestCode,data);
		}
	}

	public void onCapture() {
		mButtonView.onCapture();
	}
	
	public void registListener(OnCloseListener onCloseListener){
		mListeners.add(onCloseListener);
	}
	
	/**
	 * Needs the touch view to exist. Each listener receives whether anything was painted.
	 */
	public void notifyListeners(){
		for(OnCloseListener onCloseListener : mListeners){
			onCloseListener.onClose(mVGTouchView.isPainted());
		}
		
	}

	/**
	 * 清除所有监听
	 */
	public void unRegistListeners(){
		mListeners.clear();
	}

	/**
	 * The canvas bytes are decoded, scaled with FIT logic into width x height, and encoded again.
	 */
	public byte[] getBitmap(int width, int height) {
		if(mVGTouchView != null){
			Bitmap bitmap = BitmapFactory
					.decodeByteArray(mVGTouchView.getCanvasBitmap(), 0,mVGTouchView.getCanvasBitmap().length);
			Bitmap bitmapnew = ScalingUtilities.createScaledBitmap(bitmap,
					width, height,
					ScalingUtilities.ScalingLogic.FIT);
		
			return BitmapUtils.getBytesFromBitmap(bitmapnew);
		}else{
			return null;
		}
	}
	
	/**
	 * Target size is the canvas size times scale, truncated by the int cast; for example 801 x 600
	 * at 0.5 gives 400 x 300.
	 */
	public byte[] getBitmap(float scale) {
		if(mVGTouchView != null){
			Bitmap bitmap = BitmapFactory
					.decodeByteArray(mVGTouchView.getCanvasBitmap(), 0,mVGTouchView.getCanvasBitmap().length);
			
			Bitmap bitmapnew = ScalingUtilities.createScaledBitmap(bitmap,
					(int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale),
					ScalingUtilities.ScalingLogic.FIT);
			
			return BitmapUtils.getBytesFromBitmap(bitmapnew);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the canvas bytes unscaled.
	 */
	public byte[] getBitmap() {
		return mVGTouchView != null ? mVGTouchView.getCanvasBitmap() : null;
	}
	
	public String getShapes() {
		return mVGTouchView != null ? mVGTouchView.getCover().getSaveContent(false) : null;
	}
	
	/**
	 * Listeners are cleared before the touch view is cancelled with the bar's current style. Every
	 * open path creates the bar right after the touch view, so the bar exists here.
	 */
	public void cancle() {
		closeAnnotation();
		unRegistListeners();
		if(mVGTouchView != null){
			mVGTouchView.cancale(mButtonView.getCurrentOpenStyle());
		}
	}
	
	/**
	 * Same test as isEdited.
	 */
	public boolean isOpen() {
		return state == EDIT;
	}

	public PdfButtonView getButtonView() {
		return mButtonView;
	}
	
	public boolean isPaint(){
		return  mVGTouchView != null ? mVGTouchView.getCover().isPainted() : false;
	}
}
