/*
 * Implements an EPUB document on top of the QzeBook layout engine, using two worker threads that
 * share a queue of typesetting contexts, one per layout configuration. Callers create weak page
 * anchors: a chapter, paragraph and atom plus a page offset. These are queued as typesetting
 * requests on their context. The typesetting thread activates the context at the front of the
 * queue and lays out chapters on demand or in the background; the observing thread turns finished
 * requests into strong anchors and retires a context once a newer one is waiting. The book is
 * opened on the typesetting thread after open(), and every query that needs it blocks in
 * waitInitDone until that attempt ends. close() queues a sentinel context, and both threads stop
 * when it reaches the front.
 */
package com.syteria.reader.domain.document.epub;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.syteria.core.sys.MainThread;
import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzFindTextSnippet;
import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.QzFlowRenderOption;
import com.syteria.kernel.epublib.QzEpubLib;
import com.syteria.kernel.epublib.QzeAudioText;
import com.syteria.kernel.epublib.QzeBook;
import com.syteria.kernel.epublib.QzeConstants;
import com.syteria.kernel.epublib.QzePage;
import com.syteria.kernel.epublib.QzeParserOption;
import com.syteria.kernel.epublib.QzeTocPointWrapper;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.domain.document.AudioText;
import com.syteria.reader.domain.document.CharAnchor;
import com.syteria.reader.domain.document.ComicThread;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.domain.document.ContentTable;
import com.syteria.reader.domain.document.DocLayoutParams;
import com.syteria.reader.domain.document.DocRenderParams;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.DocumentListener;
import com.syteria.reader.domain.document.EmbeddedStream;
import com.syteria.reader.domain.document.FindTextMatch;
import com.syteria.reader.domain.document.FindTextResult;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.PageListener;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.domain.document.WritingDirection;
import com.syteria.reader.domain.document.epub.EpubTypesettingContext.ChapterState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

//====================================================================================================================
public class EpubDocument extends Document implements PageListener
{
	/**
	 * Set by close() before the sentinel context is queued, and by the typesetting thread when
	 * opening fails; waitInitDone returns false early once it is set and no book exists, and
	 * main-thread notifications check it when they run.
	 */
	private       boolean               mIsClosed          = false;

	/**
	 * Sum of the engine's per-chapter counts, each clamped at zero, computed once in
	 * doOpenDocument and reported by getByteLength.
	 */
	private       long                  mEpubByteLength    = 0;
	/**
	 * Flattened manifest from the last open or refresh, read in pairs: entries 2k and 2k+1 belong
	 * to chapter k. An incremental refresh compares it pair by pair with the new manifest to
	 * decide which chapters to clear.
	 */
	private       String []             mDkeManifest       = new String [0];
	/**
	 * Null until doOpenDocument succeeds; waitInitDone uses a non-null value as its fast path.
	 */
	private       QzeBook               mDkeBook           = null;

	private final EpubDocumentCallback  mEpubCallback;
	private final String                mEpubUri ;
	private final EpubContentTable      mContentTable ;
	private final EpubComicThread       mComicThread       = new EpubComicThread();
	/**
	 * Guarded by this object's lock. The first context is the one the typesetting thread works on;
	 * the last is the newest layout, used for every new anchor and drawable. The list is never
	 * empty: the constructor seeds one, and the observing thread removes the first only when
	 * another follows it.
	 */
	private final LinkedList<EpubTypesettingContext>
											mTypesettingContextList = new LinkedList<>();
	/**
	 * Context currently activated on the typesetting thread; the per-chapter states and page
	 * positions used by the typesetting helpers and page index lookups are read from it.
	 */
	private EpubTypesettingContext mActiveTypesettingContext = null;
	/**
	 * Wakes the typesetting thread. It is released on layout change, refresh, close and context
	 * retirement, and is also handed to every context it constructs.
	 */
	private final Semaphore             mDoTypesetting     = new Semaphore(0); 
	/**
	 * Wakes the observing thread; released by the typesetting thread around each request and on
	 * each idle pass, and drained when a context is retired.
	 */
	private final Semaphore             mDoObserving       = new Semaphore(0); 

	private final Thread                mTypesettingThread ;
	private final Thread                mObservingThread ;

	/**
	 * True while doTypesetting runs, so the observing thread polls every 10 ms and can resolve
	 * requests from pages typeset so far instead of blocking until the next release.
	 */
	private       boolean               mIsTypesetting      = false;
	
	/**
	 * Number of chapters with a known page count in the active context, recomputed by
	 * doPretypesetting and reset to zero on each context switch.
	 */
	private       long                  mPretypesettedChapterCount = 0;
	/**
	 * -1 until the book opens; afterwards the engine's chapter count, which sizes all per-chapter
	 * arrays.
	 */
	private       long                  mChapterCount      = -1;
	// Total paragraph count, accumulated as chapters get typesetted
	private		  long                  mTotalPara = 0;
	
	/**
	 * One slot per chapter, allocated in doOpenDocument; getAudioTexts(long) reads a slot after
	 * waiting for that chapter's first page.
	 */
	private		  AudioText[][]			mChapterAudioTexts = null;


	// ------------------------------------------------------------------------------------------------------------------------
	private final CountDownLatch        mInitDone = new CountDownLatch(1);
	/**
	 * Default render parameters, used by getPageDrawable when none are passed and always used by
	 * getPageDrawables.
	 */
	private       EpubRenderParams      mRenderParams = null;
	/**
	 * Set by open() before the typesetting thread starts, and read on that thread by
	 * doOpenDocument and by the incremental-manifest branch; an EpubIncParams value switches on
	 * incremental handling.
	 */
	private       EpubOpenParams        mOpenParams = null;
	
	/**
	 * A single worker thread, so find-text jobs run one at a time in submission order; it is shut
	 * down and awaited in doCloseDocument before the book is closed.
	 */
	private final ExecutorService		mAsyncOperationExecutor;
	
	/**
	 * Builds the document without touching the book. The first context, with default layout
	 * params, is queued and made active, and both worker threads are created but not started;
	 * open() starts the typesetting thread, which starts the observing thread only after a
	 * successful open.
	 */
	public 
	EpubDocument (String epubUri, String fallbackFontUri, EpubDocumentCallback epubCallback){
		super(epubUri, fallbackFontUri);
		
		mAsyncOperationExecutor = Executors.newSingleThreadExecutor();

		assert checkAccess();
		assert epubUri != null; 
		
		mEpubCallback = epubCallback;
		mEpubUri = epubUri;
		mContentTable = new EpubContentTable();
		
		assert mEpubUri != null;
		EpubTypesettingContext firstContext = new EpubTypesettingContextImpl(new EpubLayoutParams(), mDoTypesetting);
		mTypesettingContextList.addLast(firstContext);
		mActiveTypesettingContext = firstContext;
		mRenderParams = new EpubRenderParams();

		mTypesettingThread = new Thread(new Runnable() {
			@Override public void 
			run (){
				typesettingThreadCore();
			}
		});
		mObservingThread = new Thread(new Runnable() {
			@Override public void 
			run (){
				observingThreadCore();
			}
		});
	}

	// ------------------------------------------------------------------------------------------------------------------------
	public long 
	getTotalPara(){
		// Grows in typesetChapter by the last page's end paragraph index plus one for each chapter
		// and resets on each context switch, so it covers the whole book only once every chapter
		// is typeset.
		return mTotalPara;
	}
	
	public String
	getBookRevision(){
		// Empty string when the book never opened.
		return waitInitDone()? mDkeBook.getBookRevision(): "";
	}
	
	public long
	getChapterCount (){
		assert checkAccess();
		return mChapterCount;
	}
	
	public long
	getChapterPageCount(long chapterIndex){
		assert checkAccess();
		// Zero before open, when the chapter count is still -1, and for chapters whose page count
		// is still negative, that is, not yet typeset in the active context.
		return getChapterCount() > 0? Math.max(0, getPageCountOfChapter(chapterIndex)): 0;
	}

	public AudioText[] 
	getAudioTexts(long chapterIndex){
		assert checkAccess();
		if(!waitInitDone())
			return new AudioText[0];
		
		// When the slot is empty, a page-0 anchor for the chapter is forced strong and waited on,
		// which blocks until the typesetting threads have resolved that page; the slot is read
		// afterwards.
		if(mChapterAudioTexts[(int)chapterIndex] == null) {
			EpubPageAnchor pageAnchor = getPageAnchor(chapterIndex, 0);
			makeAnchorStrong(pageAnchor);
			pageAnchor.waitForStrong();
		}
		return mChapterAudioTexts[(int)chapterIndex];
	}
	
	public long
	getChapterByteLength(long chapterIndex){
		assert checkAccess();
		// Returns the engine's per-chapter count clamped at zero, the same value summed into
		// mEpubByteLength; zero when the book never opened.
		return waitInitDone()? Math.max(0, mDkeBook.getPageCountOfChapter(chapterIndex)): 0;
	}

	/**
	 * Builds a bare position anchor with no engine calibration, so it can be used before the book
	 * opens.
	 */
	public static PointAnchor
	getPointAnchor(long chapterIndex, long paraIndex, long atomIndex){
		return new EpubCharAnchor(chapterIndex, paraIndex, atomIndex); 
	}
	
	public static EpubCharAnchor 
	getCharAnchor (long chapterIndex, long paraIndex, long atomIndex, String bookRevision, String chapterId, long byteOffset, String kernelVersion){
		return new EpubCharAnchor(chapterIndex, paraIndex, atomIndex, bookRevision, chapterId, byteOffset, kernelVersion);
	}
	
	/**
	 * Both ends are calibrated against the book only when it opened; otherwise the anchors are
	 * wrapped as given.
	 */
	public EpubTextAnchor
	getTextAnchor(EpubCharAnchor startAnchor, EpubCharAnchor endAnchor){
		if(waitInitDone()){
			EpubEngineHelper.calibrateAnchor(mDkeBook, startAnchor);
			EpubEngineHelper.calibrateAnchor(mDkeBook, endAnchor);
		}
		return new EpubTextAnchor(startAnchor, endAnchor);
	}
	
	@Override public TextAnchor
	getEmptyTextAnchor (){
		return new EpubTextAnchor();
	}
	
	/**
	 * Weak anchor on the newest context at paragraph 0, atom 0 of the chapter, offset by
	 * chapterPageIndex pages; it is resolved only after makeAnchorStrong queues it.
	 */
	public EpubPageAnchor
	getPageAnchor (long chapterIndex, long chapterPageIndex){
		assert checkAccess();
		EpubTypesettingContext lastContext = getLastTypesettingContext();
		return new EpubSinglePageAnchor(lastContext, chapterIndex, 0, 0, chapterPageIndex);
	}
	
	/**
	 * Resolves the portion id to a flow position with the engine right away; the anchor points at
	 * that position with no page offset.
	 */
	public EpubPageAnchor
	getPageAnchor(long chapterIndex, String portionId){
		assert checkAccess();
		QzFlowPosition qzFlowPosition = mDkeBook.getFlowPosition(chapterIndex, portionId);
		EpubTypesettingContext lastContext = getLastTypesettingContext();
		return new EpubSinglePageAnchor(lastContext, qzFlowPosition.mChapterIndex, qzFlowPosition.mParaIndex, qzFlowPosition.mAtomIndex, 0);
	}
	
	@Override public WritingDirection
	getCharDirection (){
		if(!waitInitDone()){
			return WritingDirection.LEFT_TO_RIGHT;
		}
		// The writing mode is not read from the book, so the default branch applies.
		int dkeWritingMode = -1;
		switch(dkeWritingMode){
			case QzeConstants.DKE_WRITING_MODE_HTB:
				return WritingDirection.LEFT_TO_RIGHT;
				
			case QzeConstants.DKE_WRITING_MODE_VRL:
			case QzeConstants.DKE_WRITING_MODE_VLR:
				return WritingDirection.TOP_TO_BOTTOM;
				
			default:	
				return WritingDirection.LEFT_TO_RIGHT;
		}
	}

