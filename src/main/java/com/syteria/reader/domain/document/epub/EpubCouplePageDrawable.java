/*
 * Shows two single EPUB pages side by side as one drawable by splitting its bounds into a left
 * half and a right half. The constructor queues a typesetting request for the couple anchor. When
 * assembly finishes, two EpubSinglePageDrawable children are built for the first and second page
 * anchors, and they are wired to a relaying listener and to this drawable's invalidation. Almost
 * every query first waits for or checks readiness. It then either sums the children's counts or
 * routes by index or by point to one child, shifting coordinates between child space and this
 * drawable's space. Item indexes run through the first page's items and then continue with the
 * second page's.
 */
package com.syteria.reader.domain.document.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;

import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.QzParaInfo;
import com.syteria.kernel.QzStream;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.kernel.epublib.QzeExternLinkInfo;
import com.syteria.kernel.epublib.QzeFootnoteInfo;
import com.syteria.reader.domain.document.ContentTable;
import com.syteria.reader.domain.document.DocLayoutParams;
import com.syteria.reader.domain.document.DocRenderParams;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.Footnote;
import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.domain.document.GifImage;
import com.syteria.reader.domain.document.Hyperlink;
import com.syteria.reader.domain.document.Illustration;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.PageCache;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.PageListener;
import com.syteria.reader.domain.document.ParaAudio;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.Poster;
import com.syteria.reader.domain.document.PreformattedText;
import com.syteria.reader.domain.document.QzMusic;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.ui.general.ReaderUi;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class EpubCouplePageDrawable extends EpubPageDrawable {

	/**
	 * Handle returned by the typesetting context. Its discarded flag is what isDiscarded reports,
	 * and the posted runnable in onAssemblyDone checks it before attaching the children.
	 */
	private EpubCoupleTypesettingResult mTypesettingResult = null;

	/**
	 * Set by the delayed runnable in doDraw, so loading text appears only after a 300 ms wait.
	 * Nothing in this class clears it again.
	 */
	private boolean mShowLoading = false;

    /**
     * First and second in reading order; the left and right fields below point at the same two
     * objects. These stay null until onAssemblyDone runs, so callers must check isAssembled or
     * isReady before touching them.
     */
    private EpubSinglePageDrawable mFirstPageDrawable = null;

	private EpubSinglePageDrawable mSecondPageDrawable = null;

	/**
	 * Side-based aliases used by the two-point hitTestText. onAssemblyDone assigns the first page
	 * as left and the second as right.
	 */
	private EpubSinglePageDrawable mLeftPageDrawable = null;

	private EpubSinglePageDrawable mRightPageDrawable = null;

	/**
	 * Left and right halves of the current bounds, recomputed in onBoundsChange. Both are empty
	 * until bounds are first set.
	 */
	private Rect mLeftPageBounds = new Rect();

	private Rect mRightPageBounds = new Rect();

	/**
	 * Written on the assembly callback after both children exist. isAssembled reads it without
	 * locking, and waitForAssembled rechecks it under the monitor.
	 */
	private boolean mIsAssembled = false;

	/**
	 * A copy of the caller's anchor built against this typesetting context, so later changes to
	 * the passed-in object do not reach this page.
	 */
	private final EpubCouplePageAnchor mPageAnchor;

	private final ContentTable mContentTable;

	private final EpubRenderParams mRenderParams;

	private final EpubTypesettingContext mTypesettingContext;

	private final PageCache mPageCache;

	private final PageListener mListener;

	/**
	 * Created lazily by the first waiter and counted down by onAssemblyDone under the same
	 * monitor. A waiter that saw the flag false while holding the monitor is therefore released
	 * once assembly completes.
	 */
	private CountDownLatch mAssembled = null;

	/**
	 * Children call back here when they need repainting, and the call is forwarded to
	 * invalidateSelf so the whole spread redraws. Scheduling requests are ignored.
	 */
	private final Drawable.Callback mPageCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			invalidateSelf();
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
		}
	};

	/**
	 * Reused for the loading text; doDraw sets its colour and size on each call.
	 */
	private android.graphics.Paint mTextPaint = new android.graphics.Paint();

	/**
	 * Preconditions are a valid anchor and non-null context and render params, checked only by
	 * assertions. The constructor returns right after queuing typesetting. The children are
	 * created later in onAssemblyDone, so until then most queries report not ready.
	 */
	public EpubCouplePageDrawable(EpubTypesettingContext typesettingContext,
								  EpubCouplePageAnchor pageAnchor,
								  ContentTable contentTable,
								  EpubRenderParams renderParams,
								  PageCache pageCache,
								  PageListener listener) {
		assert typesettingContext != null && renderParams != null;
		assert pageAnchor != null && pageAnchor.getIsValid();
		assert checkAccess();

		mTypesettingContext = typesettingContext;
		mPageAnchor = new EpubCouplePageAnchor(mTypesettingContext, pageAnchor, 0L);
		mContentTable = contentTable;
		mRenderParams = renderParams;
		mPageCache = pageCache;
		mListener = listener;

		// Only the assembly callback does work. Typesetting-done and discarded callbacks are
		// empty, so per-page progress reaches mListener through the children's own listener.
		mTypesettingResult = mTypesettingContext.addTypesettingRequest(mPageAnchor, new EpubCoupleTypesettingListener() {
            @Override
            public void onTypesettingDone(final EpubCoupleTypesettingResult result) {
            }

            @Override
            public void onTypesettingDiscarded(final EpubCoupleTypesettingResult result) {
            }

            @Override
            public void onAssemblyDone(final EpubCoupleTypesettingResult result) {
				// Relays child events to mListener as if they came from this spread, passing a
				// null document. Typesetted and render-ok are forwarded on any report that arrives
				// once both per-page flags are set; pages are matched by identity against the
				// first and second fields. A render failure is forwarded only for the first
				// failure.
				PageListener pageListener = new PageListener() {
					private boolean mPageRenderFailed = false;

					private boolean mFirstPageTypesetted = false;
					private boolean mSecondPageTypesetted = false;

					private boolean mFirstPageRendered = false;
					private boolean mSecondPageRendered = false;

					@Override
					public void onPageTypesetted(Document document, PageDrawable page) {
						if (page == mFirstPageDrawable) {
							mFirstPageTypesetted = true;
						} else if (page == mSecondPageDrawable) {
							mSecondPageTypesetted = true;
						}

						if (mFirstPageTypesetted && mSecondPageTypesetted && mListener != null) {
							mListener.onPageTypesetted(null, EpubCouplePageDrawable.this);
						}
					}

					@Override
					public void onPageRenderFailed(Document document, PageDrawable page) {
						if (!mPageRenderFailed && mListener != null){
							mPageRenderFailed = true;
							mListener.onPageRenderFailed(null,EpubCouplePageDrawable.this);
						}
					}

					@Override
					public void onPageRenderOk(Document document, PageDrawable page) {
						if (page == mFirstPageDrawable) {
							mFirstPageRendered = true;
						} else if (page == mSecondPageDrawable) {
							mSecondPageRendered = true;
						}

						if (mFirstPageRendered && mSecondPageRendered && mListener != null) {
							mListener.onPageRenderOk(null,EpubCouplePageDrawable.this);
						}
					}
				};

				// Each half gets its own copy of the shared params with different status-line
				// choices. The left half shows the book name, and the right half shows the chapter
				// name and position. Hidden status is not collapsed on either half.
				EpubRenderParams leftRenderParAms = new EpubRenderParams(mRenderParams);
				leftRenderParAms.mShowBookName = true;
				leftRenderParAms.mShowChapterName = false;
				leftRenderParAms.mShowChapterPos = false;
				leftRenderParAms.mCollapseHiddenStatus = false;

				EpubRenderParams rightRenderParAms = new EpubRenderParams(mRenderParams);
				rightRenderParAms.mShowBookName = false;
				rightRenderParAms.mShowChapterName = true;
				rightRenderParAms.mShowChapterPos = true;
				rightRenderParAms.mCollapseHiddenStatus = false;

                // The second page is constructed before the first. Both share the page cache and
                // the relaying listener. Making first equal left and second equal right puts the
                // first page in the left half, which getFirstPageBounds relies on.
                mRightPageDrawable = mSecondPageDrawable = new EpubSinglePageDrawable(mTypesettingContext,
                        mPageAnchor.getSecondPageAnchor(), mContentTable, rightRenderParAms,
						mPageCache, pageListener);
                mLeftPageDrawable = mFirstPageDrawable = new EpubSinglePageDrawable(mTypesettingContext,
                        mPageAnchor.getFirstPageAnchor(), mContentTable, leftRenderParAms,
						mPageCache, pageListener);

				// The flag is set before the latch is counted down, so a waiter released by
				// countDown reads true from waitForAssembled.
				mIsAssembled = true;
				synchronized (EpubCouplePageDrawable.this) {
					if (mAssembled != null) {
						mAssembled.countDown();
					}
				}

				// Callbacks are attached later on the drawable's own queue via post. If the spread
				// was discarded in the meantime, the children are discarded instead, because
				// discard() skips them when it runs before assembly.
				post(new Runnable(){
						public void run(){
							if(mTypesettingResult.isDiscarded()){
								mFirstPageDrawable.discard();
								mSecondPageDrawable.discard();
                            } else {
								mFirstPageDrawable.setCallback(mPageCallback);
								mSecondPageDrawable.setCallback(mPageCallback);
								invalidateSelf();
							}
						}
					});
			}
        });
	}

	/**
	 * Meant to be called only once ready; before assembly this returns null.
	 */
	public EpubSinglePageDrawable getFirstPageDrawable() {
		assert checkAccess();
		assert isReady();

		return mFirstPageDrawable;
	}

	public EpubSinglePageDrawable getSecondPageDrawable() {
		assert checkAccess();
		assert isReady();

		return mSecondPageDrawable;
	}

	/**
	 * Does not wait; it reports the flag as last set by onAssemblyDone.
	 */
	public boolean isAssembled() {
		assert checkAccess();

		return mIsAssembled;
	}

	/**
	 * Blocks until assembly is done, unless the spread is discarded, in which case it returns
	 * false at once. An interrupt is swallowed, and the method then returns the flag as it stands,
	 * which is false if assembly has not finished.
	 */
	public boolean waitForAssembled(){
		assert checkAccess();
		if(isDiscarded()){
			return false;
		} else if(!mIsAssembled){
			synchronized (EpubCouplePageDrawable.this) {
				// The recheck under the monitor pairs with onAssemblyDone's synchronized
				// countDown. A waiter that gets past this check therefore owns or shares a latch
				// that assembly will release.
				if(mIsAssembled) {
					return true;
				}
				if(mAssembled == null){
					mAssembled = new CountDownLatch(1);
				}
			}

			try{
				mAssembled.await();
			} catch(InterruptedException e){
			}
			return mIsAssembled;
		}
		return true;
	}

	/**
	 * Same handshake as waitForAssembled(), but it gives up after the given number of
	 * milliseconds. A false result then means assembly is still pending or the spread was
	 * discarded.
	 */
	public boolean waitForAssembled(long milliseconds){
		assert checkAccess();
		if(isDiscarded()){
			return false;
		} else if(!mIsAssembled){
			synchronized (EpubCouplePageDrawable.this) {
				if(mIsAssembled) {
					return true;
				}
				if(mAssembled == null){
					mAssembled = new CountDownLatch(1);
				}
			}

			try{
				mAssembled.await(milliseconds, TimeUnit.MILLISECONDS);
			} catch(InterruptedException e){
			}
			return mIsAssembled;
		}
		return true;
	}


	@Override
	public long getPageIndex() {
		assert checkAccess();
		assert isReady();

		// The spread's index is the first page's index; -1 before readiness when assertions are
		// off.
		return !isReady() ? -1 : mFirstPageDrawable.getPageIndex();
	}

	@Override
	public boolean getShouldFullScreen() {
		assert checkAccess();

		// Reports full screen if either half asks for it, and false before readiness.
		return  isReady() && (mFirstPageDrawable.getShouldFullScreen() || mSecondPageDrawable.getShouldFullScreen());
	}

	@Override
	public PageAnchor getPageAnchor() {
		assert checkAccess();

		return mPageAnchor;
	}

	@Override
	public TextAnchor getTextAnchor() {
		assert checkAccess();

		// Waits for readiness and then spans the couple anchor from start to end. If not ready, it
		// returns a default EpubTextAnchor.
		return !waitForReady() ? new EpubTextAnchor() : new EpubTextAnchor(mPageAnchor.getStartAnchor(), mPageAnchor
				.getEndAnchor());
	}

	@Override
	public DocLayoutParams getLayoutParams() {
		assert checkAccess();

		return mTypesettingContext.getLayoutParams();
	}

	@Override
	public DocRenderParams getRenderParams() {
		assert checkAccess();

		return mRenderParams;
	}

    /**
     * Assumes the incoming params are EpubRenderParams because of the casts below. Each child gets
     * a copy that keeps that child's own book-name, chapter-name and chapter-position flags, so a
     * settings change does not move status lines between halves. Children are updated without
     * their own smooth render, and only this drawable calls pendSmoothRender. mRenderParams itself
     * is left unchanged.
     */
    @Override
    public void setRenderParams(DocRenderParams renderParams, boolean smoothly) {
        assert checkAccess();

        if (!waitForReady()) return;

        if (smoothly) {
            pendSmoothRender();
        }

        EpubRenderParams firstPageRenderParAms = new EpubRenderParams((EpubRenderParams)renderParams);
        firstPageRenderParAms.mShowBookName = mFirstPageDrawable.getRenderParams().mShowBookName;
        firstPageRenderParAms.mShowChapterName = mFirstPageDrawable.getRenderParams().mShowChapterName;
        firstPageRenderParAms.mShowChapterPos = ((EpubRenderParams)mFirstPageDrawable.getRenderParams()).mShowChapterPos;

        EpubRenderParams secondPageRenderParAms = new EpubRenderParams((EpubRenderParams)renderParams);
        secondPageRenderParAms.mShowBookName = mSecondPageDrawable.getRenderParams().mShowBookName;
        secondPageRenderParAms.mShowChapterName = mSecondPageDrawable.getRenderParams().mShowChapterName;
        secondPageRenderParAms.mShowChapterPos = ((EpubRenderParams)mSecondPageDrawable.getRenderParams()).mShowChapterPos;

		mFirstPageDrawable.setRenderParams(firstPageRenderParAms, false);
		mSecondPageDrawable.setRenderParams(secondPageRenderParAms, false);
    }

	@Override
	public int getIllustrationCount() {
		assert checkAccess();
		assert isReady();

		// Counts are the sum of both halves, and this total is the valid range for
		// getIllustration, getIllustrationBounds and hitTestIllustration. The other count methods
		// below follow the same rule.
		return !isReady() ? 0 : mFirstPageDrawable.getIllustrationCount()
				+ mSecondPageDrawable.getIllustrationCount();
	}

	@Override
	public int getPosterCount() {
		assert checkAccess();
		assert isReady();

		return !isReady() ? 0 : mFirstPageDrawable.getPosterCount() + mSecondPageDrawable.getPosterCount();
	}

	@Override
	public int getFootnoteCount() {
		assert checkAccess();

		return !isReady() ? 0 : mFirstPageDrawable.getFootnoteCount() + mSecondPageDrawable.getFootnoteCount();
	}

	@Override
	public int getMediaCount() {
		assert checkAccess();

		return !isReady() ? 0 : mFirstPageDrawable.getMediaCount() + mSecondPageDrawable.getMediaCount();
	}

	@Override
	public int getParaAudioCount() {
		assert checkAccess();

		return !isReady() ? 0 : mFirstPageDrawable.getParaAudioCount() + mSecondPageDrawable.getParaAudioCount();
	}

	@Override
	public int getGalleryCount() {
		assert checkAccess();

		return !isReady() ? 0 : mFirstPageDrawable.getGalleryCount() + mSecondPageDrawable.getGalleryCount();
	}

	@Override
	public int getSequenceCount() {
		assert checkAccess();

		return !isReady() ? 0 : mFirstPageDrawable.getSequenceCount() + mSecondPageDrawable.getSequenceCount();
	}

	@Override
	public int getPreformattedTextCount() {
		assert checkAccess();

		return !isReady() ? 0 : mFirstPageDrawable.getPreformattedTextCount()
				+ mSecondPageDrawable.getPreformattedTextCount();
	}
	
	/**
	 * Returns the whole half whose child reports non-empty stuffing, not the child's own rect,
	 * checking the first page before the second. The result is an empty rect when not ready or
	 * when neither half has stuffing.
	 */
	@Override
	public Rect getStuffingBounds() {
		assert checkAccess();

		return !isReady() ? new Rect(0,0,0,0) : !mFirstPageDrawable.getStuffingBounds().isEmpty() ? getFirstPageBounds()
				: !mSecondPageDrawable.getStuffingBounds().isEmpty() ? getSecondPageBounds() : new Rect(0,0,0,0);
	}

	/**
	 * If both page anchors are empty, returns the first half's bounds. If only the second is
	 * empty, returns the second half. Otherwise the result is empty, which includes a spread whose
	 * first page is empty and second is not.
	 */
	@Override
	public Rect getEmptyBounds() {
		assert checkAccess();

		return !isReady() ? new Rect(0,0,0,0) : getFirstPageAnchor().isEmpty() && getSecondPageAnchor().isEmpty() ?
				getFirstPageBounds() : getSecondPageAnchor().isEmpty() ? getSecondPageBounds() : new Rect(0,0,0,0);
	}
	
	@Override
	public int getComicFrameCount() {
		assert checkAccess();

		// Unlike most counts here, this one blocks in waitForReady instead of checking isReady.
		return !waitForReady() ? 0 : mFirstPageDrawable.getComicFrameCount() + mSecondPageDrawable.getComicFrameCount();
	}

	@Override
	public boolean waitForReady() {
		assert checkAccess();

        // Waits for assembly and then for each child in order. Short-circuiting means a discarded
        // or interrupted assembly never touches the null children.
        return waitForAssembled() && mFirstPageDrawable.waitForReady() && mSecondPageDrawable.waitForReady();
	}

	@Override
	public boolean isDiscarded() {
		assert checkAccess();

		return mTypesettingResult.isDiscarded();
	}

	@Override
	public boolean isReady() {
		assert checkAccess();

		// Checks the discard flag and assembly before the children, because the child fields are
		// null until assembly.
		return !mTypesettingResult.isDiscarded() && isAssembled() && mFirstPageDrawable.isReady() && mSecondPageDrawable.isReady();
	}

	@Override
	public void discard() {
		assert checkAccess();

		// Marks the typesetting result discarded first. Children exist only after assembly; if
		// assembly finishes later, the runnable posted in onAssemblyDone sees the flag and
		// discards them there.
		mTypesettingResult.discard();

		if (isAssembled()) {
			mFirstPageDrawable.discard();
			mSecondPageDrawable.discard();
		}
	}

	@Override
	public void freeCache() {
		// Unlike most methods, there is no access assertion here. Before assembly this does
		// nothing.
		if (isAssembled()) {
			mFirstPageDrawable.freeCache();
			mSecondPageDrawable.freeCache();
		}
	}

	@Override
	public Hyperlink hitTestHyperlink(Point localPoint) {
		assert checkAccess();

		// Picks the half that contains the point and converts the point into that child's
		// coordinates. Points outside both halves, or any point before readiness, give null.
		return !isReady() ? null : inFirstPage(localPoint) ? mFirstPageDrawable
				.hitTestHyperlink(getFirstPagePoint(localPoint)) : inSecondPage(localPoint) ? mSecondPageDrawable
				.hitTestHyperlink(getSecondPagePoint(localPoint)) : null;
	}

	/**
	 * Maps a drag between two points onto the halves. If the start lies in one half and the end is
	 * not in the other half, even outside both, that half's child takes both points. If the drag
	 * runs from the left half to the right, the left child selects from the start to its text
	 * rect's bottom-right, and the right child selects from its text rect's top-left to the end;
	 * the two results are unioned. Example: halves [0,500) and [500,1000), start (100,50), end
	 * (700,300): the left child gets (100,50), and the right child's range ends at (200,300).
	 */
	@Override
	public TextAnchor hitTestText(Point startPoint, Point endPoint) {
		assert checkAccess();

		// A drag that runs from right to left reuses the left-to-right path with the two points
		// swapped. Cases that match no branch, and the not-ready case, return a range built from
		// zero char anchors.
		return !isReady() ? new EpubTextAnchor(new EpubCharAnchor(0L, 0L, 0L), new EpubCharAnchor(0L, 0L, 0L)) : inLeftPage(startPoint)
				&& !inRightPage(endPoint) ? mLeftPageDrawable.hitTestText(getLeftPagePoint(startPoint),
				getLeftPagePoint(endPoint)) : inRightPage(startPoint) && !inLeftPage(endPoint) ? mRightPageDrawable
				.hitTestText(getRightPagePoint(startPoint), getRightPagePoint(endPoint)) : inLeftPage(startPoint)
				&& inRightPage(endPoint) ? EpubTextAnchor
				.union(mLeftPageDrawable.hitTestText(
						getLeftPagePoint(startPoint),
						new Point(mLeftPageDrawable.getLayoutParams().getTextRect().right, mLeftPageDrawable
								.getLayoutParams().getTextRect().bottom)),
						mRightPageDrawable.hitTestText(new Point(mRightPageDrawable
																				.getLayoutParams().getTextRect().left,
																		  mRightPageDrawable.getLayoutParams()
																				  .getTextRect().top),
								getRightPagePoint(endPoint))) : inRightPage(startPoint) && inLeftPage(endPoint) ? EpubTextAnchor
				.union(mLeftPageDrawable.hitTestText(
						getLeftPagePoint(endPoint),
						new Point(mLeftPageDrawable.getLayoutParams().getTextRect().right, mLeftPageDrawable
								.getLayoutParams().getTextRect().bottom)),
						mRightPageDrawable.hitTestText(new Point(mRightPageDrawable
																				.getLayoutParams().getTextRect().left,
																		  mRightPageDrawable.getLayoutParams()
																				  .getTextRect().top),
								getRightPagePoint(startPoint))) : new EpubTextAnchor(new EpubCharAnchor(0L, 0L, 0L),
				new EpubCharAnchor(0L, 0L, 0L));
	}

	/**
	 * Routes a single point by first and second page bounds, converting it to child coordinates.
	 */
	@Override
	public TextAnchor hitTestText(Point localPoint) {
		assert checkAccess();

		return !isReady() ? new EpubTextAnchor(new EpubCharAnchor(0L, 0L, 0L), new EpubCharAnchor(0L, 0L, 0L)) : inFirstPage(localPoint) ? mFirstPageDrawable
				.hitTestText(getFirstPagePoint(localPoint)) : inSecondPage(localPoint) ? mSecondPageDrawable
				.hitTestText(getSecondPagePoint(localPoint)) : new EpubTextAnchor(new EpubCharAnchor(0L, 0L, 0L),
				new EpubCharAnchor(0L, 0L, 0L));
	}

	/**
	 * Second-half hits are offset by the first page's illustration count so the index matches
	 * getIllustration. Example: with 3 illustrations on the first page, a hit on the second page's
	 * item 1 returns 4. A miss stays -1.
	 */
	@Override
	public int hitTestIllustration(Point localPoint) {
		assert checkAccess();

		int index = -1;

		if (isReady()) {
			if (inFirstPage(localPoint)) {
				index = mFirstPageDrawable.hitTestIllustration(getFirstPagePoint(localPoint));
			} else if (inSecondPage(localPoint)) {
				int index2 = mSecondPageDrawable.hitTestIllustration(getSecondPagePoint(localPoint));
				if (index2 >= 0) {
					index = mFirstPageDrawable.getIllustrationCount() + index2;
				}
			}
		}

		return index;
	}

	/**
	 * Same index offset as hitTestIllustration, and the offset also uses the first page's
	 * illustration count.
	 */
	@Override
	public int hitTestActiveIllustration(Point localPoint) {
		assert checkAccess();

		int index = -1;

		if (isReady()) {
			if (inFirstPage(localPoint)) {
				index = mFirstPageDrawable.hitTestActiveIllustration(getFirstPagePoint(localPoint));
			} else if (inSecondPage(localPoint)) {
				int index2 = mSecondPageDrawable.hitTestActiveIllustration(getSecondPagePoint(localPoint));
				if (index2 >= 0) {
					index = mFirstPageDrawable.getIllustrationCount() + index2;
				}
			}
		}

		return index;
	}

	@Override
	public int hitTestPoster(Point localPoint) {
		assert checkAccess();

		int index = -1;

		if (isReady()) {
			if (inFirstPage(localPoint)) {
				index = mFirstPageDrawable.hitTestPoster(getFirstPagePoint(localPoint));
			} else if (inSecondPage(localPoint)) {
				int index2 = mSecondPageDrawable.hitTestPoster(getSecondPagePoint(localPoint));
				if (index2 >= 0) {
					index = mFirstPageDrawable.getPosterCount() + index2;
				}
			}
		}

		return index;
	}

	/**
	 * Returns the child's info object as is, with no index shift and no coordinate change.
	 */
	@Override
	public QzeFootnoteInfo hitTestFootnote(Point localPoint) {
		assert checkAccess();

		QzeFootnoteInfo footnoteInfo = null;

		if (isReady()) {
			if (inFirstPage(localPoint)) {
				footnoteInfo = mFirstPageDrawable.hitTestFootnote(getFirstPagePoint(localPoint));
			} else if (inSecondPage(localPoint)) {
				footnoteInfo = mSecondPageDrawable.hitTestFootnote(getSecondPagePoint(localPoint));
			}
		}

		return footnoteInfo;
	}

	/**
	 * Second-half hits are shifted by the first page's media count, matching getMedia's numbering.
	 */
	@Override
	public int hitTestMedia(Point localPoint) {
		assert checkAccess();
		
		int index = -1;
		
		if (isReady()) {
			if (inFirstPage(localPoint)) {
				index = mFirstPageDrawable.hitTestMedia(getFirstPagePoint(localPoint));
			} else if (inSecondPage(localPoint)) {
				int index2 = mSecondPageDrawable.hitTestMedia(getSecondPagePoint(localPoint));
				if (index2 >= 0) {
					index = mFirstPageDrawable.getMediaCount() + index2;
				}
			}
		}

		return index;
	}
	
	@Override
	public int hitTestGallery(Point localPoint) {
		assert checkAccess();
		
		int index = -1;
		
		if (isReady()) {
			if (inFirstPage(localPoint)) {
				index = mFirstPageDrawable.hitTestGallery(getFirstPagePoint(localPoint));
			} else if (inSecondPage(localPoint)) {
				int index2 = mSecondPageDrawable.hitTestGallery(getSecondPagePoint(localPoint));
				if (index2 >= 0) {
					index = mFirstPageDrawable.getGalleryCount() + index2;
				}
			}
		}
		
		return index;
	}
	
	/**
	 * Tries the first page, then the second, shifting the second's hit by the first page's gallery
	 * count. The same anchor is passed to both children without clipping.
	 */
	@Override
	public int hitTestGallery(TextAnchor textAnchor) {
		assert checkAccess();
		
		int index = -1;
		
		if (isReady()) {
			index = mFirstPageDrawable.hitTestGallery(textAnchor);
			
			if (index < 0) {
				int index2 = mSecondPageDrawable.hitTestGallery(textAnchor);
				
				if (index2 >= 0) {
					index = index2 + mFirstPageDrawable.getGalleryCount();
				} else {
					index = -1;
				}
			}
		}
		
		return index;
	}
	
	@Override
	public int hitTestPreformattedText(Point localPoint) {
		assert checkAccess();
		
		int index = -1;
		
		if(isReady()) {
			if(inFirstPage(localPoint)) {
				index = mFirstPageDrawable.hitTestPreformattedText(getFirstPagePoint(localPoint));
			} else if (inSecondPage(localPoint)) {
				int index2 = mSecondPageDrawable.hitTestPreformattedText(getSecondPagePoint(localPoint));
				if (index2 >= 0) {
					index = mFirstPageDrawable.getPreformattedTextCount() + index2;
				}
			}
		}
		
		return index;
	}

	/**
	 * Coordinate mapping is not provided on the spread: the call fails when assertions are on and
	 * returns null otherwise. Per-half conversion is done by the private helpers further down.
	 */
	@Override
	public Point drawable2page(Point localPoint) { assert false;  return null; }
	@Override
	public Rect drawable2page(Rect localBounds) { assert false;  return null; }

	@Override
	public Point page2drawable(Point pagePoint) { assert false;  return null; }
	@Override
	public Rect page2drawable(Rect pageBounds) { assert false;  return null; }

	/**
	 * An index below the first page's count goes to the first child, and any other index is
	 * rebased onto the second. Example: with 3 on the first page, index 4 becomes 1 on the second.
	 * No range check happens here.
	 */
	@Override
	public Illustration getIllustration(int index) {
		assert checkAccess();

		return !waitForReady() ? null : index < mFirstPageDrawable.getIllustrationCount() ? mFirstPageDrawable
				.getIllustration(index) : mSecondPageDrawable.getIllustration(index
																				   - mFirstPageDrawable
																				.getIllustrationCount());
	}

	@Override
	public Poster getPoster(int index) {
		assert checkAccess();

		return !waitForReady() ? null : index < mFirstPageDrawable.getPosterCount() ? mFirstPageDrawable
				.getPoster(index)
				: mSecondPageDrawable.getPoster(index - mFirstPageDrawable.getPosterCount());
	}

	@Override
	public Footnote getFootnote(int index) {
		assert checkAccess();

		return !waitForReady() ? null : index < mFirstPageDrawable.getFootnoteCount() ? mFirstPageDrawable
				.getFootnote(index)
				: mSecondPageDrawable.getFootnote(index - mFirstPageDrawable.getFootnoteCount());
	}

	@Override
	public QzVideoInfo getMedia(int index) {
		assert checkAccess();

		return !waitForReady() ? null : index < mFirstPageDrawable.getMediaCount() ? mFirstPageDrawable
				.getMedia(index) : mSecondPageDrawable.getMedia(index - mFirstPageDrawable.getMediaCount());
	}

	@Override
	public ParaAudio getParaAudio(int index) {
		assert checkAccess();

		return !waitForReady() ? null : index < mFirstPageDrawable.getParaAudioCount() ? mFirstPageDrawable
				.getParaAudio(index) : mSecondPageDrawable.getParaAudio(index
																				 - mFirstPageDrawable
																				.getParaAudioCount());
	}

	/**
	 * Copies the child's rect before offsetting, so whatever the child returned is left unchanged,
	 * then shifts the copy by its half's top-left. Example: child rect (10,20,110,80) in a right
	 * half starting at x=500 becomes (510,20,610,80).
	 */
	@Override
	public Rect getIllustrationBounds(int index) {
		assert checkAccess();

		Rect localBounds;

		if (!waitForReady()) {
			localBounds = new Rect();
		} else if (index < mFirstPageDrawable.getIllustrationCount()) {
			localBounds = new Rect(mFirstPageDrawable.getIllustrationBounds(index));
			transformFirstPageRects(localBounds);
		} else {
			localBounds = new Rect(mSecondPageDrawable
										   .getIllustrationBounds(index - mFirstPageDrawable.getIllustrationCount()));
			transformSecondPageRects(localBounds);
		}

		return localBounds;
	}

	@Override
	public Rect getPosterBounds(int index) {
		assert checkAccess();

		Rect localBounds;

		if (!waitForReady()) {
			localBounds = new Rect();
		} else if (index < mFirstPageDrawable.getPosterCount()) {
			localBounds = new Rect(mFirstPageDrawable.getPosterBounds(index));
			transformFirstPageRects(localBounds);
		} else {
			localBounds = new Rect(mSecondPageDrawable.getPosterBounds(index - mFirstPageDrawable.getPosterCount()));
			transformSecondPageRects(localBounds);
		}

		return localBounds;
	}

	@Override
	public Rect getFootnoteBounds(int index) {
		assert checkAccess();

		Rect localBounds;

		if (!waitForReady()) {
			localBounds = new Rect();
		} else if (index < mFirstPageDrawable.getFootnoteCount()) {
			localBounds = new Rect(mFirstPageDrawable.getFootnoteBounds(index));
			transformFirstPageRects(localBounds);
		} else {
			localBounds = new Rect(mSecondPageDrawable.getFootnoteBounds(index
																		   - mFirstPageDrawable.getFootnoteCount()));
			transformSecondPageRects(localBounds);
		}

		return localBounds;
	}

	@Override
	public Rect getMediaBounds(int index) {
		assert checkAccess();

		Rect localBounds;

		if (!waitForReady()) {
			localBounds = new Rect();
		} else if (index < mFirstPageDrawable.getMediaCount()) {
			localBounds = new Rect(mFirstPageDrawable.getMediaBounds(index));
			transformFirstPageRects(localBounds);
		} else {
			localBounds = new Rect(mSecondPageDrawable.getMediaBounds(index - mFirstPageDrawable
																				.getMediaCount()));
			transformSecondPageRects(localBounds);
		}

		return localBounds;
	}

	@Override
	public String getOriginalTextContent() {
		assert checkAccess();

		// The first page's text is placed before the second's, in reading order.
		return !waitForReady() ? "" : mFirstPageDrawable.getOriginalTextContent()
				+ mSecondPageDrawable.getOriginalTextContent();
	}

	/**
	 * When the anchor touches both pages, it is clipped to each page's start..end before each
	 * child is asked, and the pieces are joined in reading order. An anchor touching only one page
	 * goes to that child unclipped. A null or empty anchor gives an empty string.
	 */
	@Override
	public String getOriginalTextContent(TextAnchor textAnchor) {
		assert checkAccess();

		String text;

		if (!waitForReady()) {
			text = "";
		} else if (textAnchor == null || textAnchor.isEmpty()) {
			text = "";
		} else 	if (getFirstPageAnchor().intersects(textAnchor) && getSecondPageAnchor().intersects(textAnchor)) {
			// The cast requires an EpubTextAnchor whenever the anchor spans both pages.
			TextAnchor textAnchor1 = EpubTextAnchor.intersect((EpubTextAnchor)textAnchor, new EpubTextAnchor(getFirstPageAnchor().getStartAnchor(),
																										  getFirstPageAnchor().getEndAnchor()));
			TextAnchor textAnchor2 = EpubTextAnchor.intersect((EpubTextAnchor)textAnchor, new EpubTextAnchor(getSecondPageAnchor().getStartAnchor(),
																										  getSecondPageAnchor().getEndAnchor()));
			String text1 = getFirstPageDrawable().getOriginalTextContent(textAnchor1);
			String text2 = getSecondPageDrawable().getOriginalTextContent(textAnchor2);
			text = text1 + text2;
		} else if (getFirstPageAnchor().intersects(textAnchor)) {
			text = mFirstPageDrawable.getOriginalTextContent(textAnchor);
		} else if (getSecondPageAnchor().intersects(textAnchor)) {
			text = mSecondPageDrawable.getOriginalTextContent(textAnchor);
		} else {
			text = "";
		}

		return text;
	}

	@Override
	public String getTextContent() {
		assert checkAccess();

		return !waitForReady() ? "" : mFirstPageDrawable.getTextContent()
				+ mSecondPageDrawable.getTextContent();
	}

	/**
	 * Same split and clipping as getOriginalTextContent(TextAnchor), but it reads the children's
	 * getTextContent.
	 */
	@Override
	public String getTextContent(TextAnchor textAnchor) {
		assert checkAccess();

		String text;

		if (!waitForReady()) {
			text = "";
		} else if (textAnchor == null || textAnchor.isEmpty()) {
			text = "";
		} else if (getFirstPageAnchor().intersects(textAnchor) && getSecondPageAnchor().intersects(textAnchor)) {
			TextAnchor textAnchor1 = EpubTextAnchor.intersect((EpubTextAnchor)textAnchor, new EpubTextAnchor(getFirstPageAnchor().getStartAnchor(),
																										  getFirstPageAnchor().getEndAnchor()));
			TextAnchor textAnchor2 = EpubTextAnchor.intersect((EpubTextAnchor)textAnchor, new EpubTextAnchor(getSecondPageAnchor().getStartAnchor(),
																										  getSecondPageAnchor().getEndAnchor()));
			String text1 = mFirstPageDrawable.getTextContent(textAnchor1);
			String text2 = mSecondPageDrawable.getTextContent(textAnchor2);
			text = text1 + text2;
		} else if (getFirstPageAnchor().intersects(textAnchor)) {
			text = mFirstPageDrawable.getTextContent(textAnchor);
		} else if (getSecondPageAnchor().intersects(textAnchor)) {
			text = mSecondPageDrawable.getTextContent(textAnchor);
		} else {
			text = "";
		}

		return text;
	}

	/**
	 * Splits the anchor the same way as the text methods. Each half's result is shifted into
	 * spread coordinates, and when the anchor spans both halves the two rects are united into one
	 * box.
	 */
	@Override
	public Rect getTextBounds(TextAnchor textAnchor) {
		assert checkAccess();
		assert isReady();
		assert textAnchor != null;

		Rect localBounds;

		if (!isReady()) {
			localBounds = new Rect();
		} else if (textAnchor == null || textAnchor.isEmpty()) {
			localBounds = new Rect();
		} else if (getFirstPageAnchor().intersects(textAnchor) && getSecondPageAnchor().intersects(textAnchor)) {
			TextAnchor textAnchor1 = EpubTextAnchor.intersect((EpubTextAnchor)textAnchor, new EpubTextAnchor(getFirstPageAnchor().getStartAnchor(),
																										  getFirstPageAnchor().getEndAnchor()));
			TextAnchor textAnchor2 = EpubTextAnchor.intersect((EpubTextAnchor)textAnchor, new EpubTextAnchor(getSecondPageAnchor().getStartAnchor(),
																										  getSecondPageAnchor().getEndAnchor()));
			// These rects are offset in place, without a copy, before the union.
			Rect localBounds1 = mFirstPageDrawable.getTextBounds(textAnchor1);
			Rect localBounds2 = mSecondPageDrawable.getTextBounds(textAnchor2);
			transformFirstPageRects(localBounds1);
			transformSecondPageRects(localBounds2);
			localBounds = new Rect(localBounds1);
			localBounds.union(localBounds2);
		} else if (getFirstPageAnchor().intersects(textAnchor)) {
			localBounds = mFirstPageDrawable.getTextBounds(textAnchor);
			transformFirstPageRects(localBounds);
		} else if (getSecondPageAnchor().intersects(textAnchor)) {
			localBounds = mSecondPageDrawable.getTextBounds(textAnchor);
			transformSecondPageRects(localBounds);
		} else {
			localBounds = new Rect();
		}

		return localBounds;
	}

	/**
	 * Same split as getTextBounds, but it keeps every rect: the first page's rects come first,
	 * followed by the second page's, each shifted by its own half's origin. A null anchor gives an
	 * empty array; an empty anchor is not filtered here.
	 */
	@Override
	public Rect[] getTextRects(TextAnchor textAnchor) {
		assert checkAccess();
		assert isReady();
		assert textAnchor != null;

		Rect[] localBounds;

		if (!isReady()) {
			Log.e("dev", " 双页 isReady() == false");
			localBounds = new Rect[0];
		} else if (textAnchor == null) {
			Log.e("dev", " 双页 textAnchor == null || textAnchor.isEmpty()");
			localBounds = new Rect[0];
		} else {
			Log.e("dev", "getFirstPageAnchor().start:" + getFirstPageAnchor().getStartAnchor() + "   end:" + getFirstPageAnchor().getEndAnchor());
			Log.e("dev", "getSecondPageAnchor().start:" + getSecondPageAnchor().getStartAnchor() + "   end:" + getSecondPageAnchor().getEndAnchor());
			if (getFirstPageAnchor().intersects(textAnchor) && getSecondPageAnchor().intersects(textAnchor)) {
				Log.e("dev", " 双页跨页");
				TextAnchor textAnchor1 = EpubTextAnchor.intersect((EpubTextAnchor)textAnchor, new EpubTextAnchor(getFirstPageAnchor().getStartAnchor(),
																										  getFirstPageAnchor().getEndAnchor()));
				TextAnchor textAnchor2 = EpubTextAnchor.intersect((EpubTextAnchor)textAnchor, new EpubTextAnchor(getSecondPageAnchor().getStartAnchor(),
																										  getSecondPageAnchor().getEndAnchor()));
				Rect[] localBounds1 = mFirstPageDrawable.getTextRects(textAnchor1);
				Rect[] localBounds2 = mSecondPageDrawable.getTextRects(textAnchor2);
				transformFirstPageRects(localBounds1);
				transformSecondPageRects(localBounds2);
				// The combined array length is the sum of both children's arrays. For example, 2
				// and 3 rects give 5, with the second page's rects starting at index 2.
				localBounds = new Rect[localBounds1.length + localBounds2.length];
				System.arraycopy(localBounds1, 0, localBounds, 0, localBounds1.length);
				System.arraycopy(localBounds2, 0, localBounds, localBounds1.length, localBounds2.length);
			} else if (getFirstPageAnchor().intersects(textAnchor)) {
				Log.e("dev", " 双页左页");
				localBounds = mFirstPageDrawable.getTextRects(textAnchor);
				transformFirstPageRects(localBounds);
			} else if (getSecondPageAnchor().intersects(textAnchor)) {
				Log.e("dev", " 双页右页");
				localBounds = mSecondPageDrawable.getTextRects(textAnchor);
				transformSecondPageRects(localBounds);
			} else {
				Log.e("dev", " 双页异常");
				localBounds = new Rect[0];
			}
		}

		return localBounds;
	}

	/**
	 * The first page is checked first, so an anchor spanning both pages takes its start from the
	 * left half. Apart from assertions, no readiness check happens here.
	 */
	@Override
	public Point getTextStartPoint(TextAnchor textAnchor) {
		assert checkAccess();
		assert isReady();

		return getFirstPageAnchor().intersects(textAnchor) ? transformFirstPagePoint(
				mFirstPageDrawable.getTextStartPoint(textAnchor)) : getSecondPageAnchor().intersects(textAnchor) ?
				transformSecondPagePoint(mSecondPageDrawable.getTextStartPoint(textAnchor)) : new Point();
	}

	/**
	 * The second page is checked first, so a spanning anchor takes its end from the second half. A
	 * non-intersecting anchor gives (0,0).
	 */
	@Override
	public Point getTextEndPoint(TextAnchor textAnchor) {
		assert checkAccess();
		assert isReady();

		return getSecondPageAnchor().intersects(textAnchor) ? transformSecondPagePoint(
				mSecondPageDrawable.getTextEndPoint(textAnchor)) : getFirstPageAnchor().intersects(textAnchor) ?
				transformFirstPagePoint(mFirstPageDrawable.getTextEndPoint(textAnchor)) : new Point();
	}
	
	@Override
	public Gallery getGallery(int index) {
		assert checkAccess();
		
		return !waitForReady() ? null : index < mFirstPageDrawable.getGalleryCount() ? mFirstPageDrawable
				.getGallery(index)
				: mSecondPageDrawable.getGallery(index - mFirstPageDrawable.getGalleryCount());
	}
	
	@Override
	public Rect getGalleryBounds(int index) {
		assert checkAccess();

		Rect localBounds;

		if (!waitForReady()) {
			localBounds = new Rect();
		} else if (index < mFirstPageDrawable.getGalleryCount()) {
			localBounds = new Rect(mFirstPageDrawable.getGalleryBounds(index));
			transformFirstPageRects(localBounds);
		} else {
			localBounds = new Rect(mSecondPageDrawable.getGalleryBounds(index
																		   - mFirstPageDrawable.getGalleryCount()));
			transformSecondPageRects(localBounds);
		}

		return localBounds;
	}
	
	@Override
	public Gallery getSequence(int index) {
		assert checkAccess();
		
		return !waitForReady() ? null : index < mFirstPageDrawable.getSequenceCount() ? mFirstPageDrawable
				.getSequence(index)
				: mSecondPageDrawable.getSequence(index - mFirstPageDrawable.getSequenceCount());
	}
	
	@Override
	public Rect getSequenceBounds(int index) {
		assert checkAccess();

		Rect localBounds;

		if (!waitForReady()) {
			localBounds = new Rect();
		} else if (index < mFirstPageDrawable.getSequenceCount()) {
			localBounds = new Rect(mFirstPageDrawable.getSequenceBounds(index));
			transformFirstPageRects(localBounds);
		} else {
			localBounds = new Rect(mSecondPageDrawable.getSequenceBounds(index
																		   - mFirstPageDrawable.getSequenceCount()));
			transformSecondPageRects(localBounds);
		}

		return localBounds;
	}
	
	@Override
	public PreformattedText getPreformattedText(int index) {
		assert checkAccess();
		
		return !waitForReady() ? null : (index < mFirstPageDrawable.getPreformattedTextCount()) ?  mFirstPageDrawable
				.getPreformattedText(index)
				: mSecondPageDrawable.getPreformattedText(index - mFirstPageDrawable.getPreformattedTextCount());
	}
	
	@Override
	public Rect getPreformattedTextBounds(int index) {
		assert checkAccess();
		
		Rect localBounds;
		
		if (!waitForReady()) {
			localBounds = new Rect();
		} else if (index < mFirstPageDrawable.getPreformattedTextCount()) {
			localBounds = new Rect(mFirstPageDrawable.getPreformattedTextBounds(index));
			transformFirstPageRects(localBounds);
		} else {
			localBounds = new Rect(mSecondPageDrawable.getPreformattedTextBounds(index
																					 - mFirstPageDrawable.getPreformattedTextCount()));
			transformSecondPageRects(localBounds);
		}
		
		return localBounds;
	}
	
	@Override
	public Rect getComicFrameBounds(int index) {
		assert checkAccess();
		
		Rect localBounds;
		
		if (!waitForReady()) {
			localBounds = new Rect();
		} else if (index < mFirstPageDrawable.getComicFrameCount()) {
			localBounds = new Rect(mFirstPageDrawable.getComicFrameBounds(index));
			transformFirstPageRects(localBounds);
		} else {
			localBounds = new Rect(mSecondPageDrawable.getComicFrameBounds(index
																			   - mFirstPageDrawable.getComicFrameCount()));
			transformSecondPageRects(localBounds);
		}
		
		return localBounds;
	}

	/**
	 * The child's value is returned without any offset; -1 means the spread was not ready.
	 */
	@Override
	public int getComicFrameIndexInThread(int index) {
		assert checkAccess();
		
		return !waitForReady() ? -1 : (index < mFirstPageDrawable.getComicFrameCount() ? mFirstPageDrawable
				.getComicFrameIndexInThread(index)
				: mSecondPageDrawable.getComicFrameIndexInThread(index
																		 - mFirstPageDrawable.getComicFrameCount()));
	}

	@Override
	protected void discardPageCache() {
		// Skipped entirely until both children are ready.
		if (isReady()) {
			mFirstPageDrawable.discardPageCache();
			mSecondPageDrawable.discardPageCache();
		}
	}

	/**
	 * Draws each half on its own. A ready child is given its half as bounds and drawn. Otherwise
	 * the background drawable fills that half, and if loading text is set, the text is shown
	 * centred at 1.2 times the status height once mShowLoading is on.
	 */
	@Override
	protected void doDraw(Canvas localCanvas, long localLong) {
		// A status colour of zero means unset, so the fallback grey is used.
		mTextPaint.setColor(mRenderParams.mStatusColor == 0 ? Color.rgb(0x66, 0x66, 0x66) : mRenderParams.mStatusColor);
		mTextPaint.setSubpixelText(true);
		mTextPaint.setAntiAlias(true);
		if(mFirstPageDrawable!=null && mFirstPageDrawable.isReady()) {
            mFirstPageDrawable.setBounds(getFirstPageBounds());
            mFirstPageDrawable.draw(localCanvas, localLong);
		}else{
			mRenderParams.mBackgroundDrawable.setBounds(getFirstPageBounds());
			mRenderParams.mBackgroundDrawable.draw(localCanvas);

			if (mRenderParams.mLoadingText != null){
				// While mShowLoading is false, each frame that reaches this point posts a
				// runnable. After 300 ms it sets the flag and invalidates, so the text only
				// appears if loading lasts that long.
				if(!mShowLoading) {
					this.postDelayed(new Runnable() {
						@Override
						public void run() {
							invalidateSelf();
							mShowLoading = true;
						}
					},300);
				} else {
					mTextPaint.setTextSize(mRenderParams.mStatusHeight * 1.2f);
					ReaderUi.drawTextLine(localCanvas, mRenderParams.mLoadingText, new RectF(getFirstPageBounds()),
							Gravity.CENTER, mTextPaint);
				}
			}
		}
		if(mSecondPageDrawable!=null && mSecondPageDrawable.isReady()) {
            mSecondPageDrawable.setBounds(getSecondPageBounds());
            mSecondPageDrawable.draw(localCanvas, localLong);
		}else{
			mRenderParams.mBackgroundDrawable.setBounds(getSecondPageBounds());
			mRenderParams.mBackgroundDrawable.draw(localCanvas);
			if (mRenderParams.mLoadingText != null){
				if(!mShowLoading) {
					this.postDelayed(new Runnable() {
						@Override
						public void run() {
							invalidateSelf();
							mShowLoading = true;
						}
					},300);
				} else {
					mTextPaint.setTextSize(mRenderParams.mStatusHeight * 1.2f);
					ReaderUi.drawTextLine(localCanvas, mRenderParams.mLoadingText, new RectF(getSecondPageBounds()),
							Gravity.CENTER, mTextPaint);
				}
			}
		}
	}

	/**
	 * Splits at centerX, which is (left+right)>>1. Example: bounds (0,0,1001,800) give left
	 * (0,0,500,800) and right (500,0,1001,800).
	 */
	@Override
	protected void onBoundsChange(Rect localRect) {
		super.onBoundsChange(localRect);
		mLeftPageBounds = new Rect(localRect.left, localRect.top, localRect.centerX(), localRect.bottom);
		mRightPageBounds = new Rect(localRect.centerX(), localRect.top, localRect.right, localRect.bottom);
	}

	/**
	 * Rect.contains excludes the right and bottom edges, so a point exactly on the centre line
	 * counts as the right half.
	 */
	private boolean inFirstPage(Point localPoint) {
		Rect localRect = getFirstPageBounds();
		return localRect.contains(localPoint.x, localPoint.y);
	}

	private boolean inSecondPage(Point localPoint) {
		Rect localRect = getSecondPageBounds();
		return localRect.contains(localPoint.x, localPoint.y);
	}

	/**
	 * These work in fixed left and right terms rather than reading order; only the two-point
	 * hitTestText uses them.
	 */
	private boolean inLeftPage(Point localPoint) {
		return mLeftPageBounds.contains(localPoint.x, localPoint.y);
	}

	private boolean inRightPage(Point localPoint) {
		return mRightPageBounds.contains(localPoint.x, localPoint.y);
	}

	/**
	 * Shifts each rect in place by the half's left and top, turning child coordinates into spread
	 * coordinates.
	 */
	private void transformFirstPageRects(Rect... localBounds) {
		Rect localRect = getFirstPageBounds();

		for (Rect localBound : localBounds) {
			localBound.offset(localRect.left, localRect.top);
		}
	}

	private void transformSecondPageRects(Rect... localBounds) {
		Rect localRect = getSecondPageBounds();

		for (Rect localBound : localBounds) {
			localBound.offset(localRect.left, localRect.top);
		}
	}

	/**
	 * Returns a new point; the argument is not modified.
	 */
	private Point transformFirstPagePoint(Point localPoint) {
		Rect localRect = getFirstPageBounds();
		return new Point(localPoint.x + localRect.left, localPoint.y + localRect.top);
	}

	private Point transformSecondPagePoint(Point localPoint) {
		Rect localRect = getSecondPageBounds();
		return new Point(localPoint.x + localRect.left, localPoint.y + localRect.top);
	}

	/**
	 * The inverse of the transform helpers: spread to child coordinates. Example: (700,300) with
	 * the right half starting at x=500 gives (200,300).
	 */
	private Point getFirstPagePoint(Point localPoint) {
		Rect localRect = getFirstPageBounds();
		return new Point(localPoint.x - localRect.left, localPoint.y - localRect.top);
	}

	private Point getSecondPagePoint(Point localPoint) {
		Rect localRect = getSecondPageBounds();
		return new Point(localPoint.x - localRect.left, localPoint.y - localRect.top);
	}

	private Point getLeftPagePoint(Point localPoint) {
		return new Point(localPoint.x - mLeftPageBounds.left, localPoint.y - mLeftPageBounds.top);
	}

	private Point getRightPagePoint(Point localPoint) {
		return new Point(localPoint.x - mRightPageBounds.left, localPoint.y - mRightPageBounds.top);
	}

	/**
	 * Maps reading order onto sides by comparing identities. Since onAssemblyDone assigns first as
	 * left, this yields the left half. Before assembly both fields are null and compare equal, so
	 * the left half is still returned.
	 */
	private Rect getFirstPageBounds() {
		assert isReady();

		return mFirstPageDrawable == mLeftPageDrawable ? mLeftPageBounds : mRightPageBounds;
	}

	/**
	 * The mirror of getFirstPageBounds; it yields the right half under the same comparison.
	 */
	private Rect getSecondPageBounds() {
		assert isReady();

		return mFirstPageDrawable == mLeftPageDrawable ? mRightPageBounds : mLeftPageBounds;
	}

	/**
	 * Requires assembly, since the child field is null before it. The cast assumes single-page
	 * anchors.
	 */
	private EpubSinglePageAnchor getFirstPageAnchor() {
		return (EpubSinglePageAnchor) mFirstPageDrawable.getPageAnchor();
	}

	private EpubSinglePageAnchor getSecondPageAnchor() {
		return (EpubSinglePageAnchor) mSecondPageDrawable.getPageAnchor();
	}

	@Override
	public int getGifImageCount() {
		assert checkAccess();

		return !isReady() ? 0 : mFirstPageDrawable.getGifImageCount() + mSecondPageDrawable.getGifImageCount();
	}

	@Override
	public int hitTestGifImage(Point localPoint) {
		assert checkAccess();

		int index = -1;

		if (isReady()) {
			if (inFirstPage(localPoint)) {
				index = mFirstPageDrawable.hitTestGifImage(getFirstPagePoint(localPoint));
			} else if (inSecondPage(localPoint)) {
				int index2 = mSecondPageDrawable.hitTestGifImage(getSecondPagePoint(localPoint));
				if (index2 >= 0) {
					index = mFirstPageDrawable.getGifImageCount() + index2;
				}
			}
		}

		return index;
	}

	@Override
	public GifImage getGifImage(int index) {
		assert checkAccess();

		// Numbering runs through the first page's images and then the second's, matching
		// hitTestGifImage.
		return !waitForReady() ? null : index < mFirstPageDrawable.getGifImageCount() ? mFirstPageDrawable
				.getGifImage(index)
				: mSecondPageDrawable.getGifImage(index - mFirstPageDrawable.getGifImageCount());
	}

	@Override
	public Rect getGifImageBounds(int index) {
		assert checkAccess();

		Rect localBounds;

		if (!waitForReady()) {
			localBounds = new Rect();
		} else if (index < mFirstPageDrawable.getGifImageCount()) {
			localBounds = new Rect(mFirstPageDrawable.getGifImageBounds(index));
			transformFirstPageRects(localBounds);
		} else {
			localBounds = new Rect(mSecondPageDrawable
										   .getGifImageBounds(index - mFirstPageDrawable.getGifImageCount()));
			transformSecondPageRects(localBounds);
		}

		return localBounds;

	}

	@Override
	public PointAnchor getLinkAnchor(int type, String linkAnchor, String linkTarget, QzFlowPosition tarPos) {
		assert checkAccess();

		// Links are resolved only through the first child.
		return !waitForReady() ? null : mFirstPageDrawable.getLinkAnchor(type,linkAnchor,linkTarget,tarPos);
	}

	@Override
	public GifImage getBgGifImage(int index) {
		assert checkAccess();
		// Background images use their own count for the split, separate from getGifImageCount.
		return !waitForReady() ? null : index < mFirstPageDrawable.getBgGifImageCount() ? mFirstPageDrawable
				.getBgGifImage(index)
				: mSecondPageDrawable.getBgGifImage(index - mFirstPageDrawable.getBgGifImageCount());
	}

	@Override
	public int getBgGifImageCount() {
		assert checkAccess();
		return !isReady() ? 0 : mFirstPageDrawable.getBgGifImageCount() + mSecondPageDrawable.getBgGifImageCount();
	}

	@Override
	public Rect getBgGifImageBounds(int index) {
		assert checkAccess();

		Rect localBounds;

		if (!waitForReady()) {
			localBounds = new Rect();
		} else if (index < mFirstPageDrawable.getBgGifImageCount()) {
			localBounds = new Rect(mFirstPageDrawable.getBgGifImageBounds(index));
			transformFirstPageRects(localBounds);
		} else {
			localBounds = new Rect(mSecondPageDrawable
										   .getBgGifImageBounds(index - mFirstPageDrawable.getBgGifImageCount()));
			transformSecondPageRects(localBounds);
		}

		return localBounds;
	}

	@Override
	public QzStream prepareMediaStream(String mediaPath) {
		assert checkAccess();

		// Both byte and stream resources are obtained only through the first child.
		return !waitForReady() ? null : mFirstPageDrawable.prepareMediaStream(mediaPath);
	}

	@Override
	public byte[] prepareByteResource(String resourcePath) {
		assert checkAccess();

		return !waitForReady() ? null : mFirstPageDrawable.prepareByteResource(resourcePath);
	}

	@Override
	public int getCodeBlockCount() {
		assert checkAccess();

		// Like getComicFrameCount, this count blocks in waitForReady.
		return !waitForReady() ? 0 : mFirstPageDrawable.getCodeBlockCount() + mSecondPageDrawable.getCodeBlockCount();
	}

	@Override
	public Rect getCodeBlockBounds(int index) {
		assert checkAccess();

		Rect localBounds;

		if (!waitForReady()) {
			localBounds = new Rect();
		} else if (index < mFirstPageDrawable.getCodeBlockCount()) {
			localBounds = new Rect(mFirstPageDrawable.getCodeBlockBounds(index));
			transformFirstPageRects(localBounds);
		} else {
			localBounds = new Rect(mSecondPageDrawable
										   .getCodeBlockBounds(index - mFirstPageDrawable.getCodeBlockCount()));
			transformSecondPageRects(localBounds);
		}

		return localBounds;
	}

	/**
	 * The bitmap is passed back unchanged; only the point is converted into child coordinates.
	 */
	@Override
	public Bitmap hitTestCodeBlock(Point localPoint) {
		assert checkAccess();

		Bitmap localBitmap = null;

		if (isReady()) {
			if (inFirstPage(localPoint)) {
				localBitmap = mFirstPageDrawable.hitTestCodeBlock(getFirstPagePoint(localPoint));
			} else if (inSecondPage(localPoint)) {
				localBitmap = mSecondPageDrawable.hitTestCodeBlock(getSecondPagePoint(localPoint));
			}
		}

		return localBitmap;
	}

	/**
	 * On a hit, the returned object's bounding box is replaced by a copy shifted into spread
	 * coordinates, and its audio box is rebuilt from the same values. This changes fields of the
	 * object the child produced.
	 */
	@Override
	public QzMusic hitTestAudioByPoint(Point localPoint) {
		assert checkAccess();

		QzMusic localMusic = null;

		if (isReady()) {
			if (inFirstPage(localPoint)) {
				localMusic = mFirstPageDrawable.hitTestAudioByPoint(getFirstPagePoint(localPoint));
				if (localMusic != null) {
                    Rect localRect = new Rect(localMusic.mBoundingBox);
                    transformFirstPageRects(localRect);
                    localMusic.mBoundingBox = localRect;
					localMusic.mAudioInfo.mRectBox = new QzBox(localRect.left,localRect.top,localRect.right,localRect.bottom);
                }
			} else if (inSecondPage(localPoint)) {
				localMusic =  mSecondPageDrawable.hitTestAudioByPoint(getSecondPagePoint(localPoint));
				if (localMusic != null) {
                    Rect localRect = new Rect(localMusic.mBoundingBox);
                    transformSecondPageRects(localRect);
                    localMusic.mBoundingBox = localRect;
                    localMusic.mAudioInfo.mRectBox = new QzBox(localRect.left,localRect.top,localRect.right,localRect.bottom);
				}
			}
		}

		return localMusic;
	}

	@Override
	public int getWebCommpontCount() {
		assert checkAccess();
		// The count is summed over both halves, and getWebCommpont rebases indexes past the first
		// page's count.
		return !isReady() ? 0 : mFirstPageDrawable.getWebCommpontCount() + mSecondPageDrawable.getWebCommpontCount();
	}

	@Override
	public QzeExternLinkInfo getWebCommpont(int index) {
		assert checkAccess();

		return !waitForReady() ? null : index < mFirstPageDrawable.getWebCommpontCount() ? mFirstPageDrawable
				.getWebCommpont(index)
				: mSecondPageDrawable.getWebCommpont(index - mFirstPageDrawable.getWebCommpontCount());
	}

	@Override
	public QzParaInfo getFirstParaInfo() {
		assert checkAccess();
		// Paragraph info comes from the first page only.
		return !isReady() ? null : mFirstPageDrawable.getFirstParaInfo();
	}

	@Override
	public Picture getLinkPicture(Hyperlink link) {
		assert checkAccess();
		// Asks the first child and falls back to the second when it returns null. When the first
		// child does find a picture, it is asked twice.
		return !isReady() ? null : mFirstPageDrawable.getLinkPicture(link) == null ? mSecondPageDrawable.getLinkPicture(link) : mFirstPageDrawable.getLinkPicture(link);
	}

	@Override
	public Rect getLinkPictureRect(Hyperlink link) {
		assert checkAccess();
		// Same lookup order as getLinkPicture, but it returns null, not an empty rect, when not
		// ready.
		return  !isReady() ? null : mFirstPageDrawable.getLinkPictureRect(link) == null ? mSecondPageDrawable.getLinkPictureRect(link) : mFirstPageDrawable.getLinkPictureRect(link);
	}
}