	@Override public WritingDirection 
	getLineDirection (){
		if(!waitInitDone()){
			return WritingDirection.TOP_TO_BOTTOM;
		}
		// As in getCharDirection, the mode is fixed at -1, so the default applies and lines run
		// top to bottom.
		int dkeWritingMode = -1;
		switch(dkeWritingMode){
			case QzeConstants.DKE_WRITING_MODE_HTB:
				return WritingDirection.TOP_TO_BOTTOM;
			case QzeConstants.DKE_WRITING_MODE_VRL:
				return WritingDirection.RIGHT_TO_LEFT;
			case QzeConstants.DKE_WRITING_MODE_VLR:
				return WritingDirection.LEFT_TO_RIGHT;
			default:
				return WritingDirection.TOP_TO_BOTTOM;
		}
	}
	
	@Override public long 
	getByteLength (){
		assert checkAccess();
		return mEpubByteLength;
	}
	
	@Override public int
	getPageCount (){
		assert checkAccess();
		// Read under the document lock because the worker threads mutate the context list; the
		// count comes from the newest context, which can differ from the one still being typeset.
		synchronized(this){
			EpubTypesettingContext lastContext = mTypesettingContextList.getLast();
			assert lastContext != null; 
			return lastContext.getPageCount();
		}
	}
	
	@Override public int
	getIntrinsicPageCount (){
		assert checkAccess();
		return 0; 
	}
	
	@Override public float
	getPretypesettingProgress() {
		assert checkAccess();
		// Percentage of chapters with a known page count: 3 of 12 chapters gives 25.0. Zero when
		// the book never opened.
		return !waitInitDone()? 0: ((float)mPretypesettedChapterCount / mChapterCount * 100);
	}

	@Override public boolean
	getIsClosed() {
		return mIsClosed;
	}

	@Override public boolean
	getIsWritingVertically (){
		assert checkAccess();
		if(waitInitDone()){
			// The mode is fixed at -1, so an opened book reports horizontal writing.
			int dkeWritingMode = -1;
			switch(dkeWritingMode){
				case QzeConstants.DKE_WRITING_MODE_VRL:
				case QzeConstants.DKE_WRITING_MODE_VLR:
					return true;
					
				default:
					return false;
			}
		}
		
		return false;
	}

	@Override public EpubContentTable
	getContentTable (){
		assert checkAccess();
		return mContentTable;
	}

	@Override public DocLayoutParams
	getLayoutParams (){
		assert checkAccess();
		synchronized(this){
			EpubTypesettingContext lastContext = mTypesettingContextList.getLast();
			assert lastContext != null; 
			return lastContext.getLayoutParams();
		}
	}
	
	@Override 
	public long getChapterIndexByUri(String uri){
		return mDkeBook.getChapterIndexByUri(uri);
	}
	
	
	@Override public void
	setLayoutParams (DocLayoutParams layoutParams){
		assert checkAccess();
		assert layoutParams != null; 
		// A new context is queued only when the params differ from the newest one, so repeating
		// equal settings creates nothing. The typesetting thread is woken either way and switches
		// once the observing thread retires the older contexts.
		synchronized(this){
			EpubTypesettingContext lastContext = getLastTypesettingContext();
			if(!lastContext.getLayoutParams().equals(layoutParams)){
				EpubTypesettingContext newTypesettingContext = new EpubTypesettingContextImpl((EpubLayoutParams)layoutParams, mDoTypesetting);
				mTypesettingContextList.addLast(newTypesettingContext);
			}
		}
		mDoTypesetting.release();
	}
	
	// ================================================================================
	@Override public EpubRenderParams
	getRenderParams (){
		assert checkAccess();
		return mRenderParams;
	}

	@Override public void
	setRenderParams (DocRenderParams renderParams){
		assert checkAccess();
		assert renderParams != null; 
		mRenderParams = (EpubRenderParams)renderParams;
	}

	// ================================================================================
	@Override 
	public ComicThread 
	getComicThread (){
		assert checkAccess();
		// Null until the book opens.
		return !waitInitDone()? null: mComicThread;
	}
	
	@Override public boolean 
	hasAudioText (){
		assert checkAccess();
		// Blocks until opening ends, but the answer is false either way.
		waitInitDone();
		return false;
	}
	
	@Override public AudioText[] 
	getAudioTexts (){
		assert checkAccess();
		return null;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	public void 
	open(EpubOpenParams openParams){
		// The typesetting thread reads mOpenParams and opens the book, so the params must be set
		// before it starts; the isAlive check only skips a second start while that thread is still
		// running.
		assert !mTypesettingThread.isAlive(); 
		mOpenParams = openParams;
		if(!mTypesettingThread.isAlive()){
			mTypesettingThread.start();
		}
	}
	
	@Override public void
	close (){
		// Repeated calls do nothing because of mIsClosed. The sentinel is appended behind any
		// pending contexts, so the threads first finish and retire those, then exit when it
		// reaches the front; the book itself is closed on the typesetting thread.
		if(!mIsClosed){

			synchronized(this){
				mIsClosed = true;
				EpubTypesettingContext afterLastContext = new EpubTypesettingContextImpl(new EpubLayoutParams(), mDoTypesetting);
				afterLastContext.mIsAfterLast = true;
				mTypesettingContextList.add(afterLastContext);
			}
			mDoTypesetting.release();
		}
	}

	@Override public void
	refresh() {
		// Always queues a new context with the newest layout params, even when unchanged, which
		// forces a re-activation. For incremental books it also flags the manifest, so activation
		// re-reads it and clears only changed chapters instead of restoring pagination from
		// scratch.
		synchronized(this){
			EpubTypesettingContext lastContext = getLastTypesettingContext();
			EpubTypesettingContext newTypesettingContext = new EpubTypesettingContextImpl(lastContext.getLayoutParams(), mDoTypesetting);
			if(mOpenParams instanceof EpubIncParams)
				((EpubIncParams)mOpenParams).mManifest.mNeedsRefresh = true;
			mTypesettingContextList.addLast(newTypesettingContext);
		}
		mDoTypesetting.release();
	}

	@Override public boolean 
	waitForOpen() {
		return waitInitDone();
	}
	
	// ================================================================================
	@Override public long 
	getPageIndex(PageAnchor pageAnchor){
		assert checkAccess();
		assert getPageCount() > 0;
		// Blocks until the anchor is strong, then maps its start position to a page index through
		// the active context, which can be an older context than the anchor's while a layout
		// change is pending.
		makeAnchorStrong(pageAnchor);
		pageAnchor.waitForStrong();
		EpubCharAnchor charAnchor = (EpubCharAnchor) pageAnchor.getStartAnchor();
		return mActiveTypesettingContext.calcPageIndex(charAnchor.getChapterIndex(), charAnchor.getParaIndex(), charAnchor.getAtomIndex());
	}
	
	@Override
	public long
	getPageIndex(PointAnchor pointAnchor){
		// Neither waits nor calibrates; the index comes straight from the active context.
		EpubCharAnchor charAnchor = (EpubCharAnchor) pointAnchor;
		return mActiveTypesettingContext.calcPageIndex(charAnchor.getChapterIndex(), charAnchor.getParaIndex(), charAnchor.getAtomIndex());
	}
	
	@Override public int 
	getIntrinsicPageWidth(int pageIndex){
		assert checkAccess();
		return -1;
	}

	@Override public int 
	getIntrinsicPageHeight(int pageIndex){
		assert checkAccess();
		return -1;
	}

	// ================================================================================
	@Override public EpubCouplePageAnchor
	getCouplePageAnchor (PageAnchor pageAnchor){
		assert checkAccess();
		EpubCouplePageAnchor newPageAnchor = null;
		EpubTypesettingContext lastContext = getLastTypesettingContext();
		// Returns null when the source cannot be resolved. A couple anchor is re-derived with
		// offset 0 through getPageAnchor, which applies the same rule.
		if(pageAnchor instanceof EpubCouplePageAnchor){
			EpubCouplePageAnchor coupleAnchor = (EpubCouplePageAnchor) pageAnchor;
			newPageAnchor = (EpubCouplePageAnchor) getPageAnchor(coupleAnchor, 0);
		}
		else if(pageAnchor instanceof EpubSinglePageAnchor){
			EpubSinglePageAnchor singleAnchor = (EpubSinglePageAnchor) pageAnchor;
			EpubTypesettingContext singleContext = singleAnchor.getTypesettingContext();
			// An anchor from another context must be strong, or at least queued for resolution in
			// its own still-valid context, before a new anchor can be derived from it on the
			// newest context.
			if(singleAnchor.getIsStrong() || singleContext == lastContext || makeAnchorStrong(singleAnchor)){
				newPageAnchor = new EpubCouplePageAnchor(lastContext, singleAnchor, 0);
			}
		}
		return newPageAnchor;
	}
	
	@Override public EpubPageAnchor
	getFirstSinglePageAnchor (){
		assert checkAccess();
		// Page 0 of chapter 0.
		return getPageAnchor(0, 0);
	}
	
	@Override public EpubPageAnchor
	getLastSinglePageAnchor (){
		assert checkAccess();
		EpubTypesettingContext lastContext = getLastTypesettingContext();
		// Encodes the end of the book: last chapter, paragraph Long.MAX_VALUE (one past its last
		// page) and offset -1, so for a last chapter of 8 pages the target is 8 - 1 = page 7.
		// isLastPageAnchor recognises this exact shape without typesetting.
		return new EpubSinglePageAnchor(lastContext, getChapterCount() - 1, Long.MAX_VALUE, 0, -1);
	}

	@Override
	public Anchor getPermanentAnchor(Anchor anchor){
		assert checkAccess();
		assert anchor != null;
		assert anchor.getIsStrong();
		if(!waitInitDone()){
			return null;
		}
		
		return null;
	}

	@Override
	public EpubTextAnchor getTextAnchor(CharAnchor startAnchor, CharAnchor endAnchor) {
		return getTextAnchor((EpubCharAnchor)startAnchor, (EpubCharAnchor)endAnchor);
	}

	@Override
	public EpubPageAnchor getSinglePageAnchor(long pageIndex) {
		assert checkAccess();
		EpubTypesettingContext lastContext = getLastTypesettingContext();
		// Counts pageIndex pages forward from the start of chapter 0, so the index runs across
		// chapters when it is resolved.
		return new EpubSinglePageAnchor(lastContext, 0, 0, 0, pageIndex);
	}

	@Override public EpubPageAnchor
	getSinglePageAnchor (PointAnchor pointAnchor){
		assert checkAccess();
		
		// Calibrates the point against the book when it opened, then anchors the page that
		// contains it, with no offset.
		if(waitInitDone()){
			EpubEngineHelper.calibrateAnchor(mDkeBook, pointAnchor);
		}
		EpubTypesettingContext lastContext = getLastTypesettingContext();
		
		EpubCharAnchor charAnchor = (EpubCharAnchor) pointAnchor;
		assert charAnchor != null;
		return new EpubSinglePageAnchor(lastContext, charAnchor.getChapterIndex(), charAnchor.getParaIndex(), charAnchor.getAtomIndex(), 0);
	}
	
	@Override public EpubPageAnchor
	getSinglePageAnchor (PageAnchor pageAnchor){
		assert checkAccess();
		assert pageAnchor != null && pageAnchor.getIsValid();
		
		EpubPageAnchor result = null;
		// Couple anchors reduce to their assembly page anchor; both cases go through getPageAnchor
		// with offset 0, so the result is null when the source cannot be resolved.
		if(pageAnchor instanceof EpubCouplePageAnchor){
			EpubCouplePageAnchor coupleAnchor = (EpubCouplePageAnchor) pageAnchor;
			result = (EpubPageAnchor) getPageAnchor(coupleAnchor.getAssemblyPageAnchor(), 0);
		}
		else if(pageAnchor instanceof EpubSinglePageAnchor){
			EpubSinglePageAnchor singleAnchor = (EpubSinglePageAnchor) pageAnchor;
			result = (EpubPageAnchor) getPageAnchor(singleAnchor, 0);
		}
		return result;
	}

	@Override public EpubPageAnchor
	getNextPageAnchor (PageAnchor pageAnchor){
		assert checkAccess();
		// Offsets are relative to the given anchor; a null result means the anchor belongs to a
		// retired context and could not be made strong.
		return (EpubPageAnchor) getPageAnchor(pageAnchor, 1);
	}
	
	@Override public EpubPageAnchor
	getPrevPageAnchor (PageAnchor pageAnchor){
		assert checkAccess();
		return (EpubPageAnchor) getPageAnchor(pageAnchor, -1);
	}
	
	/**
	 * Derives an anchor on the newest context lying offset pages from pageAnchor. The offset is
	 * only stored here and is resolved later by the typesetting threads, so crossing chapter
	 * boundaries costs nothing at this point. For couple anchors, validity is checked against the
	 * context of their assembly page anchor. Returns null when the reference is weak, belongs to
	 * an older context, and that context is no longer valid.
	 */
	@Override public PageAnchor
	getPageAnchor (PageAnchor pageAnchor, int offset){
		assert checkAccess();
		assert pageAnchor != null && pageAnchor.getIsValid();
	
		EpubTypesettingContext lastContext = getLastTypesettingContext();
		EpubPageAnchor anchor = null;
		if(pageAnchor instanceof EpubCouplePageAnchor){
			EpubCouplePageAnchor refAnchor = (EpubCouplePageAnchor) pageAnchor;
			EpubTypesettingContext refContext = refAnchor.getAssemblyPageAnchor().getTypesettingContext();
			if(refAnchor.getIsStrong() || refContext == lastContext || makeAnchorStrong(refAnchor)){
				anchor = new EpubCouplePageAnchor(lastContext, refAnchor, offset);
			}
		}
		else if(pageAnchor instanceof EpubSinglePageAnchor){
			EpubSinglePageAnchor refAnchor = (EpubSinglePageAnchor) pageAnchor;
			EpubTypesettingContext refContext = refAnchor.getTypesettingContext();
			if(refAnchor.getIsStrong() || refContext == lastContext || makeAnchorStrong(refAnchor)){
				anchor = new EpubSinglePageAnchor(lastContext, refAnchor, offset);
			}
		}
		return anchor;
	}
	
	@Override public boolean 
	isFirstPageAnchor (PageAnchor pageAnchor){
		assert checkAccess();
		boolean isFirst = false;
		// A couple counts as first when either half is.
		if(pageAnchor instanceof EpubCouplePageAnchor){
			EpubCouplePageAnchor coupleAnchor = (EpubCouplePageAnchor) pageAnchor;
			isFirst = isFirstPageAnchor(coupleAnchor.getFirstPageAnchor()) || isFirstPageAnchor(coupleAnchor.getSecondPageAnchor());
		}
		else if(pageAnchor instanceof EpubSinglePageAnchor){
			EpubSinglePageAnchor singleAnchor = (EpubSinglePageAnchor) pageAnchor;
			if(singleAnchor.getIsStrong()){
				EpubCharAnchor charAnchor = singleAnchor.getStartAnchor(); 
				long chapterIndex = charAnchor.getChapterIndex();  
				// calcChapterPageIndex uses the cached chapter page index when the anchor was
				// resolved on the newest context; otherwise it blocks on a new request.
				if(chapterIndex == 0 && calcChapterPageIndex(singleAnchor) == 0){
					isFirst = true;
				}
			}
			else{
				// A weak anchor is forced strong and waited on, then checked again through the
				// strong branch.
				makeAnchorStrong(singleAnchor);
				singleAnchor.waitForStrong();
				isFirst = isFirstPageAnchor(singleAnchor);
			}
		}
		return isFirst;
	}
	
	@Override public boolean 
	isLastPageAnchor (PageAnchor pageAnchor){
		assert checkAccess();
		boolean isLast = false;
		if(pageAnchor instanceof EpubCouplePageAnchor){
			EpubCouplePageAnchor coupleAnchor = (EpubCouplePageAnchor) pageAnchor;
			// The second half is checked first; either half being last makes the couple last.
			isLast = isLastPageAnchor(coupleAnchor.getSecondPageAnchor()) || isLastPageAnchor(coupleAnchor.getFirstPageAnchor());
		}
		else if(pageAnchor instanceof EpubSinglePageAnchor){
			EpubSinglePageAnchor singleAnchor = (EpubSinglePageAnchor) pageAnchor;
			if(singleAnchor.getIsStrong()){
				EpubCharAnchor charAnchor = singleAnchor.getStartAnchor();
				long chapterIndex = charAnchor.getChapterIndex();
				long chapterPageCount = getChapterPageCount(chapterIndex);
				// Needs the last chapter and its last page; when the chapter's count is still
				// unknown, getChapterPageCount gives 0 and the comparison is against -1.
				if(chapterIndex == getChapterCount() - 1 && calcChapterPageIndex(singleAnchor) == chapterPageCount - 1){
					isLast = true;
				}
			}
			else{
				// Matches the shape built by getLastSinglePageAnchor, answering true without
				// typesetting.
				if(singleAnchor.mRefChapterIndex == getChapterCount() - 1 && singleAnchor.mRefParaIndex == Long.MAX_VALUE && singleAnchor.mPageOffset == -1){
					isLast = true;
				}
				else{
					makeAnchorStrong(singleAnchor);
					singleAnchor.waitForStrong();
					isLast = isLastPageAnchor(singleAnchor);
				}
			}
		}
		return isLast;
	}


	
	/**
	 * Queues a weak page anchor for resolution on the context it was created in and returns at
	 * once; the observing thread later calls goStrong on it. Returns true for anchors already
	 * strong and for valid weak anchors that are not page anchors, and false when the anchor is
	 * invalid or its context was retired. The request is added under the document lock, the same
	 * lock the observing thread holds while it re-checks for pending requests before retiring a
	 * context.
	 */
	@Override public boolean 
	makeAnchorStrong (Anchor weakAnchor){
		assert checkAccess();
		assert weakAnchor != null;
		assert weakAnchor.getIsValid();
		if(!weakAnchor.getIsValid()){
			return false;
		}
		else if(weakAnchor.getIsStrong()){
			return true;
		}
		
		if(weakAnchor instanceof EpubCouplePageAnchor){
			EpubCouplePageAnchor coupleAnchor = (EpubCouplePageAnchor) weakAnchor;
			EpubTypesettingContext selfContext = coupleAnchor.getAssemblyPageAnchor().getTypesettingContext();
			synchronized(this){
				if(!selfContext.mIsValid){
					return false;
				}
				selfContext.addTypesettingRequest(coupleAnchor, null);
			}
		}
		
		if(weakAnchor instanceof EpubSinglePageAnchor){
			EpubSinglePageAnchor singleAnchor = (EpubSinglePageAnchor) weakAnchor;
			EpubTypesettingContext selfContext = singleAnchor.getTypesettingContext();
			synchronized(this){
				if(!selfContext.mIsValid){
					return false;
				}
				
				selfContext.addTypesettingRequest(singleAnchor, null);
			}
		}
		
		return true;
	}

	@Override public boolean 
	calibrateAnchor (Anchor permanentAnchor){
		assert checkAccess();

		return !waitInitDone()? false: EpubEngineHelper.calibrateAnchor(mDkeBook, permanentAnchor);
	}
	
	// ================================================================================
	@Override public PageDrawable
	getPageDrawable (PageAnchor pageAnchor, DocRenderParams renderParams){
		assert checkAccess();
		assert pageAnchor != null;
		
		EpubRenderParams newRenderParams;
		// A null renderParams means the document's current default.
		if(renderParams == null){
			newRenderParams = getRenderParams();
		}
		else{
			newRenderParams = (EpubRenderParams) renderParams;
		}
		
		// Queued before the drawable is built; this call does not wait for the anchor to become
		// strong.
		makeAnchorStrong(pageAnchor);
		
		EpubTypesettingContext lastContext = getLastTypesettingContext();
		EpubPageDrawable drawable = null;
		if(pageAnchor instanceof EpubCouplePageAnchor){
			EpubCouplePageAnchor coupleAnchor = (EpubCouplePageAnchor) pageAnchor;
			// Drawables are bound to the newest context and the shared page cache, with this
			// document as their page listener, whose callbacks are re-posted to page listeners on
			// the main thread.
			drawable = new EpubCouplePageDrawable(lastContext, coupleAnchor, mContentTable, newRenderParams, mPageCache, this);
		}
		else if(pageAnchor instanceof EpubSinglePageAnchor){
			EpubSinglePageAnchor singleAnchor = (EpubSinglePageAnchor) pageAnchor;
			drawable = new EpubSinglePageDrawable(lastContext, singleAnchor, mContentTable, newRenderParams, mPageCache, this);
		}
		return drawable;
	}
	
	@Override public EpubPageDrawable []
	getPageDrawables (PageAnchor [] pageAnchors){
		assert checkAccess();
		assert pageAnchors != null;

		EpubTypesettingContext lastContext = getLastTypesettingContext();
		EpubPageDrawable [] pageDrawables = new EpubPageDrawable [pageAnchors.length];
		// Works from last to first under the newest context's own lock, and each drawable gets the
		// document's default render params; a slot whose anchor is of neither type stays null.
		synchronized(lastContext){
			for(int n = pageDrawables.length - 1; n >= 0; --n){
				PageAnchor pageAnchor = pageAnchors[n];
				makeAnchorStrong(pageAnchor);
				pageDrawables[n] = null;
				if(pageAnchors[n] instanceof EpubCouplePageAnchor){
					EpubCouplePageAnchor coupleAnchor = (EpubCouplePageAnchor) pageAnchor;
					makeAnchorStrong(coupleAnchor);
					pageDrawables[n] = new EpubCouplePageDrawable(lastContext, coupleAnchor, mContentTable, mRenderParams, mPageCache, this);
				}
				if(pageAnchors[n] instanceof EpubSinglePageAnchor){
					EpubSinglePageAnchor singleAnchor = (EpubSinglePageAnchor) pageAnchor;
					makeAnchorStrong(singleAnchor);
					pageDrawables[n] = new EpubSinglePageDrawable(lastContext, singleAnchor, mContentTable, mRenderParams, mPageCache, this);
				}
			}
		}

		return pageDrawables;
	}
	
	@Override public Bitmap 
	getImageBitmap(String imagePath, Rect sourceRect, int targetWidth, int targetHeight){
		// The result has the requested target size and the ARGB_8888 format.
		Bitmap bmp = BitmapUtils.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		
		QzFlowRenderOption dkRenderOption = new QzFlowRenderOption();
		dkRenderOption.mBitmap = bmp;
		
		QzBox sourceBox = new QzBox(sourceRect.left, sourceRect.top, sourceRect.right, sourceRect.bottom);
		QzBox targetBox = new QzBox(0, 0, targetWidth, targetHeight);
		
		return bmp;
	}

	// ================================================================================
	@Override public FindTextResult
	findText (PointAnchor startAnchor, String text, int maxMatchCount){
		assert checkAccess();
		
		// Before the book opens, or after a failed open, an empty result is returned synchronously
		// instead of starting a search.
		if(!waitInitDone()){
			FindTextResult result = new FindTextResult();
			result.mMatches = new FindTextMatch [0];
			result.mText = ""; 
			return result;
		}
		
		// A null start searches from the beginning of the book.
		if(startAnchor == null){
			startAnchor = getPointAnchor(0, 0, 0);
		}
		EpubEngineHelper.calibrateAnchor(mDkeBook, startAnchor);
		// Returns at once; matches arrive later through onFindTextCompleted.
		return doFindText(startAnchor, text, maxMatchCount);
	}

	@Override public FindTextResult
	findNext (FindTextResult lastFindResult, int maxMatchCount){
		assert checkAccess();
		assert lastFindResult != null;
		
		if(!waitInitDone()){
			FindTextResult result = new FindTextResult();
			result.mMatches = new FindTextMatch [0];
			result.mText = ""; 
			return result;
		}
		
		// An empty previous result cannot be continued, so an empty result carrying the same text
		// is returned.
		if(lastFindResult.mMatches.length < 1){
			FindTextResult result = new FindTextResult();
			result.mMatches = new FindTextMatch [0];
			result.mText = lastFindResult.mText; 
			return result;
		}
		
		FindTextMatch lastMatch = lastFindResult.mMatches[lastFindResult.mMatches.length - 1];
		// Resumes at the end position of the last match, so the next batch starts where the
		// previous one stopped.
		return doFindText(lastMatch.mTextAnchor.getEndAnchor(), lastFindResult.mText, maxMatchCount);
	}

	@Override public FindTextResult 
	findPrev (FindTextResult lastFindResult, int maxMatchCount){
		return null ;
	}

	// ================================================================================
	@Override public void
	onPageTypesetted (Document doc, PageDrawable pageDrawable){
		// Page events from drawables are re-posted to this document's page listeners on the main
		// thread.
		notifyPageTypesetted(pageDrawable);
	}
	
	@Override public void
	onPageRenderFailed (Document doc, PageDrawable pageDrawable){
		notifyPageRenderFailed(pageDrawable);
	}
	
	@Override public void
	onPageRenderOk (Document doc, PageDrawable pageDrawable){
		notifyPageRenderOk(pageDrawable);
	}

	// ================================================================================
	private EpubFindTextResult
	doFindText(final PointAnchor startAnchor, final String text, final int maxMatchCount){
		assert startAnchor != null;
		
		EpubFindTextResult findResult = new EpubFindTextResult() {
			@Override public void
			run() {
				ArrayList<FindTextMatch> matches = new ArrayList<>(maxMatchCount);
				QzFlowPosition startPos = (((EpubCharAnchor)startAnchor).getDkFlowPosition(mDkeBook));
				for(int n = 0; n < maxMatchCount; ++n){
					// The engine returns the match's start and end positions; fewer than two
					// entries means there is no further match.
					QzFlowPosition [] matchPositions = mDkeBook.findTextInBook(startPos, text, 1);
					// Checked after each engine call, so discarding stops the job without
					// publishing partial matches.
					if(mIsDiscarded){
						return ;
					}
					
					assert matchPositions != null;
					if(matchPositions.length < 2){
						break;
					}
					startPos = matchPositions[1];
					FindTextMatch match = new FindTextMatch();
					QzFlowPosition dkStartPos = matchPositions[0];
					QzFlowPosition dkEndPos = matchPositions[1];
					EpubCharAnchor textStartAnchor = (EpubCharAnchor) getPointAnchor(dkStartPos.mChapterIndex, dkStartPos.mParaIndex, dkStartPos.mAtomIndex);
					EpubCharAnchor textEndAnchor = (EpubCharAnchor) getPointAnchor(dkEndPos.mChapterIndex, dkEndPos.mParaIndex, dkEndPos.mAtomIndex);
					match.mTextAnchor = getTextAnchor(textStartAnchor, textEndAnchor);

					QzFindTextSnippet dkSnippet = mDkeBook.getFindTextSnippet(dkStartPos, text, 50);
					String findStr = dkSnippet.mSnippetText;
					// Matches whose snippet is empty are skipped, but the search still advances
					// past them because startPos was already moved.
					if(!TextUtils.isEmpty(findStr)){
						match.mSnippetText = findStr;
						// The whole snippet is marked as the matched span.
						match.mStartPosInSnippet = 0;
						match.mEndPosInSnippet = findStr.length();
						matches.add(match);
					}
				}
				mMatches = matches.toArray(new FindTextMatch [0]);
				notifyFindTextCompleted(this);
			}
		};
		
		findResult.mText = text;
		mAsyncOperationExecutor.execute(findResult);
		return findResult;
	}


	// ================================================================================
	private void
	observingThreadCore(){
		// Runs until the sentinel context reaches the front. Each pass takes at most one finished
		// request from the front context, in queue order, makes its page anchor strong and calls
		// its listener, then retires the front context if a newer one waits and it has nothing
		// left.
		while(true){
			try{
				// While a request is being typeset, the thread waits at most 10 ms so partly
				// typeset chapters get checked for results; otherwise it sleeps until the
				// typesetting thread releases a permit.
				if(mIsTypesetting){
					mDoObserving.tryAcquire(10, TimeUnit.MILLISECONDS);
				}
				else{
					mDoObserving.acquireUninterruptibly();
				}
			}
			catch(InterruptedException ex){
				assert false;
			}
			
			EpubTypesettingContext firstContext; 
			boolean hasPendingContext;
			synchronized(this){
				firstContext = mTypesettingContextList.getFirst();
				hasPendingContext = mTypesettingContextList.size() > 1;
			}
			// The front context becomes active only after the typesetting thread has switched to
			// it and set up its chapter arrays, so its requests are not examined before then.
			if(!firstContext.mIsActive){
				continue;
			}
			
			EpubTypesettingRequest firstDoneRequest = null;
			boolean hasMorePendingRequest;
			synchronized(firstContext){
				// Requests are handled strictly in order. The scan stops at the first request
				// whose result is not handled yet, drops discarded ones with a notice to their
				// listener, and takes the first done one.
				for(Iterator<EpubTypesettingRequest> i = firstContext.mTypesettingRequestList.iterator(); i.hasNext();){
					EpubTypesettingRequest request = i.next();
					assert request != null;
					assert request.mResult != null;

					if(!request.mResult.isHandled()){
						break;
					}
					
					if(request.mResult.isDiscarded()){
						i.remove();
						if(request.mListener != null){
							request.mListener.onTypesettingDiscarded(request.mResult);
						}
						continue;
					}
					
					if(request.mResult.isDone()){
						firstDoneRequest = request;
						i.remove();
						break;
					}
					
					// A request that is not yet done is tried against the pages typeset so far, so
					// the observer can answer while the typesetting thread is still busy with
					// another chapter.
					if(updateTypesettingResult(request)){
						firstDoneRequest = request;
						i.remove();
						break;
					}
				}
				
				hasMorePendingRequest = firstContext.mTypesettingRequestList.size() > 0;
			}
			
			if(firstDoneRequest != null){
				// Only weak anchors get positions here. The start and end char anchors also cache
				// the chapter page index and this context, so calcChapterPageIndex can answer
				// without a new request while this context stays the newest.
				if(firstDoneRequest.mPageAnchor.getIsWeak()){
					EpubCharAnchor startAnchor, endAnchor;
					// Results clamped before the first page or after the last one use the sentinel
					// paragraphs Long.MIN_VALUE (in chapter 0) and Long.MAX_VALUE instead of real
					// positions.
					if(firstDoneRequest.mResult.mIsBeforeFirstPage){
						startAnchor = (EpubCharAnchor) getPointAnchor(0, Long.MIN_VALUE, 0);
						startAnchor.mCachedChapterPageIndexContext = firstContext;
						startAnchor.mCachedChapterPageIndex = firstDoneRequest.mResult.mChapterPageIndex;
						endAnchor = (EpubCharAnchor) getPointAnchor(0, Long.MIN_VALUE, 0);
						endAnchor.mCachedChapterPageIndexContext = firstContext;
						endAnchor.mCachedChapterPageIndex = firstDoneRequest.mResult.mChapterPageIndex;
					}
					else if(firstDoneRequest.mResult.mIsAfterLastPage){
						startAnchor = (EpubCharAnchor) getPointAnchor(firstDoneRequest.mResult.mChapterIndex, Long.MAX_VALUE, 0);
						startAnchor.mCachedChapterPageIndexContext = firstContext;
						startAnchor.mCachedChapterPageIndex = firstDoneRequest.mResult.mChapterPageIndex;
						endAnchor = (EpubCharAnchor) getPointAnchor(firstDoneRequest.mResult.mChapterIndex, Long.MAX_VALUE, 0);
						endAnchor.mCachedChapterPageIndexContext = firstContext;
						endAnchor.mCachedChapterPageIndex = firstDoneRequest.mResult.mChapterPageIndex;
					}
					else{
						// Otherwise the anchors span the resolved page's first and last positions,
						// as reported by the engine.
						QzFlowPosition dkFlowPos0 = new QzFlowPosition();
						QzFlowPosition dkFlowPos1 = new QzFlowPosition();
						EpubEngineHelper.getDkePageRange(
							mDkeBook, firstDoneRequest.mResult.mChapterIndex, firstDoneRequest.mResult.mChapterPageIndex,
							dkFlowPos0, dkFlowPos1
						);
						startAnchor = (EpubCharAnchor) getPointAnchor(dkFlowPos0.mChapterIndex, dkFlowPos0.mParaIndex, dkFlowPos0.mAtomIndex);
						startAnchor.mCachedChapterPageIndexContext = firstContext;
						startAnchor.mCachedChapterPageIndex = firstDoneRequest.mResult.mChapterPageIndex;
						endAnchor = (EpubCharAnchor) getPointAnchor(dkFlowPos1.mChapterIndex, dkFlowPos1.mParaIndex, dkFlowPos1.mAtomIndex);
						endAnchor.mCachedChapterPageIndexContext = firstContext;
						endAnchor.mCachedChapterPageIndex = firstDoneRequest.mResult.mChapterPageIndex;
					}
					// goStrong runs on this thread before the request's listener is called.
					firstDoneRequest.mPageAnchor.goStrong(startAnchor, endAnchor);
				}
				
				if(firstDoneRequest.mListener != null){
					firstDoneRequest.mListener.onTypesettingDone(firstDoneRequest.mResult);
				}
			}
			
			// A context is retired only when a newer one waits, it has no queued or pending
			// requests, nothing finished in this pass, and nothing references it. The pending
			// check is repeated under the document lock because makeAnchorStrong adds requests
			// under that lock.
			if(hasPendingContext && !hasMorePendingRequest && firstDoneRequest == null && firstContext.getRefCount() == 0){
				synchronized(this){
					if(firstContext.getFirstPendingTypesettingRequest() == null){
						// Invalidating the context makes later makeAnchorStrong calls on its
						// anchors return false. Draining stale permits and releasing the
						// typesetting thread lets that thread activate the next context at once.
						firstContext.mIsValid = false;
						mTypesettingContextList.removeFirst();
						mDoObserving.drainPermits();
						mDoTypesetting.release();
						// The observing thread exits as soon as the sentinel from close() is at
						// the front.
						if(mTypesettingContextList.getFirst().mIsAfterLast){
							break;
						}
					}
				}
			}
		}
	}
	
	
	// 获得不带后缀文件名
    public static String getFileNameNoEx(String filename) {   
        // Strips everything from the last dot: "serif.ttf" becomes "serif" and "a.b.ttf" becomes
        // "a.b"; names without a dot, empty strings and null come back unchanged.
        if ((filename != null) && (filename.length() > 0)) {   
            int dot = filename.lastIndexOf('.');   
            if ((dot >-1) && (dot < (filename.length()))) {   
                return filename.substring(0, dot);   
            }   
        }   
        return filename;   
    }
	
	// ================================================================================
	private void 
	typesettingThreadCore(){  
		// Runs on the thread started by open(), and opening comes first. The latch is released on
		// both outcomes, so waitInitDone never blocks forever, and the observing thread starts
		// only after a successful open.
		if(!doOpenDocument()){
			// On failure the document is marked closed before the latch opens, so waiters and
			// later calls see a closed document with no book; the observing thread is never
			// started.
			mIsClosed = true;
			notifyDocOpenFailed();
			mInitDone.countDown();
			mPageCache.close();
			return ;
		}
			
		notifyChapterCountChanged(mChapterCount);
		notifyDocOpened();
		mInitDone.countDown();
		mObservingThread.start();
		
		EpubTypesettingContext activeContext = null;
		// Each pass activates the front context if it changed, then either serves one pending
		// request or, when idle, pretypesets one more chapter.
		while(true){
			boolean 								needsRetypesetting = false;
			boolean 								hasPendingContext;
			synchronized(this){
				hasPendingContext = mTypesettingContextList.size() > 1;
				EpubTypesettingContext firstContext = mTypesettingContextList.getFirst();
				// The sentinel from close() ends the loop, and the book is closed after it.
				if(firstContext.mIsAfterLast){
					break;
				}
				
				// A context switch happens because the observing thread removed the old front. The
				// layout is reapplied to the engine, and all per-chapter state starts over.
				if(activeContext != firstContext){
					assert !firstContext.mIsActive;

					if(activeContext != null){
						activeContext.mIsActive = false;
					}
					EpubTypesettingContext deactiveContext = activeContext;
					
					activeContext = firstContext;
					QzEpubLib qzEpubLib = EpubEngine.get().getEpubLib();
					assert qzEpubLib != null;
					assert activeContext.getLayoutParams().mFontMap != null;

					// The default font is the layout's English font name or, when that is empty,
					// the fallback font file's name, with the extension stripped in both cases; it
					// is set twice, with the arguments 134 and 0.
					if(!TextUtils.isEmpty(activeContext.getLayoutParams().mDefaultFontName_en))
					{
						String fontName = activeContext.getLayoutParams().mDefaultFontName_en;
						fontName = getFileNameNoEx(fontName);
						Log.i("EpubDocument", "enfontName:" + fontName);
						qzEpubLib.setDefaultFont(fontName, 134);
						qzEpubLib.setDefaultFont(fontName, 0);
					}
					else
					{
						String fontName = mFallbackFontFile.getName();
						fontName = getFileNameNoEx(fontName);
						Log.i("EpubDocument", "fontName:" + fontName);
						qzEpubLib.setDefaultFont(fontName, 134);
						qzEpubLib.setDefaultFont(fontName, 0);
					}
					assert mDkeBook != null;
					mDkeBook.setBodyFontSize(activeContext.getLayoutParams().mFontSize);
					mDkeBook.setLineGap(activeContext.getLayoutParams().mLineGap);
					mDkeBook.setParaSpacing(activeContext.getLayoutParams().mParaSpacing);
					mDkeBook.setFirstLineIndent(activeContext.getLayoutParams().mFirstLineIndent);
					
					// Parsed pages from the previous layout are dropped before any chapter is
					// typeset again.
					mDkeBook.clearAllParsedPages();
					
					// Fresh per-chapter arrays are allocated, with every chapter marked
					// NOT_TYPESETTED.
					activeContext.mChapterPagePositions = new long [(int) mChapterCount][];
					activeContext.mChapterStates = new ChapterState[(int) mChapterCount];
					Arrays.fill(activeContext.mChapterStates, ChapterState.NOT_TYPESETTED);
					
					// -1 tells listeners the total is unknown until pretypesetting finishes.
					notifyPageCountChanged(-1);
					
					activeContext.mIsActive = true;
					mActiveTypesettingContext = activeContext;
					mPretypesettedChapterCount = 0;
					mTotalPara = 0;
					// Normally the saved pagination for these params is restored once the lock is
					// released; an incremental refresh below takes its place.
					needsRetypesetting = true;

					// Incremental epub: refresh the manifest and drop data of chapters whose content changed
					if(mOpenParams instanceof EpubIncParams){
						EpubIncParams incParams = (EpubIncParams) mOpenParams;
						if(incParams.mManifest.mNeedsRefresh){
							mEpubCallback.refreshManifest(incParams.mManifest);
							incParams.mManifest.mNeedsRefresh = false;
							String [] dkeManifest = incParams.mManifest.toDkeManifest();
							long [][] pagination = mEpubCallback.restorePaginationResult(this, incParams, activeContext.getLayoutParams());
							// When the callback has no saved pagination for the new params, the
							// page positions of the context just deactivated are carried over,
							// minus the changed chapters.
							if(pagination == null && deactiveContext != null){
								pagination = deactiveContext.mChapterPagePositions;
							}
							// Manifests are flat pairs, with entries n and n+1 describing chapter
							// n / 2; a chapter is cleared only when its first entry matches and
							// its second differs. With old [a, 1, b, 2] and new [a, 1, b, 3], n =
							// 2 gives chapter 1, which is cleared and has its pagination slot
							// nulled. Pairs present in only one manifest are not compared.
							for(int n = 0; n < dkeManifest.length && n + 1 < mDkeManifest.length; n += 2){
								long chapterIndex = n / 2;
								if(mDkeManifest[n].equals(dkeManifest[n]) && !mDkeManifest[n + 1].equals(dkeManifest[n + 1])){
									mDkeBook.clearChapterData(chapterIndex);
									if(pagination != null){
										pagination[(int)chapterIndex] = null;
									}
								}
							}
							mDkeManifest = dkeManifest;
							if(pagination != null){
								activeContext.mChapterPagePositions = pagination;
							}
							needsRetypesetting = false;
						}
					}
					
					// The engine is given the page size of the newly active layout.
					EpubEngine.get().setDeviceDimension(
						mActiveTypesettingContext.getLayoutParams().mPageWidth, mActiveTypesettingContext.getLayoutParams().mPageHeight
					);
				}
			}
			
			// Runs outside the document lock; it may call the callback and typeset one chapter.
			if(needsRetypesetting){
				restorePretypesetting(activeContext);
			}
			
			EpubTypesettingRequest firstPendingRequest = activeContext.getFirstPendingTypesettingRequest();
			// mIsTypesetting and the two releases bracket the work, so the observer polls during
			// it and checks once more when it ends.
			if(firstPendingRequest != null){
				mIsTypesetting = true;
				mDoObserving.release();
				doTypesetting(firstPendingRequest, activeContext);
				mIsTypesetting = false;
				mDoObserving.release();
			}
			
			if(firstPendingRequest == null){
				mDoObserving.release();
				// A chapter is pretypeset only when no newer context waits and the page cache is
				// idle. The thread sleeps only if, in addition, nothing is left to pretypeset;
				// otherwise it loops, so new requests interleave chapter by chapter.
				if(!hasPendingContext && mPageCache.isIdle() && !doPretypesetting(activeContext, true)){
					mDoTypesetting.acquireUninterruptibly();
				}
			}
		}
		
		// The book is closed only after the loop, on this thread, and listeners are notified
		// afterwards.
		doCloseDocument();
		notifyDocClosed();
	}

	// ================================================================================
	private void
	restorePretypesetting(EpubTypesettingContext activeContext){
		// Installs any pagination the callback saved for these layout params and counts it through
		// doPretypesetting without saving it back; nothing changes when there is no callback or no
		// saved result.
		if(mEpubCallback != null){
			long [][] pagination = mEpubCallback.restorePaginationResult(this, mOpenParams, activeContext.getLayoutParams());
			if(pagination != null){
				activeContext.mChapterPagePositions = pagination;
				doPretypesetting(activeContext, false);
			}
		}
	}
	
	/**
	 * Typesets at most one chapter per call and reports whether more remain. It returns true while
	 * some chapter's page count is unknown. Once all counts are known, it stores the total in the
	 * context, saves it through the callback when save is set, publishes it, and returns false.
	 */
	@SuppressWarnings("deprecation")
	private boolean 
	doPretypesetting(EpubTypesettingContext activeContext, boolean save){
		assert activeContext != null;
		assert mChapterCount >= 0;

		if(mPretypesettedChapterCount == mChapterCount){
			return false;
		}
		
		long n;
		// Scans backwards from the last chapter for an untypeset chapter that is chapter 0 or
		// follows a typeset one, that is, the start of the last gap. With states [done, no, no,
		// done, no] it picks chapter 4; on the next call it picks chapter 1.
		for(n = mChapterCount - 1; n >= 0; --n){
			if(getPageCountOfChapter(n) < 0){
				if(n == 0 || getPageCountOfChapter(n - 1) >= 0){
					typesetChapter(n, activeContext.getLayoutParams());
					break;
				}
			}
		}
	
		// Recounted over all chapters, since doTypesetting may have typeset chapters in any order.
		long pretypesettedChapterCount = 0;
		for(n = 0; n < mChapterCount; n++){
			if(getPageCountOfChapter(n) >= 0){
				++pretypesettedChapterCount;
			}
		}
		mPretypesettedChapterCount = pretypesettedChapterCount;
		
		if(mPretypesettedChapterCount == mChapterCount){
			int pageCount = 0;
			for(n = 0; n < mChapterCount; n++){
				assert getPageCountOfChapter(n) >= 0;
				pageCount += getPageCountOfChapter(n);
			}
			activeContext.setPageCount(pageCount);

			if(mEpubCallback != null && save){
				mEpubCallback.savePaginationResult(this, mOpenParams, activeContext.getLayoutParams(), activeContext.mChapterPagePositions);
			}
			notifyPageCountChanged(pageCount);
			notifyPretypesetting();
			return false;
		}
		else{
			notifyPretypesetting();
			return true;
		}
	}
	
	/**
	 * Runs on the typesetting thread for the first pending request, typesets whatever chapters its
	 * target page needs, then resolves the request through updateTypesettingResult. For a weak
	 * anchor, the reference page is found within its chapter, and chapters are typeset forward or
	 * backward until the running page count covers the offset; a strong anchor needs only its
	 * start chapter. A target past either end of the book is clamped to the first page of the
	 * first non-empty chapter, or the last page of the last one, and flagged as before-first or
	 * after-last.
	 */
	@SuppressWarnings("deprecation")
	private void 
	doTypesetting(EpubTypesettingRequest request, EpubTypesettingContext activeContext){
		assert request != null;
		assert activeContext != null;
		assert mChapterCount > 0;
		
		// locateTypesettingRequest looks portion ids up in the engine, so that chapter is typeset
		// first.
		if(request.mPageAnchor.getIsWeak() && !TextUtils.isEmpty(request.mPageAnchor.mRefPortionId)){
			typesetChapter(request.mPageAnchor.mRefChapterIndex, activeContext.getLayoutParams()); // Refresh this chapter 
		}
		
		long [] location = locateTypesettingRequest(request);
		long refChapterIndex = location[0],
			 refParaIndex = location[1],
			 refAtomIndex = location[2],
			 pageOffset = location[3];
		
		if(!request.mPageAnchor.getIsStrong()){
			typesetChapter(refChapterIndex, activeContext.getLayoutParams());
			long refPageIndex = 0;
			// Long.MAX_VALUE puts the reference one past the chapter's last page and
			// Long.MIN_VALUE one before its first, so offset -1 lands on the chapter's last page
			// and offset +1 on its page 0.
			if(refParaIndex == Long.MAX_VALUE){
				refPageIndex = getPageCountOfChapter(refChapterIndex);
			}
			else if(refParaIndex == Long.MIN_VALUE){
				refPageIndex = -1;
			}
			else if(refParaIndex != 0 || refAtomIndex != 0){
				while(true){
					QzePage qzePage = mDkeBook.getPageOfChapterEx(refChapterIndex, refPageIndex);
					assert qzePage != null;  
					if(qzePage == null || !qzePage.isEnable()){
						refPageIndex = 0;
						break;
					}
					
					QzFlowPosition dkPos0 = new QzFlowPosition(refChapterIndex, refParaIndex, refAtomIndex);
					
					QzFlowPosition dkPos1 = new QzFlowPosition();
					QzFlowPosition dkPos2 = new QzFlowPosition();
					qzePage.getBeginPosition(dkPos1);
					qzePage.getEndPosition(dkPos2);
					assert dkPos1.mChapterIndex == dkPos2.mChapterIndex;
					assert dkPos1.mChapterIndex == refChapterIndex;
					if(EpubEngineHelper.isPos0BetweenPos1Pos2(dkPos0, dkPos1, dkPos2)){
						break;
					}
					
					++refPageIndex;
				}
			}
			long totalPageOffset = refPageIndex + pageOffset;
			
			// Forward: chapters from the reference onward are summed until the target falls inside
			// one, which is then typeset. With reference page 3 of a 4-page chapter and offset 1,
			// the target is 4, which is not below 4, so the next chapter is typeset and holds the
			// target at its page 0.
			if(totalPageOffset >= 0){
				long totalPageCount = 0;
				for(long n = refChapterIndex; n < mChapterCount; ++n){
					long nPageCount = getPageCountOfChapter(n);
					if(nPageCount < 0){
						typesetChapter(n, activeContext.getLayoutParams());
						nPageCount = getPageCountOfChapter(n);
					}
					totalPageCount += nPageCount;
					if(totalPageOffset < totalPageCount){
						typesetChapter(n, activeContext.getLayoutParams());
						break;
					}
				}
			}
			else{
				long totalPageCount = 0;
				for(long n = refChapterIndex - 1; n >= 0; --n){
					long nPageCount = getPageCountOfChapter(n);
					if(nPageCount < 0){
						typesetChapter(n, activeContext.getLayoutParams());
						nPageCount = getPageCountOfChapter(n);
					}
					totalPageCount += nPageCount;
					if(Math.abs(totalPageOffset) <= totalPageCount){
						typesetChapter(n, activeContext.getLayoutParams());
						break;
					}
				}
			}
		}
		else{
			EpubCharAnchor startAnchor = request.mPageAnchor.getStartAnchor();
			typesetChapter(startAnchor.getChapterIndex(), activeContext.getLayoutParams());
		}
		
		// Resolved when the target lies in pages typeset by now; otherwise it fell off an end of
		// the book.
		if(updateTypesettingResult(request)){
			return ;
		}
		
		// Non-positive offsets clamp to the start of the book. The exception is offset 0 from a
		// Long.MAX_VALUE reference, which, like positive offsets, clamps to the end.
		if(pageOffset <= 0 && (pageOffset != 0 || refParaIndex != Long.MAX_VALUE)){
			for(long n = 0; n < mChapterCount; ++n){
				typesetChapter(n, activeContext.getLayoutParams());
				if(getPageCountOfChapter(n) > 0){
					request.mResult.mIsBeforeFirstPage = true;
					request.mResult.mChapterIndex = n;
					request.mResult.mChapterPageIndex = 0;
					request.mResult.done();
					return ;
				}
			}
		}
		else{
			for(long n = mChapterCount - 1; n >= 0; --n){
				typesetChapter(n, activeContext.getLayoutParams());
				long chapterPageCount = getPageCountOfChapter(n);
				if(chapterPageCount > 0){
					request.mResult.mIsAfterLastPage = true;
					request.mResult.mChapterIndex = n;
					request.mResult.mChapterPageIndex = chapterPageCount - 1;
					request.mResult.done();
					return ;
				}
			}
		}
		assert false;
	}	
	
	/**
	 * Tries to resolve a request from pages already typeset in the active context, without
	 * typesetting anything. On success it fills the result's chapter and page index, marks it done
	 * and returns true. Both the typesetting thread, after doTypesetting, and the observing
	 * thread, for waiting requests, call it, so it returns false whenever the needed chapter or
	 * page is not ready yet.
	 */
	private boolean 
	updateTypesettingResult(EpubTypesettingRequest request){
		// A portion id needs its chapter at least partly typeset before the engine can resolve it.
		if(!TextUtils.isEmpty(request.mPageAnchor.mRefPortionId)){
			if((int) request.mPageAnchor.mRefChapterIndex < 0){
				return false;	
			}
			if(mActiveTypesettingContext.mChapterStates[(int) request.mPageAnchor.mRefChapterIndex] == ChapterState.NOT_TYPESETTED){
				return false;
			}
			if(getTypesettedPageCountOfChapter(request.mPageAnchor.mRefChapterIndex) < 1){
				return false;
			}
		}
		
		long [] location = locateTypesettingRequest(request);
		long refChapterIndex = location[0],
			 refParaIndex = location[1],
			 refAtomIndex = location[2],
			 pageOffset = location[3];
		
		// A strong anchor already has positions, so the page containing its start is searched from
		// page 0 of its chapter; running out of pages means it is not ready. Empty strong anchors
		// are never resolved here.
		if(request.mPageAnchor.getIsStrong()){
			EpubCharAnchor startAnchor = request.mPageAnchor.getStartAnchor();
			if(!request.mPageAnchor.isEmpty()){
				for(long chapterPageIndex = 0; true; ++chapterPageIndex){
					QzePage qzePage = mDkeBook.getPageOfChapterEx(startAnchor.getChapterIndex(), chapterPageIndex);
					if(qzePage == null){
						return false;	
					}
					
					QzFlowPosition dkPos0 = new QzFlowPosition(startAnchor.getDkFlowPosition(mDkeBook));
					QzFlowPosition dkPos1 = new QzFlowPosition();
					QzFlowPosition dkPos2 = new QzFlowPosition();
					qzePage.getBeginPosition(dkPos1);
					qzePage.getEndPosition(dkPos2);
					assert dkPos1.mChapterIndex == dkPos2.mChapterIndex;
					assert dkPos1.mChapterIndex == startAnchor.getChapterIndex();
					if(EpubEngineHelper.isPos0BetweenPos1Pos2(dkPos0, dkPos1, dkPos2)){
						request.mResult.mChapterIndex = startAnchor.getChapterIndex();
						request.mResult.mChapterPageIndex = chapterPageIndex;
						request.mResult.done();
						return true;
					}
				}
			}
			return false;
		}
		
		assert request.mPageAnchor.getTypesettingContext().mIsActive;
		if(refChapterIndex < 0 || refChapterIndex >= mChapterCount){
			return false;
		}
		
		long refPageIndex = 0;
		// Uses the same reference rules as doTypesetting, except that a missing or disabled page
		// means not ready instead of page 0.
		if(refParaIndex == Long.MAX_VALUE){
			if(getPageCountOfChapter(refChapterIndex) < 0){
				return false;
			}
			refPageIndex = getPageCountOfChapter(refChapterIndex);
		}
		else if(refParaIndex == Long.MIN_VALUE){
			refPageIndex = -1;
		}
		else if(refParaIndex != 0 || refAtomIndex != 0){
			while(true){
				QzePage dkPage = mDkeBook.getPageOfChapterEx(refChapterIndex, refPageIndex);
				if(dkPage == null || !dkPage.isEnable()){
					return false;
				}
				
				QzFlowPosition dkPos0 = new QzFlowPosition(refChapterIndex, refParaIndex, refAtomIndex);
				QzFlowPosition dkPos1 = new QzFlowPosition();
				QzFlowPosition dkPos2 = new QzFlowPosition();
				dkPage.getBeginPosition(dkPos1);
				dkPage.getEndPosition(dkPos2);
				assert dkPos1.mChapterIndex == dkPos2.mChapterIndex;
				assert dkPos1.mChapterIndex == refChapterIndex;
				if(EpubEngineHelper.isPos0BetweenPos1Pos2(dkPos0, dkPos1, dkPos2)){
					break;
				}
				
				++refPageIndex;
			}
		}
		long totalPageOffset = refPageIndex + pageOffset;
		
		if(totalPageOffset >= 0){
			long totalPageCount = 0;
			for(long n = refChapterIndex; n < mChapterCount; ++n){
				long nPageCount = getPageCountOfChapter(n);
				// A chapter still being typeset can resolve a target within the pages it has
				// produced so far; a target beyond them waits.
				if(nPageCount < 0){
					long typesettedPageCount = getTypesettedPageCountOfChapter(n);
					if(totalPageOffset < totalPageCount + typesettedPageCount){
						request.mResult.mChapterIndex = n;
						request.mResult.mChapterPageIndex = totalPageOffset - totalPageCount;
						request.mResult.done();
						return true;
					}
					return false;
				}
				// With target 4 and chapters of 4 and then 6 pages, chapter 0 is passed with the
				// total at 4, and chapter 1 gives page 4 - 4 = 0, provided it has at least one
				// typeset page.
				if(totalPageOffset < totalPageCount + nPageCount){
					long typesettedPageCount = getTypesettedPageCountOfChapter(n);
					if(totalPageOffset < totalPageCount + typesettedPageCount){
						request.mResult.mChapterIndex = n;
						request.mResult.mChapterPageIndex = totalPageOffset - totalPageCount;
						request.mResult.done();
						return true;
					}
					return false;
				}
				totalPageCount += nPageCount;
			}
		}
		else{
			long totalPageCount = 0;
			for(long n = refChapterIndex - 1; n >= 0; --n){
				long nPageCount = getPageCountOfChapter(n);
				if(nPageCount < 0){
					return false;
				}
				
				// Counting back from the reference chapter's start, target -1 with a previous
				// chapter of 10 pages gives page 0 + 10 - 1 = 9, its last page. An unknown count
				// on the way stops the search.
				if(Math.abs(totalPageOffset) <= totalPageCount + nPageCount){
					long typesettedPageCount = getTypesettedPageCountOfChapter(n);
					if(totalPageCount + nPageCount + totalPageOffset < typesettedPageCount){
						request.mResult.mChapterIndex = n;
						request.mResult.mChapterPageIndex = totalPageCount + nPageCount + totalPageOffset;
						request.mResult.done();
						return true;
					}
					return false;
				}
				totalPageCount += nPageCount;
			}
		}
		
		return false;
	}
	

	
	
	/**
	 * Lays out one chapter with the engine in chapter page-table mode and records each page's
	 * start position in the active context. Out-of-range and already typeset chapters are left
	 * alone, and nothing is parsed when the page box is empty. The state is TYPESETTING during
	 * parsing, so getTypesettedPageCountOfChapter reads the engine's running count and the
	 * observing thread can answer requests for pages that already exist.
	 */
	private void
	typesetChapter(long chapterIndex, EpubLayoutParams layoutParams){
		if(chapterIndex < 0 || chapterIndex >= mChapterCount || 
			mActiveTypesettingContext.mChapterStates[(int)chapterIndex] == ChapterState.TYPESETTED ||
			chapterIndex > mActiveTypesettingContext.mChapterPagePositions.length  -1 ){
			return ;
		}
		
		mActiveTypesettingContext.mChapterStates[(int)chapterIndex] = ChapterState.TYPESETTING;
		Rect pagePadding = layoutParams.getPagePadding();
		QzeParserOption parserOption = new QzeParserOption();
		parserOption.mPageBox = new QzBox();
		parserOption.mPageBox.mX0 = 0;
		parserOption.mPageBox.mY0 = 0;
		parserOption.mPageBox.mX1 = layoutParams.mPageWidth;
		parserOption.mPageBox.mY1 = layoutParams.mPageHeight;
		// The padding box is the page box shrunk by the layout's padding on each side: a 600 by
		// 800 page with 20 on every side gives 20, 20, 580, 780.
		parserOption.mPaddingBox = new QzBox();
		parserOption.mPaddingBox.mX0 = pagePadding.left;
		parserOption.mPaddingBox.mY0 = pagePadding.top;
		parserOption.mPaddingBox.mX1 = layoutParams.mPageWidth - pagePadding.right;
		parserOption.mPaddingBox.mY1 = layoutParams.mPageHeight - pagePadding.bottom;
		parserOption.mPageTableMode = QzeBook.DKE_PARSER_PAGETABLE_CHAPTER;
		parserOption.mChapterIndex = chapterIndex;
		// Chapters without an entry in the stuffings map get 0.
		parserOption.mStuffings = layoutParams.mChapterStuffingsMap.containsKey(Long.valueOf(chapterIndex)) ? layoutParams.mChapterStuffingsMap.get(Long.valueOf(chapterIndex)): 0;
		if(parserOption.mPageBox.toRect().isEmpty()){
			return ;
		}
		
		mDkeBook.parseContent(parserOption);
		int pageCount = (int) mDkeBook.getPageCountOfChapter(chapterIndex);
		if(pageCount >= 0){
			long [] pagePositions = new long [pageCount];
			for(int n = 0; n < pagePositions.length; ++n){
				QzFlowPosition dkFlowPos0 = new QzFlowPosition(), dkFlowPos1 = new QzFlowPosition();
				EpubEngineHelper.getDkePageRange(mDkeBook, chapterIndex, n, dkFlowPos0, dkFlowPos1);
				// Each page start is packed as paragraph << 32 | atom; paragraph 3, atom 5 gives
				// 12884901893.
				pagePositions[n] = (dkFlowPos0.mParaIndex << 32) | (dkFlowPos0.mAtomIndex);
				// The last page's end paragraph index plus one is added to the running paragraph
				// total.
				if(n == pagePositions.length - 1){
					mTotalPara+=(dkFlowPos1.mParaIndex+1);
				}
				
			}
			
			mActiveTypesettingContext.mChapterPagePositions[(int)chapterIndex] = pagePositions;
			mActiveTypesettingContext.mChapterStates[(int)chapterIndex] = ChapterState.TYPESETTED;
			
			// Listeners receive the chapter's new page count on the main thread.
			notifyChapterPageCountChanged(chapterIndex, mActiveTypesettingContext.mChapterPagePositions[(int)chapterIndex].length);
		}
	}
	
	
	/**
	 * Turns a request's anchor into the reference it is counted from, returned as {chapter,
	 * paragraph, atom, page offset}. A strong reference anchor takes precedence, then a portion
	 * id, then the stored reference position. The chapter is then clamped into the book, and a
	 * position at or past the end of a typeset chapter's last page is moved to that page's start.
	 */
	private long []
	locateTypesettingRequest(EpubTypesettingRequest request){
		long refChapterIndex = request.mPageAnchor.mRefChapterIndex;
		long refParaIndex = request.mPageAnchor.mRefParaIndex; 
		long refAtomIndex = request.mPageAnchor.mRefAtomIndex;
		long pageOffset = request.mPageAnchor.mPageOffset;
		
		if(request.mPageAnchor.mRefAnchor != null && request.mPageAnchor.mRefAnchor.getIsStrong()){
			EpubCharAnchor refCharAnchor = request.mPageAnchor.mRefAnchor.getStartAnchor();
			refChapterIndex = refCharAnchor.getChapterIndex();
			refParaIndex = refCharAnchor.getParaIndex();
			refAtomIndex = refCharAnchor.getAtomIndex();
			// The reference's own offset is subtracted, leaving an offset counted from the
			// reference's resolved page.
			pageOffset -= request.mPageAnchor.mRefAnchor.mPageOffset;
		}
		else if(!TextUtils.isEmpty(request.mPageAnchor.mRefPortionId)){
			assert mActiveTypesettingContext.mChapterStates[(int)refChapterIndex] == ChapterState.TYPESETTED || getTypesettedPageCountOfChapter(refChapterIndex) > 0;
			QzFlowPosition dkPos = mDkeBook.getFlowPosition(refChapterIndex, request.mPageAnchor.mRefPortionId);
			refParaIndex = dkPos.mParaIndex;
			refAtomIndex = dkPos.mAtomIndex;
		}
		else{
			assert request.mPageAnchor.mRefAnchor == null || request.mPageAnchor.mRefAnchor.getTypesettingContext() == request.mPageAnchor.getTypesettingContext(); 
		}
		
		// A negative chapter becomes the start of the book, and a chapter at or beyond the count
		// becomes the end of the last chapter (paragraph Long.MAX_VALUE).
		if(refChapterIndex < 0){
			assert false;
			refChapterIndex = 0;
			refParaIndex = Long.MIN_VALUE;
			refAtomIndex = 0;
		}
		else if(refChapterIndex >= mChapterCount){
			refChapterIndex = getChapterCount() - 1;
			refParaIndex = Long.MAX_VALUE;
			refAtomIndex = 0;
		}
		else if(refChapterIndex != mChapterCount - 1 || refParaIndex != Long.MAX_VALUE){
			if(mActiveTypesettingContext.mChapterStates[(int)refChapterIndex] == ChapterState.TYPESETTED){
				if(mDkeBook.getPageCountOfChapter(refChapterIndex) > 0){
					QzFlowPosition dkFlowPos0 = new QzFlowPosition(), dkFlowPos1 = new QzFlowPosition();
					EpubEngineHelper.getDkePageRange(mDkeBook, refChapterIndex, mDkeBook.getPageCountOfChapter(refChapterIndex) - 1, dkFlowPos0, dkFlowPos1);
					if(refParaIndex > dkFlowPos1.mParaIndex || refParaIndex == dkFlowPos1.mParaIndex && refAtomIndex >= dkFlowPos1.mAtomIndex){
						refParaIndex = dkFlowPos0.mParaIndex;
						refAtomIndex = dkFlowPos0.mAtomIndex;
					}
				}
			}
		}
		
		return new long [] { refChapterIndex, refParaIndex, refAtomIndex, pageOffset };
	}
	
	
	/**
	 * Pages usable now: none before typesetting, the engine's running count while the chapter is
	 * being parsed, and the recorded page count afterwards.
	 */
	private long
	getTypesettedPageCountOfChapter(long chapterIndex){
		EpubTypesettingContext.ChapterState chapterState = mActiveTypesettingContext.mChapterStates[(int)chapterIndex];
		return chapterState == ChapterState.NOT_TYPESETTED? 0:
			   chapterState == ChapterState.TYPESETTING? mDkeBook.getPageCountOfChapter(chapterIndex):
			   mActiveTypesettingContext.mChapterPagePositions[(int)chapterIndex].length;
	}
	
	private long
	getPageCountOfChapter(long chapterIndex){
		// Comes from the active context, not the newest one; callers treat a negative value as not
		// yet known.
		return mActiveTypesettingContext.getChapterPageCount(chapterIndex);
	}
	
	private EpubTypesettingContext
	getLastTypesettingContext(){
		// Taken under the document lock because the worker threads append and remove contexts.
		synchronized(this){
			EpubTypesettingContext lastContext = mTypesettingContextList.getLast();
			assert lastContext != null; 
			return lastContext;
		}
	}
	
	/**
	 * Blocks the caller until the typesetting thread finishes opening, then reports whether a book
	 * is available. It returns at once when the book is already open, or when the document is
	 * closed and has no book, so calls on the access thread stall only while opening is in
	 * progress.
	 */
	private boolean 
	waitInitDone(){
		if(mDkeBook != null){
			return true;
		}
		if(mIsClosed){
			return false;
		}
		try{
			mInitDone.await();
		}
		catch(Exception ex){
			assert false;
		}
		return mDkeBook != null ? true: false;
	}
	
	// ================================================================================
	private boolean
	doOpenDocument(){
		// Runs on the typesetting thread. A book with no chapters is closed and treated as a
		// failed open, so a successful open always has at least one chapter.
		EpubOpenResult openResult = EpubEngineHelper.openEpub(mEpubUri, mOpenParams);
		if(openResult.mDkeBook == null){
			return false;
		}
		
		mDkeManifest = openResult.mDkeManifest;
		openResult.mDkeBook.prepareParseContent2(0);

		if(openResult.mDkeBook.getChapterCount() <= 0){
			openResult.mDkeBook.close();
			return false;
		}
		mDkeBook = openResult.mDkeBook;

		//关闭页面后台渲染背景
		mDkeBook.setDrawBackgroundStatus(false);
	
		mChapterCount = mDkeBook.getChapterCount();
		mChapterAudioTexts = new AudioText[(int)mChapterCount][];
		
		// The byte length is the sum of per-chapter engine counts, each clamped at 0.
		for(int n = 0; n < mChapterCount; ++n){
			mEpubByteLength += Math.max(0, mDkeBook.getPageCountOfChapter(n));
		}
		
		// Incremental books take their table of contents from the manifest's chapter items, one
		// flat entry per chapter; other books use the book's own table.
		if(mOpenParams instanceof EpubIncParams){
			EpubIncParams incParams = (EpubIncParams) mOpenParams;
			EpubChapterItem [] chapterItems = incParams.mManifest.getChapters();
			EpubContentEntryData [] tableData = new EpubContentEntryData [chapterItems.length];
			for(int n = 0; n < tableData.length; ++n){
				tableData[n] = new EpubContentEntryData();
				tableData[n].mChapterIndex = n;
				tableData[n].mTitle = chapterItems[n].getItemName();
			}
			

			mContentTable.init(tableData);
		}
		else{
			mContentTable.init(mDkeBook);
		}
		return true;
	}
	
	/**
	 * Runs at the end of the typesetting thread. Pending find-text jobs, which read the book, are
	 * allowed to finish, with the wait repeated in 60-second rounds until the executor terminates;
	 * only then are the page cache and the book closed.
	 */
	private void doCloseDocument(){
		assert mDkeBook != null;
		mAsyncOperationExecutor.shutdown();
		try {
			while(!mAsyncOperationExecutor.awaitTermination(60, TimeUnit.SECONDS));
		}
		catch (Exception ex) {
			assert false;
		}
		mPageCache.close();
		mDkeBook.close();
	}


	/**
	 * Returns a strong single anchor's page index within its chapter. The cached value is used
	 * when it was computed on the newest context; otherwise a request is queued on the newest
	 * context, and the caller blocks until the observing thread reports it done.
	 */
	private long
	calcChapterPageIndex(EpubSinglePageAnchor singleAnchor){
		if(singleAnchor.getIsStrong() && singleAnchor.getStartAnchor().mCachedChapterPageIndexContext == getLastTypesettingContext()){
			return singleAnchor.getStartAnchor().mCachedChapterPageIndex;
		}
		
		final CountDownLatch signal = new CountDownLatch(1);
		EpubTypesettingContext lastContext = getLastTypesettingContext();
		EpubSingleTypesettingResult result = lastContext.addTypesettingRequest(singleAnchor, new EpubSingleTypesettingListener (){
			@Override public void
			onTypesettingDone(EpubSingleTypesettingResult result) {
				signal.countDown();
			}
			
			@Override public void
			onTypesettingDiscarded(EpubSingleTypesettingResult result) {
				
			}
		});
		
		try{
			signal.await();
			return result.mChapterPageIndex;
		}
		catch(Exception ex){
			assert false;
			return -1;
		}
	}

	private void 
	notifyDocOpened(){
		// Listener callbacks are posted to the main thread, so they run after the typesetting
		// thread has moved on.
		MainThread.runLater(new Runnable() {
			@Override public void 
			run(){
				for(Iterator<DocumentListener> i = mDocListenerList.iterator(); i.hasNext(); ){
					DocumentListener listener = i.next();
					assert listener != null;
					listener.onDocOpened(EpubDocument.this);
				}
			}
		});
	}
	

	private void 
	notifyDocClosed(){
		MainThread.runLater(new Runnable() {
			@Override public void 
			run(){
				for(Iterator<DocumentListener> i = mDocListenerList.iterator(); i.hasNext(); ){
					DocumentListener listener = i.next();
					assert listener != null;
					listener.onDocClosed(EpubDocument.this);
				}
			}
		});
	}
	
	private void 
	notifyDocOpenFailed(){
		MainThread.runLater(new Runnable() {
			@Override public void 
			run(){
				for(Iterator<DocumentListener> i = mDocListenerList.iterator(); i.hasNext(); ){
					DocumentListener listener = i.next();
					assert listener != null;
					listener.onDocOpenFailed(EpubDocument.this);
				}
			}
		});
	}
	
	
	private void
	notifyChapterCountChanged(final long chapterCount){
		// Like the other chapter and page notifications, this checks mIsClosed when it runs on the
		// main thread, not when it is posted, and it reaches only EpubDocumentListener instances.
		MainThread.runLater(new Runnable() {
			@Override public void
			run() {
				if(!mIsClosed){
					for(Iterator<DocumentListener> i = mDocListenerList.iterator(); i.hasNext(); ){
						DocumentListener listener = i.next();
						if(listener instanceof EpubDocumentListener){
							EpubDocumentListener epubListener = (EpubDocumentListener) listener;
							assert epubListener != null; 
							epubListener.onChapterCountChanged(EpubDocument.this, chapterCount);
						}
					}
				}
			}
		});
	}
	
	private void
	notifyChapterPageCountChanged(final long chapterIndex, final long chapterPageCount){
		MainThread.runLater(new Runnable() {
			@Override public void
			run() {
				if(!mIsClosed){
					for(Iterator<DocumentListener> i = mDocListenerList.iterator(); i.hasNext(); ){
						DocumentListener listener = i.next();
						if(listener instanceof EpubDocumentListener){
							EpubDocumentListener epubListener = (EpubDocumentListener) listener;
							assert epubListener != null; 
							epubListener.onChapterPageCountChanged(EpubDocument.this, chapterIndex, chapterPageCount);
						}
					}
				}
			}
		});
	}
		
	private void
	notifyPretypesetting(){
		MainThread.runLater(new Runnable() {
			@Override public void
			run() {
				if(!mIsClosed){
					for(Iterator<DocumentListener> i = mDocListenerList.iterator(); i.hasNext(); ){
						DocumentListener listener = i.next();
						// Progress is read when the posted task runs, so it can be ahead of the
						// state that triggered the notice.
						listener.onPaginating(EpubDocument.this, getPretypesettingProgress());
					}
				}
			}
		});
	}
	
	private void 
	notifyPageCountChanged(final long pageCount){
		MainThread.runLater(new Runnable() {
			@Override public void 
			run(){
				if(!mIsClosed)
					for(Iterator<DocumentListener> i = mDocListenerList.iterator(); i.hasNext(); ){
						DocumentListener listener = i.next();
						listener.onPageCountChanged(EpubDocument.this, pageCount);
					}
			}
		});
	}
	
	private void
	notifyFindTextCompleted(final FindTextResult findResult){
		MainThread.runLater(new Runnable() {
			@Override public void
			run() {
				if(!mIsClosed)
				for(Iterator<DocumentListener> i = mDocListenerList.iterator(); i.hasNext(); ){
					DocumentListener listener = i.next();
					assert listener != null;
					listener.onFindTextCompleted(EpubDocument.this, findResult);
				}
			}
		});
	}
	
	
	private void 
	notifyPageTypesetted (final PageDrawable pageDrawable){
		MainThread.runLater(new Runnable() {
			@Override public void 
			run() {
				if(!mIsClosed)
				for(Iterator<PageListener> i = mPageListenerList.iterator(); i.hasNext(); ){
					PageListener listener = i.next();
					assert listener != null;
					listener.onPageTypesetted(EpubDocument.this, pageDrawable);
				}
			}
		});
	}
	
	
	private void 
	notifyPageRenderFailed (final PageDrawable pageDrawable){
		MainThread.runLater(new Runnable() {
			@Override public void 
			run() {
				if(!mIsClosed)
				for(Iterator<PageListener> i = mPageListenerList.iterator(); i.hasNext(); ){
					PageListener listener = i.next();
					assert listener != null;
					listener.onPageRenderFailed(EpubDocument.this, pageDrawable);
				}
			}
		});
	}
	
	
	private void 
	notifyPageRenderOk (final PageDrawable pageDrawable){
		MainThread.runLater(new Runnable() {
			@Override public void 
			run() {
				if(!mIsClosed)
				for(Iterator<PageListener> i = mPageListenerList.iterator(); i.hasNext(); ){
					PageListener listener = i.next();
					assert listener != null;
					listener.onPageRenderOk(EpubDocument.this, pageDrawable);
				}
			}
		});
	}

	// ================================================================================
	private class EpubAudioText extends AudioText{
		/**
		 * Wraps one engine audio-text entry. Its start and end positions are turned into a text
		 * anchor once, in the constructor, while timings and the audio URL are read straight from
		 * the entry.
		 */
		private final QzeAudioText mDkeAudioText;
		private final EpubTextAnchor mTextAnchor;
		
		public 
		EpubAudioText(QzeAudioText qzeAudioText){
			mDkeAudioText = qzeAudioText;
			EpubCharAnchor startAnchor = EpubEngineHelper.getCharAnchor(mDkeAudioText.mStartPos.mChapterIndex, mDkeAudioText.mStartPos.mParaIndex, mDkeAudioText.mStartPos.mAtomIndex);
			EpubCharAnchor endAnchor = EpubEngineHelper.getCharAnchor(mDkeAudioText.mEndPos.mChapterIndex, mDkeAudioText.mEndPos.mParaIndex, mDkeAudioText.mEndPos.mAtomIndex);
			mTextAnchor = EpubEngineHelper.getTextAnchor(startAnchor, endAnchor);
		}
		
		@Override public TextAnchor 
		getTextAnchor (){
			return mTextAnchor;
		} 
		
		@Override public float 
		getStartTime (){
			return mDkeAudioText.mStartTime;
		} 
		
		@Override public float 
		getEndTime (){
			return mDkeAudioText.mEndTime;
		} 
		
		@Override public String 
		getAudioUri (){
			return mDkeAudioText.mAudioUrl;
		} 
		
		@Override public EmbeddedStream 
		getAudioStream (){
			return null;
		} 
	}
	
	// ================================================================================
	private class EpubComicThread extends ComicThread {
		/**
		 * Stays empty, so once the book is open getFrameCount is 0 and getFrame returns null for
		 * every index.
		 */
		private EpubComicFrame [] mComicFrames = new EpubComicFrame [0]; 
		
		@Override public int 
		getFrameCount (){
			assert checkAccess();
			return !waitInitDone()? 0: getFrames().length;
		}
		
		@Override public EpubComicFrame 
		getFrame (int index){
			assert checkAccess();
			return !waitInitDone() || index < 0 || index >= getFrameCount()? null: getFrames()[index];
		}
		
		@Override public int 
		findFirstFrame (PointAnchor fromAnchor){
			assert checkAccess();
			if(waitInitDone()){
				EpubCharAnchor anchor = (EpubCharAnchor) fromAnchor;
			}
			return -1;
		}
		
		private EpubComicFrame [] 
		getFrames(){
			return mComicFrames;
		}
	}
	
	// ================================================================================
	private class EpubContentTable extends ContentTable{
		/**
		 * Changed only through setTitle; both init overloads build the top-level entries.
		 */
		private String                      mTitle            = ""; 
		private EpubContentEntry []         mTopLevelEntries  = new EpubContentEntry [0];
		
		protected void
		init (EpubContentEntryData [] tableData){
			assert tableData != null;
			
			// nextIndex gives each top-level entry its position in a depth-first numbering of all
			// entries: an entry at index 0 with 2 descendants puts the next top-level entry at 3.
			mTopLevelEntries = new EpubContentEntry [tableData.length];
			int nextIndex = 0;
			for(int n = 0; n < tableData.length; ++n){
				mTopLevelEntries[n] = new EpubContentEntry(EpubDocument.this, n, nextIndex, tableData[n]);
				nextIndex += mTopLevelEntries[n].getDescendantCount() + 1;
			}
		}
		
		protected void
		init (QzeBook dkeBookWrapper){
			assert dkeBookWrapper != null;
			
			EpubContentEntry [] topLevelEntries;
			long dkeTocHandle = dkeBookWrapper.getTocRoot();
			// A zero handle means the book has no table of contents, which gives an empty table.
			if(dkeTocHandle == 0){
				topLevelEntries = new EpubContentEntry[0];
			}
			else{
				QzeTocPointWrapper dkeToc = new QzeTocPointWrapper(dkeTocHandle);
				topLevelEntries = new EpubContentEntry[(int) dkeToc.GetChildCount()];
				int nextIndex = 0;
				for(int n = 0; n < topLevelEntries.length; ++n){
					QzeTocPointWrapper dkeTocPoint = new QzeTocPointWrapper(dkeToc.GetChildByIndex(n));
					topLevelEntries[n] = new EpubContentEntry(EpubDocument.this, n, nextIndex, dkeTocPoint);
					nextIndex += topLevelEntries[n].getDescendantCount() + 1;
				}
			}
			mTopLevelEntries = topLevelEntries;
		}
		
		@Override public String 
		getTitle (){
			return mTitle;
		}
		
		@Override public void 
		setTitle (String title){
			mTitle = title;
		}
		
		@Override public ContentEntry []
		getTopLevelEntries (){
			return mTopLevelEntries;
		}
		
		@Override public void 
		removeEntry(ContentEntry entry){
		}
		
		/**
		 * Blocks until the anchor is strong, then searches the entries for the one covering its
		 * start. When none matches, the first top-level entry is returned; null comes back only
		 * when the table is empty or the anchor is neither a char nor a page anchor.
		 */
		@Override public EpubContentEntry
		findEntry (Anchor anchor){
			EpubContentEntry entry = null;
			makeAnchorStrong(anchor);
			anchor.waitForStrong();
			EpubCharAnchor epubAnchor = null;
			if(anchor instanceof EpubCharAnchor){
				epubAnchor = (EpubCharAnchor) anchor;
			}
			else if(anchor instanceof EpubPageAnchor){
				epubAnchor = (EpubCharAnchor) ((EpubPageAnchor) anchor).getStartAnchor();
			}
			
			if(epubAnchor != null){
				if(mTopLevelEntries.length < 1){
					return null;
				}
				entry = (EpubContentEntry) doFindEntry(mTopLevelEntries, epubAnchor);
				if(entry == null){
					entry = mTopLevelEntries[0];
				}
			}
			return entry;
		}
		
		@Override protected boolean 
		isEntryAfter (ContentEntry entry, CharAnchor charAnchor){
			EpubContentEntry epubEntry = (EpubContentEntry) entry;
			EpubCharAnchor epubAnchor = (EpubCharAnchor) charAnchor;
			// Entries without a portion id compare content anchors directly; other entries compare
			// chapter indexes first and fall back to the content anchor only within the same
			// chapter.
			return TextUtils.isEmpty(epubEntry.getPortionId())? entry.getContentAnchor().isAfter(charAnchor): 
				epubEntry.getChapterIndex() < epubAnchor.getChapterIndex()? false: 
				epubEntry.getChapterIndex() > epubAnchor.getChapterIndex()? true: 
					entry.getContentAnchor().isAfter(charAnchor);
		}
	}
	

	// ================================================================================
	private class
	EpubTypesettingContextImpl extends EpubTypesettingContext{
		public EpubTypesettingContextImpl(EpubLayoutParams layoutParams, Semaphore doTypesetting) {
			super(layoutParams, doTypesetting);
		}

		/**
		 * Blocks until opening ends, so contexts never read the field before it is set; the result
		 * is null when the open failed.
		 */
		@Override public QzeBook
		getDkeBook() {
			EpubDocument.this.waitInitDone();
			return mDkeBook;
		}
	}

	@SuppressWarnings("deprecation")
	public void freeBookFileStream(long handle){
		mDkeBook.freeBookFileStream(handle);
		Log.e("EpubDocument", "freeBookFileStream: handle = " + handle);
    }


	@Override
	public void setStopParsingFlag() {
		assert checkAccess();
		if(waitInitDone()) {
			// Forwarded only once the book is open; before that, the call blocks until opening
			// ends.
			mDkeBook.setStopParsingFlag();
		}
	}

	@Override
	public void setPageRect(int wid, int height)
	{
		mDkeBook.setPageRect(wid, height);
	}
}
//====================================================================================================================
