/*
 * Draws one typeset EPUB page as an Android Drawable and answers the reader's hit tests and its
 * text, bounds and embedded-resource queries through the engine's page object. The constructor
 * queues a typesetting request. onTypesettingDone or onTypesettingDiscarded then sets mIsReady and
 * posts the rest: marking typesetting ended, freeing resources if the page was discarded
 * meanwhile, notifying the listener and redrawing. doDraw shows cached PageCache pieces and asks
 * renderPiece for a new one when none matches exactly; that piece's renderer calls
 * renderPageBitmap, which paints the background and engine page and loads the page's embedded
 * resources into the drawable's arrays. Most getters wait for readiness or return empty values
 * until then, and private inner classes adapt engine galleries, sequences, pictures, gifs,
 * footnotes, links, media and flex pages to the document interfaces.
 */
package com.syteria.reader.domain.document.epub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.syteria.kernel.QzArgbColor;
import com.syteria.kernel.QzAudioInfo;
import com.syteria.kernel.QzAudioParaInfo;
import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzChapterAudioInfo;
import com.syteria.kernel.QzConstants;
import com.syteria.kernel.QzFileInfo;
import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.QzFlowRenderOption;
import com.syteria.kernel.QzParaInfo;
import com.syteria.kernel.QzPos;
import com.syteria.kernel.QzStream;
import com.syteria.kernel.QzUtils;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.kernel.epublib.QzeBook;
import com.syteria.kernel.epublib.QzeConstants;
import com.syteria.kernel.epublib.QzeExternLinkInfo;
import com.syteria.kernel.epublib.QzeFlexPage;
import com.syteria.kernel.epublib.QzeFootnoteInfo;
import com.syteria.kernel.epublib.QzeGallery;
import com.syteria.kernel.epublib.QzeHitTestInfo;
import com.syteria.kernel.epublib.QzeLinkInfo;
import com.syteria.kernel.epublib.QzePage;
import com.syteria.kernel.epublib.QzePageEx;
import com.syteria.kernel.epublib.QzePreText;
import com.syteria.kernel.epublib.QzeSequential;
import com.syteria.reader.QzApp;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.domain.document.ContentTable;
import com.syteria.reader.domain.document.DocLayoutParams;
import com.syteria.reader.domain.document.DocRenderParams;
import com.syteria.reader.domain.document.EmbeddedStream;
import com.syteria.reader.domain.document.Footnote;
import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.domain.document.GifImage;
import com.syteria.reader.domain.document.Hyperlink;
import com.syteria.reader.domain.document.Illustration;
import com.syteria.reader.domain.document.ImageContent;
import com.syteria.reader.domain.document.Media;
import com.syteria.reader.domain.document.MediaSource;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.PageCache;
import com.syteria.reader.domain.document.PageListener;
import com.syteria.reader.domain.document.ParaAudio;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.Poster;
import com.syteria.reader.domain.document.PreformattedText;
import com.syteria.reader.domain.document.QzMusic;
import com.syteria.reader.domain.document.RichTextBlock;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.domain.document.TypesettingContext;
import com.syteria.reader.domain.document.TypesettingContextListener;
import com.syteria.reader.ui.reading.exam.base.MemoryCacheUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Acts as both the context listener and the single-page typesetting listener, so the typesetting
 * context can report the finished or discarded page and, later, the total page count; most fields
 * below are written by those callbacks and read by the getters and doDraw.
 */
public class EpubSinglePageDrawable extends EpubPageDrawable implements
		TypesettingContextListener, EpubSingleTypesettingListener {

	/**
	 * Compared by reference with each cached piece's render params in doDraw, so assigning a new
	 * instance in setRenderParams makes every older piece mismatch and be rebuilt.
	 */
	private EpubRenderParams mRenderParams;

	/**
	 * Starts as the object returned by addTypesettingRequest and is replaced by the one passed to
	 * onTypesettingDone; its chapter index and page-in-chapter index select the engine page for
	 * every lookup, and its discarded flag ends waitForReady.
	 */
	private EpubSingleTypesettingResult mTypesettingResult;

	private volatile boolean mIsReady; // boolean may be updated by worker thread or
								// main thread.
	private boolean mIsTypesettingEnd; // set true if the task envolving the
										// drawable is finished or discarded to
										// free resouce.
	private long mPageIndex;
	/**
	 * Filled once in doDraw from the content table and set to an empty string when typesetting
	 * yields nothing to draw; null means not yet computed.
	 */
	private String mChapterName;

	/**
	 * Both status strings are formatted lazily in doDraw and kept once set.
	 */
	private String mChapterPosInfo;
	private String mPageNumInfo;

	/**
	 * Reference counted: the constructor takes two references, one released by the typesetting
	 * callbacks and one by discard.
	 */
	private final EpubTypesettingContext mTypesettingContext;

	/**
	 * Anchor built from the requested one against this context; an empty anchor marks a blank page
	 * that draws only the background and loads no extra resources.
	 */
	private final EpubSinglePageAnchor mPageAnchor;

	private final ContentTable mContentTable;

	/**
	 * Source of the cached page bitmaps; pieces taken from it are handed back with discardPiece or
	 * releasePiece.
	 */
	private final PageCache mPageCache;

	/**
	 * May be null; when set it hears about finished typesetting and about renders that loaded the
	 * page's extra resources.
	 */
	private final PageListener mListener;

	/**
	 * Set only for full-screen spread chapters by loadPosterAndIllustrations; null otherwise.
	 */
	private EpubPoster mPoster;

	/**
	 * The resource arrays start empty, are refilled by LoadExtraResource during rendering, are
	 * reset to empty when typesetting gives nothing to draw, and are set to null by doDiscard,
	 * which is why several getters check for null.
	 */
	private EpubIllustration[] mIllustrations;
	private EpubFootnote[] mFootnotes;
	private EpubGallery[] mGalleries;
	private EpubSequenceImange[] mSequences;

	private QzVideoInfo[] mMedias;

	private EpubGifImage[] mGifImages;
	private EpubPreformattedText[] mPreformattedTexts;

	private EpubGifImage[] mBackGifImage;

	/**
	 * Piece currently shown by doDraw; mRenderingPiece below is one requested from the cache but
	 * not yet drawn. Neither is kept once it stops matching the render params, background or
	 * bounds.
	 */
	private PageCache.Piece mDrawingPiece;
	private PageCache.Piece mRenderingPiece;

	private ParaAudio[] mParasBgAudio;
	private EpubPicture[] mCodeBlock;
	/**
	 * Engine book used by media streams, resource bytes, gif decoding, code-block rendering and
	 * hyperlink resolution.
	 */
	private QzeBook mDkeBook;

	/**
	 * False until renderPageBitmap has run once; that method reads it together with the page's
	 * gallery count to decide whether extra resources are loaded again.
	 */
	boolean isused = false;
	/**
	 * Engine link entries taken from getAutoLoadImage and exposed through getWebCommpont.
	 */
	private QzeExternLinkInfo[] mWebCommpont;

	/**
	 * Every resource array starts empty rather than null so counts read zero before typesetting
	 * finishes. The request is queued last, after all fields are set, because the typesetting
	 * callbacks read them.
	 */
	public EpubSinglePageDrawable(EpubTypesettingContext typesettingContext,
			EpubSinglePageAnchor pageAnchor, ContentTable contentTable,
			EpubRenderParams renderParams, PageCache pageCache,
			PageListener listener) {

		assert typesettingContext != null && renderParams != null;
		assert pageAnchor != null && pageAnchor.getIsValid();
		assert checkAccess();

		mRenderParams = null;
		mTypesettingResult = null;
		mIsReady = false;
		mIsTypesettingEnd = false;
		mPageIndex = -1; // we don't know it yet
		mChapterName = null;
		mChapterPosInfo = null; // when first time paint, may be calculate...
		mPageNumInfo = null; // when first time paint, may be calculate...
		mPoster = null;
		mIllustrations = new EpubIllustration[0];
		mFootnotes = new EpubFootnote[0];
		mGalleries = new EpubGallery[0];
		mSequences = new EpubSequenceImange[0];
		mMedias = new QzVideoInfo[0];
		mGifImages = new EpubGifImage[0];
		mPreformattedTexts = new EpubPreformattedText[0];
		mBackGifImage = new EpubGifImage[0];
		mDrawingPiece = null;
		mRenderingPiece = null;
		mParasBgAudio = new ParaAudio[0];
		mCodeBlock = new EpubPicture[0];
		mDkeBook = null;
		mWebCommpont = new QzeExternLinkInfo[0];
		mTypesettingContext = typesettingContext;
		// Two references: one is released by onTypesettingDone or onTypesettingDiscarded when the
		// queued request ends, the other by discard, so each path balances one acquire.
		mTypesettingContext.acquireRef();
		mTypesettingContext.acquireRef();
		mPageAnchor = new EpubSinglePageAnchor(typesettingContext, pageAnchor,
				0L);
		mContentTable = contentTable;
		mRenderParams = renderParams;
		mPageCache = pageCache;
		mListener = listener;
		// Read before the request is queued: once it is, the observer thread may render the page,
		// and the render thread loads its pictures from mDkeBook.
		mDkeBook=typesettingContext.getDkeBook();
		// The returned result is used until onTypesettingDone replaces it; discard and isDiscarded
		// rely on it being non-null.
		mTypesettingResult = mTypesettingContext.addTypesettingRequest(mPageAnchor, this);

	}

	/**
	 * Meaningful once typesetting has finished; before that it reads whatever the initial request
	 * result holds.
	 */
	public long getChapterIndex() {
		return mTypesettingResult.mChapterIndex;
	}

	public long getChapterPageIndex() {
		return mTypesettingResult.mChapterPageIndex;
	}

	@Override
	public long getPageIndex() {
		assert checkAccess();
		return mPageIndex;
	}

	/**
	 * Returns false in every case, so doDraw reaches its status-line drawing for every typeset,
	 * non-empty page.
	 */
	@Override
	public boolean getShouldFullScreen() {
		assert checkAccess();
		if (!mIsTypesettingEnd || !mPageAnchor.isEmpty()) {

		}
		return false;
	}

	@Override
	public PageAnchor getPageAnchor() {
		assert checkAccess();
		return mPageAnchor;
	}

	/**
	 * Blocks in waitForReady; if the result is discarded first, an empty anchor comes back instead
	 * of the page range.
	 */
	@Override
	public TextAnchor getTextAnchor() {
		assert checkAccess();
		if (!waitForReady()){
			return new EpubTextAnchor();
		}	
		return new EpubTextAnchor(mPageAnchor.getStartAnchor(),
				mPageAnchor.getEndAnchor());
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
	 * Cached pieces are dropped before the new params are stored and the drawable invalidated, so
	 * the next doDraw acquires or renders pieces for the new params; pendSmoothRender runs first
	 * when a smooth transition is asked for.
	 */
	@Override
	public void setRenderParams(DocRenderParams docParams, boolean isSmoothRender) {
		assert checkAccess();

		if (isSmoothRender) {
			pendSmoothRender();
		}
		discardPageCache();

		// The params must be EpubRenderParams; any other type makes the cast throw.
		mRenderParams = (EpubRenderParams) docParams;
		invalidateSelf();
	}

	@Override
	public int getIllustrationCount() {
		assert checkAccess();
		// The assertion fires only with assertions enabled; the runtime check still returns 0 for
		// a page that is not ready or whose arrays were released.
		assert (isReady());
		return isReady() && mIllustrations != null ? mIllustrations.length : 0;
	}

	/**
	 * Poster presence is read without a readiness check; there is at most one.
	 */
	@Override
	public int getPosterCount() {
		return mPoster != null ? 1 : 0;
	}

	@Override
	public int getFootnoteCount() {
		assert checkAccess();
		return isReady() && mFootnotes != null ? mFootnotes.length : 0;
	}

	@Override
	public int getMediaCount() {
		assert checkAccess();
		return isReady() && mMedias != null ? mMedias.length : 0;
	}

	@Override
	public int getParaAudioCount() {
		assert checkAccess();
		return isReady() && mParasBgAudio != null ? mParasBgAudio.length : 0;
	}

	/**
	 * No null check here: every shown call of doDiscard, which nulls these arrays, is paired with
	 * clearing mIsReady, so the ready check covers it.
	 */
	@Override
	public int getGalleryCount() {
		assert checkAccess();
		return isReady() ? mGalleries.length : 0;
	}

	@Override
	public int getPreformattedTextCount() {
		assert checkAccess();
		return isReady() ? mPreformattedTexts.length : 0;
	}

	@Override
	public int getGifImageCount() {
		assert checkAccess();
		return isReady() ? mGifImages.length : 0;
	}

	/**
	 * The full drawable bounds come back only when the engine marks the typeset page as stuffing;
	 * a page not yet ready or with an empty anchor gives a zero rect.
	 */
	@Override
	public Rect getStuffingBounds() {
		assert checkAccess();

		final Rect stuffingBounds;
		if (!isReady()) {
			stuffingBounds = new Rect(0, 0, 0, 0);
		} else if (mPageAnchor.isEmpty()) {
			stuffingBounds = new Rect(0, 0, 0, 0);
		} else {
			QzePageEx dkePage =
					(QzePageEx) mTypesettingContext.getDkeBook()
					.getPageOfChapterEx(mTypesettingResult.mChapterIndex,
							mTypesettingResult.mChapterPageIndex);
			stuffingBounds = dkePage.isStuffing() ? getBounds()
					: new Rect(0, 0, 0, 0);
		}

		return stuffingBounds;
	}

	/**
	 * Counterpart of getStuffingBounds for blank pages: whole bounds for a ready page whose anchor
	 * is empty, a zero rect otherwise.
	 */
	@Override
	public Rect getEmptyBounds() {
		assert checkAccess();
		return !isReady() ? new Rect(0, 0, 0, 0)
				: mPageAnchor.isEmpty() ? getBounds() : new Rect(0, 0, 0, 0);
	}

	@Override
	public int getComicFrameCount() {
		return 0;
	}

	/**
	 * Runs only once per result: the discarded check makes a second call do nothing, so
	 * removeContextListener and releaseRef are not repeated. If typesetting has not ended yet, the
	 * resources are freed later by the runnable posted from the typesetting callback instead.
	 */
	@Override
	public void discard() {
		assert checkAccess();

		if (!mTypesettingResult.isDiscarded()) {
			mTypesettingResult.discard();
			if (mIsTypesettingEnd) {
				doDiscard();
				mIsReady = false;
			}
			discardPageCache();
			mTypesettingContext.removeContextListener(this);
			mTypesettingContext.releaseRef();
		}
	}

	@Override
	public void freeCache() {
	}

	/**
	 * Polls every 50 ms with no time limit, blocking the calling thread until the page is ready or
	 * the result is discarded. Interrupts are logged and polling continues.
	 */
	@Override
	public boolean waitForReady() {
		assert checkAccess();
		while (!mTypesettingResult.isDiscarded()) {
			if (isReady()) {
				return true;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean isDiscarded() {
		assert checkAccess();
		return mTypesettingResult.isDiscarded();
	}

	@Override
	public boolean isReady() {
		assert checkAccess();
		return mIsReady;
	}

	/**
	 * Only chapter links are reported. A target such as "ch2.xhtml#note3" is split at '#' into
	 * target "ch2.xhtml" and id "note3"; a target without '#' gets an empty id.
	 */
	@Override
	public Hyperlink hitTestHyperlink(Point hitPoint) {
		assert checkAccess();
		if (!isReady()){
			return null;
		}
		if (mPageAnchor.isEmpty()){
			return null;
		}		
			QzPos dkHitPoint = new QzPos();
			dkHitPoint.mX = hitPoint.x;
			dkHitPoint.mY = hitPoint.y;
			String target, id;
			QzePage dkePage = mTypesettingContext.getDkeBook()
			.getPageOfChapterEx(mTypesettingResult.mChapterIndex,
					mTypesettingResult.mChapterPageIndex);
			QzeLinkInfo hitTestChapterLink = dkePage.hitTestLink(dkHitPoint);
			if (hitTestChapterLink != null) {
				if (hitTestChapterLink.mLinkTarget.contains("#")) {
					target = hitTestChapterLink.mLinkTarget.split("#")[0];
					id = hitTestChapterLink.mLinkTarget.split("#")[1];
				} else {
					target = hitTestChapterLink.mLinkTarget;
					id = "";
				}
				return new EpubHyperlink(QzConstants.QZE_PAGEOBJ_CHAPTER_LINK, id, target, null);
			}
			return null;

	}

	@Override
	public EpubTextAnchor hitTestText(Point startPoint, Point endPoint) {
		// A page that is not ready, or a range the engine resolves to fewer than two positions,
		// gives an empty anchor.
		if (!isReady()) {
			return new EpubTextAnchor();
		}
		QzPos dkStartPoint = new QzPos(startPoint.x, startPoint.y);
		QzPos dkEndPoint = new QzPos(endPoint.x, endPoint.y);
		QzePage qzePage = mTypesettingContext.getDkeBook()
				.getPageOfChapterEx(
						mTypesettingResult.mChapterIndex,
						mTypesettingResult.mChapterPageIndex);
		// The engine returns the start and end flow positions of the selection; each is converted
		// to a char anchor from its chapter, paragraph and atom indexes.
		QzFlowPosition[] dkFlowPositions = qzePage.getSelectionRange(
				dkStartPoint, dkEndPoint);
		if (dkFlowPositions == null || dkFlowPositions.length < 2) {
			return new EpubTextAnchor();
		}
		EpubCharAnchor startAnchor = EpubEngineHelper.getCharAnchor(
				dkFlowPositions[0].mChapterIndex,
				dkFlowPositions[0].mParaIndex, dkFlowPositions[0].mAtomIndex);
		EpubCharAnchor endAnchor = EpubEngineHelper.getCharAnchor(
				dkFlowPositions[1].mChapterIndex,
				dkFlowPositions[1].mParaIndex, dkFlowPositions[1].mAtomIndex);
		EpubTextAnchor	textAnchor = EpubEngineHelper.getTextAnchor(
				startAnchor, endAnchor);
		return textAnchor;
	}
	/**
	 * A single point becomes a one-pixel range from x to x + 1 so the engine reports the character
	 * under the point. Text inside a gallery is resolved by the gallery's own engine object; page
	 * text is also clipped to this page's text anchor.
	 */
	@Override
	public EpubTextAnchor hitTestText(Point hitPoint) {
		assert checkAccess();

		EpubTextAnchor textAnchor;
		EpubGallery gallery = pickUpGallery(hitPoint);
		if (gallery != null) {
			Log.e("xmf", "hitTestText gallery != null");
			QzPos dkHitPoint = new QzPos();
			dkHitPoint.mX = hitPoint.x;
			dkHitPoint.mY = hitPoint.y;
			QzFlowPosition[] dkFlowPositions = gallery.mDkeGallery
					.getSelectionRange(
							dkHitPoint,
							new QzPos(dkHitPoint.mX + 1, dkHitPoint.mY));
			if (dkFlowPositions == null || dkFlowPositions.length < 2) {
				textAnchor = new EpubTextAnchor();
			} else {
				EpubCharAnchor startAnchor = EpubEngineHelper.getCharAnchor(
						dkFlowPositions[0].mChapterIndex,
						dkFlowPositions[0].mParaIndex,
						dkFlowPositions[0].mAtomIndex);
				EpubCharAnchor endAnchor = EpubEngineHelper.getCharAnchor(
						dkFlowPositions[1].mChapterIndex,
						dkFlowPositions[1].mParaIndex,
						dkFlowPositions[1].mAtomIndex);
				textAnchor = EpubEngineHelper.getTextAnchor(startAnchor,
						endAnchor);
			}

		} else {
			QzPos dkHitPoint = new QzPos();
			dkHitPoint.mX = hitPoint.x;
			dkHitPoint.mY = hitPoint.y;
			QzePage qzePage = mTypesettingContext.getDkeBook()
					.getPageOfChapterEx(
							mTypesettingResult.mChapterIndex,
							mTypesettingResult.mChapterPageIndex);
			QzFlowPosition[] dkFlowPositions = qzePage.getSelectionRange(
					dkHitPoint,
					new QzPos(dkHitPoint.mX + 1, dkHitPoint.mY));
			if (dkFlowPositions.length < 2) {
				textAnchor = new EpubTextAnchor();
			} else {
				EpubCharAnchor startAnchor = EpubEngineHelper
						.getCharAnchor(dkFlowPositions[0].mChapterIndex,
								dkFlowPositions[0].mParaIndex,
								dkFlowPositions[0].mAtomIndex);
				EpubCharAnchor endAnchor = EpubEngineHelper
						.getCharAnchor(dkFlowPositions[1].mChapterIndex,
								dkFlowPositions[1].mParaIndex,
								dkFlowPositions[1].mAtomIndex);
				textAnchor = EpubEngineHelper.getTextAnchor(startAnchor,
						endAnchor);
				Log.e("xmf",
						"hitTestText (EpubTextAnchor) textAnchor.intersect(");
				// getTextAnchor waits for readiness, so this intersection keeps only the part of
				// the hit range that lies on this page.
				textAnchor = (EpubTextAnchor) textAnchor
						.intersect(getTextAnchor());
			}

		}
		return textAnchor;
	}

	/**
	 * Returns the first illustration whose clipped bounds contain the point, or -1 when none does
	 * or the page is not ready.
	 */
	@Override
	public int hitTestIllustration(Point hitPoint) {
		assert checkAccess();

		if (!isReady())
			return -1;

		for (int i = 0; i < mIllustrations.length; i++) {
			if (mIllustrations[i].mBounds.contains(hitPoint.x, hitPoint.y))
				return i;
		}
		return -1;
	}

	/**
	 * Same search as hitTestIllustration, limited to active illustrations.
	 */
	@Override
	public int hitTestActiveIllustration(Point hitPoint) {
		assert checkAccess();

		if (!isReady())
			return -1;
		for (int i = 0; i < mIllustrations.length; i++) {
			if (mIllustrations[i].isActive()
					&& mIllustrations[i].mBounds.contains(hitPoint.x,
							hitPoint.y))
				return i;
		}
		return -1;
	}

	/**
	 * Asks the engine page directly; the mFootnotes array plays no part in this hit test.
	 */
	@Override
	public QzeFootnoteInfo hitTestFootnote(Point hitPoint) {
		assert checkAccess();

		if (!isReady()) {
			return null;
		}

		QzPos dkHitPoint = new QzPos();
		dkHitPoint.mX = hitPoint.x;
		dkHitPoint.mY = hitPoint.y;
		QzePage dkePage = mTypesettingContext.getDkeBook()
				.getPageOfChapterEx(mTypesettingResult.mChapterIndex,
						mTypesettingResult.mChapterPageIndex);
		return dkePage.hitTestFootnote(dkHitPoint);
	}

	/**
	 * Each engine media box is converted with toRect on every test; the first one containing the
	 * point wins.
	 */
	@Override
	public int hitTestMedia(Point hitPoint) {
		assert checkAccess();

		if (!isReady())
			return -1;
		for (int i = 0; i < mMedias.length; i++) {
			if (mMedias[i].mRectBox.toRect().contains(hitPoint.x, hitPoint.y))
				return i;
		}
		return -1;
	}

	/**
	 * Tests each gallery's whole boundary on the page, not only its image area.
	 */
	@Override
	public int hitTestGallery(Point hitPoint) {
		assert checkAccess();

		if (!isReady())
			return -1;
		for (int i = 0; i < mGalleries.length; i++) {
			if (mGalleries[i].mPageBounds.contains(hitPoint.x, hitPoint.y))
				return i;
		}
		return -1;
	}

	/**
	 * Returns -1 whatever the anchor is.
	 */
	@Override
	public int hitTestGallery(TextAnchor textAnchor) {
		assert checkAccess();

		return -1;
	}

	/**
	 * Returns -1 for every point, so posters are never reported by this hit test.
	 */
	@Override
	public int hitTestPoster(Point hitPoint) {

		return -1;
	}

	/**
	 * Returns -1 for every point.
	 */
	@Override
	public int hitTestPreformattedText(Point hitPoint) {
		assert checkAccess();

		return -1;
	}

	/**
	 * Only active gif images are tested, in array order.
	 */
	@Override
	public int hitTestGifImage(Point hitPoint) {
		assert checkAccess();

		if (!isReady())
			return -1;

		for (int i = 0; i < mGifImages.length; i++) {
			if ((mGifImages[i]).isActive()
					&& mGifImages[i].mBounds.contains(hitPoint.x, hitPoint.y))
				return i;
		}
		return -1;
	}

	// 坐标转换
	@Override
	public Point drawable2page(Point drawablePoint) {
		// Coordinate conversion is not supported by this drawable: with assertions on, each of
		// these four methods fails, otherwise it returns null.
		assert false;
		return null;
	}

	@Override
	public Rect drawable2page(Rect drawableRect) {
		assert false;
		return null;
	}

	@Override
	public Point page2drawable(Point pagePoint) {

		assert false;
		return null; // don't support
	}

	@Override
	public Rect page2drawable(Rect pageRect) {
		assert false;
		return null; // don't support
	}

	/**
	 * Blocks until ready; the index is not range checked, so an index outside the illustration
	 * count throws.
	 */
	@Override
	public Illustration getIllustration(int index) {
		assert checkAccess();
		return !waitForReady() ? null : mIllustrations[index];
	}

	@Override
	public Poster getPoster(int index) {
		return index == 0 ? mPoster : null;
	}

	@Override
	public Footnote getFootnote(int index) {
		assert checkAccess();
		return !waitForReady() ? null : mFootnotes[index];
	}

	@Override
	public QzVideoInfo getMedia(int index) {
		assert checkAccess();
		return !waitForReady() ? null : mMedias[index];
	}

	@Override
	public ParaAudio getParaAudio(int index) {
		assert checkAccess();
		return !waitForReady() ? null : mParasBgAudio[index];
	}

	@Override
	public Rect getIllustrationBounds(int index) {
		assert checkAccess();
		// Returns the illustration's own bounds object, so a caller changing it changes the
		// picture's bounds.
		return !waitForReady() ? new Rect() : mIllustrations[index].mBounds;
	}

	@Override
	public Rect getPosterBounds(int index) {
		assert checkAccess();
		// Only index 0 can hold a poster; any other index, or no poster, gives an empty Rect.
		return !waitForReady() ? new Rect() :
				(mPoster != null && index == 0) ? 
				mPoster.mBounds : new Rect();
	}

	@Override
	public Rect getFootnoteBounds(int index) {
		assert checkAccess();
		return !waitForReady() ? new Rect() :
				mFootnotes[index].mPageBounds;
	}

	@Override
	public Rect getMediaBounds(int index) {
		assert checkAccess();
		return !waitForReady() ? new Rect() :
				mMedias[index].mRectBox.toRect();
	}

	/**
	 * With no gif images the index is ignored and null comes back; otherwise the index must be in
	 * range.
	 */
	@Override
	public GifImage getGifImage(int index) {
		assert checkAccess();
		return waitForReady() && mGifImages != null && mGifImages.length != 0
				? mGifImages[index] : null;
	}


	@Override
	public Rect getGifImageBounds(int index) {

		assert checkAccess();
		// The two empty cases differ: an empty Rect when the page is discarded before it is ready,
		// null when it has no gif images.
		return !waitForReady() ? new Rect()
				: (mGifImages == null || mGifImages.length == 0) ? null : mGifImages[index].mBounds;

	}

	/**
	 * Whole engine page text without script conversion; an empty string if the page is discarded
	 * before it is ready.
	 */
	@Override
	public String getOriginalTextContent() {
		assert checkAccess();

		if (!waitForReady()) {
			return "";
		}

		QzePage qzePage = mTypesettingContext.getDkeBook()
				.getPageOfChapterEx(
						mTypesettingResult.mChapterIndex,
						mTypesettingResult.mChapterPageIndex);

		return qzePage.getTextContent();
	}

	@Override
	public String getOriginalTextContent(TextAnchor textAnchor) {
		assert checkAccess();
		assert textAnchor != null;

		// The anchor is calibrated against the book, then intersected with this page's range so
		// text beyond the page edges is left out; the engine extracts the text between the two
		// resulting flow positions.
		if (!waitForReady()) {
			return "";
		}
		EpubEngineHelper.calibrateAnchor(
				mTypesettingContext.getDkeBook(), textAnchor);
		QzePage qzePage = mTypesettingContext.getDkeBook()
				.getPageOfChapterEx(
						mTypesettingResult.mChapterIndex,
						mTypesettingResult.mChapterPageIndex);

		final EpubTextAnchor epubTextAnchor = (EpubTextAnchor) textAnchor
				.intersect(getTextAnchor());
		
		
		QzFlowPosition dkStartPos =epubTextAnchor.getStartAnchor().
				getDkFlowPosition(mTypesettingContext.getDkeBook());
		QzFlowPosition dkEndPos =epubTextAnchor.getEndAnchor().
				getDkFlowPosition(mTypesettingContext.getDkeBook());

		return qzePage.getTextContentOfRange(dkStartPos,(dkEndPos));
	}

	@Override
	public String getTextContent() {
		assert checkAccess();
		assert (isReady());

		// mChsToChtChars decides whether the text passes through QzUtils.chs2chtText; the
		// conversion runs on every call and nothing is cached.
		if (!mRenderParams.mChsToChtChars) {
			return getOriginalTextContent();
		} else {
			return QzUtils.chs2chtText(getOriginalTextContent());
		}
	}

	@Override
	public String getTextContent(TextAnchor textAnchor) {
		assert checkAccess();
		assert (isReady());

		if (!mRenderParams.mChsToChtChars) {
			return getOriginalTextContent(textAnchor);
		} else {
			return QzUtils.chs2chtText(getOriginalTextContent(textAnchor));
		}
	}

	/**
	 * Bounds are the union of the engine's text boxes, each rounded to whole pixels. Boxes (10.4,
	 * 20.6, 50.5, 40) and (5, 45, 30, 60) become (10, 21, 51, 40) and (5, 45, 30, 60), whose union
	 * is (5, 21, 51, 60). An anchor inside a gallery is measured by that gallery's engine object;
	 * no boxes leaves an empty Rect.
	 */
	@Override
	public Rect getTextBounds(TextAnchor textAnchor) {
		assert checkAccess();
		assert isReady();
		assert textAnchor != null;
		EpubEngineHelper.calibrateAnchor(
				mTypesettingContext.getDkeBook(), textAnchor);

		Rect textBounds;
		if (textAnchor == null)
			textBounds = new Rect();
		else {
			final EpubTextAnchor epubTextAnchor = (EpubTextAnchor) textAnchor;
			EpubGallery gallery = pickUpGallery(epubTextAnchor);
			if (gallery != null) {
				QzBox[] dkPageTextBoxes = gallery.mDkeGallery
						.getTextRects(epubTextAnchor
								.getStartAnchor()
								.getDkFlowPosition(
										mTypesettingContext
												.getDkeBook()),
								(epubTextAnchor
										.getEndAnchor()
										.getDkFlowPosition(mTypesettingContext
												.getDkeBook()))
								);
				textBounds = new Rect();
				for (int i = 0; i < dkPageTextBoxes.length; ++i) {
					textBounds.union(new Rect(Math
							.round(dkPageTextBoxes[i].mX0), Math
							.round(dkPageTextBoxes[i].mY0), Math
							.round(dkPageTextBoxes[i].mX1), Math
							.round(dkPageTextBoxes[i].mY1)));
				}
			} else {

				QzePage qzePage = mTypesettingContext.getDkeBook()
						.getPageOfChapterEx(
								mTypesettingResult.mChapterIndex,
								mTypesettingResult.mChapterPageIndex);
				QzBox[] dkPageTextBoxes = qzePage
						.getTextRects(epubTextAnchor
								.getStartAnchor()
								.getDkFlowPosition(
										mTypesettingContext
												.getDkeBook()),
										(epubTextAnchor
												.getEndAnchor()
												.getDkFlowPosition(mTypesettingContext
														.getDkeBook()))
										);

				textBounds = new Rect();
				for (int i = 0; i < dkPageTextBoxes.length; ++i) {
					textBounds.union(new Rect(Math
							.round(dkPageTextBoxes[i].mX0), Math
							.round(dkPageTextBoxes[i].mY0), Math
							.round(dkPageTextBoxes[i].mX1), Math
							.round(dkPageTextBoxes[i].mY1)));
				}
			}
		}
		return textBounds;
	}

	/**
	 * Like getTextBounds, but keeps one rounded Rect per engine box and puts them in reading order
	 * with sortTextRects; an empty array comes back if the page is discarded before it is ready.
	 */
	@Override
	public Rect[] getTextRects(TextAnchor textAnchor) {
		assert checkAccess();
		assert isReady();
		assert textAnchor != null;

		if (!waitForReady()) {
			return new Rect[0];
		}
		EpubEngineHelper.calibrateAnchor(
				mTypesettingContext.getDkeBook(), textAnchor);

		Rect[] textRects;

		if (textAnchor == null) {
			textRects = new Rect[0];
		} else {
			EpubTextAnchor epubTextAnchor = (EpubTextAnchor) textAnchor;
			EpubGallery gallery = pickUpGallery(epubTextAnchor);
			if (gallery != null) {

				QzBox[] dkPageTextBoxes = gallery.mDkeGallery
						.getTextRects(epubTextAnchor
								.getStartAnchor()
								.getDkFlowPosition(
										mTypesettingContext
												.getDkeBook()),
								(epubTextAnchor
										.getEndAnchor()
										.getDkFlowPosition(mTypesettingContext
												.getDkeBook()))
										);
				textRects = new Rect[dkPageTextBoxes.length];
				for (int i = 0; i < textRects.length; ++i) {
					textRects[i] = new Rect(
							Math.round(dkPageTextBoxes[i].mX0),
							Math.round(dkPageTextBoxes[i].mY0),
							Math.round(dkPageTextBoxes[i].mX1),
							Math.round(dkPageTextBoxes[i].mY1));
				}
				sortTextRects(textRects);
			} else {
				QzePage qzePage = mTypesettingContext.getDkeBook()
						.getPageOfChapterEx(
								mTypesettingResult.mChapterIndex,
								mTypesettingResult.mChapterPageIndex);
				QzBox[] dkPageTextBoxes = qzePage
						.getTextRects(epubTextAnchor
								.getStartAnchor()
								.getDkFlowPosition(
										mTypesettingContext
												.getDkeBook()),
										epubTextAnchor
										.getEndAnchor()
										.getDkFlowPosition(mTypesettingContext
												.getDkeBook())
										);
				textRects = new Rect[dkPageTextBoxes.length];
				
				for (int i = 0; i < textRects.length; ++i) {
					textRects[i] = new Rect(
							Math.round(dkPageTextBoxes[i].mX0),
							Math.round(dkPageTextBoxes[i].mY0),
							Math.round(dkPageTextBoxes[i].mX1),
							Math.round(dkPageTextBoxes[i].mY1));
				}
				sortTextRects(textRects);
			}
		}
		return textRects;
	}

	/**
	 * The switch on -1 matches no case, so the default branch gives the top-left corner of the
	 * first rect in reading order; with no rects the point stays (0, 0).
	 */
	@Override
	public Point getTextStartPoint(TextAnchor textAnchor) {
		assert checkAccess();
		assert isReady();

		Point startPoint = new Point();
		Rect[] textRects = getTextRects(textAnchor);
		if (textRects.length >= 1) {
			switch (-1) {
			case 1:
				startPoint.x = textRects[0].right;
				startPoint.y = textRects[0].top;
				break;
			case 2:
				startPoint.x = textRects[0].left;
				startPoint.y = textRects[0].top;
				break;
			default:
				startPoint.x = textRects[0].left;
				startPoint.y = textRects[0].top;
				break;
			}
		}
		return startPoint;
	}

	/**
	 * As in getTextStartPoint the default branch is taken, giving the bottom-right corner of the
	 * last rect in reading order, or (0, 0) with no rects.
	 */
	@Override
	public Point getTextEndPoint(TextAnchor textAnchor) {
		assert checkAccess();
		assert isReady();

		Point endPoint = new Point();
		Rect[] textRects = getTextRects(textAnchor);
		if (textRects.length >= 1) {
			switch (-1) {
			case 1:
				endPoint.x = textRects[textRects.length - 1].left;
				endPoint.y = textRects[textRects.length - 1].bottom;
				break;
			case 2:
				endPoint.x = textRects[textRects.length - 1].right;
				endPoint.y = textRects[textRects.length - 1].bottom;
				break;
			default:
				endPoint.x = textRects[textRects.length - 1].right;
				endPoint.y = textRects[textRects.length - 1].bottom;
				break;
			}
		}
		return endPoint;
	}

	@Override
	public Gallery getGallery(int index) {
		assert checkAccess();
		return !waitForReady() ? null : mGalleries[index];
	}

	@Override
	public Rect getGalleryBounds(int index) {
		assert checkAccess();
		// Returns the gallery's page boundary object itself.
		return !waitForReady() ? new Rect() : mGalleries[index].mPageBounds;
	}

	@Override
	public PreformattedText getPreformattedText(int index) {
		assert checkAccess();
		return !waitForReady() ? null : mPreformattedTexts[index];
	}

	@Override
	public Rect getPreformattedTextBounds(int index) {
		assert checkAccess();
		return (!waitForReady()) ? new Rect() :
				mPreformattedTexts[index].mPageBounds;
	}

	/**
	 * Both branches return an empty Rect; readiness only decides whether the call blocks first.
	 */
	@Override
	public Rect getComicFrameBounds(int index) {
		assert checkAccess();
		final Rect rcBounds;
		if (!waitForReady()) {
			rcBounds = new Rect();
		} else {
			QzePage qzePage = mTypesettingContext.getDkeBook()
					.getPageOfChapterEx(
							mTypesettingResult.mChapterIndex,
							mTypesettingResult.mChapterPageIndex);
			rcBounds = new Rect();
		}
		return rcBounds;
	}

	/**
	 * Gives 1 once the page is ready and -1 if it is discarded first, for any index.
	 */
	@Override
	public int getComicFrameIndexInThread(int index) {
		assert checkAccess();

		int frameId;
		if (!waitForReady()) {
			frameId = -1;
		} else {
			QzePage qzePage = mTypesettingContext.getDkeBook()
					.getPageOfChapterEx(
							mTypesettingResult.mChapterIndex,
							mTypesettingResult.mChapterPageIndex);

			frameId = 1;
		}
		return frameId;
	}

	/**
	 * A white page is shown until typesetting ends, the background drawable alone for an empty
	 * anchor, and otherwise the best cached piece followed by the top and bottom status lines.
	 * Drawing an inexact piece invalidates again, so frames keep coming until an exact piece is
	 * shown.
	 */
	@Override
	protected void doDraw(Canvas canvas, long t) {
		assert mPageAnchor != null;

		if (!mIsTypesettingEnd) {
			drawWhitePage(canvas);
		} else {
			// The background is stretched to the full drawable size starting at the origin.
			if (mPageAnchor.isEmpty()) {
				mRenderParams.mBackgroundDrawable.setBounds(0, 0,
						getBounds().width(), getBounds().height());
				mRenderParams.mBackgroundDrawable.draw(canvas);
			} else {

				// Piece bounds are the layout page size with an even width; every piece check
				// below compares against them at scale 1.0.
				Rect pieceBounds = calcPieceBounds();

				// A changed background makes every cached piece stale, because each piece was
				// rendered with the background bitmap passed when it was acquired.
				if (updateBackground()) {
					
					discardPageCache();
				}

				// a match degree of 0 means the piece does not match at all
				if (mDrawingPiece != null) {
					// A piece is dropped when it was built with other render params or another
					// background bitmap, both compared by reference, when its bitmap was recycled,
					// or when it does not match the bounds at all.
					boolean isDrawingPiecePropError = (mDrawingPiece
							.getRenderParams() != mRenderParams
							|| mDrawingPiece.getRenderArgs() != getBackgroundBitmap()
							|| mDrawingPiece.isRecycled() || mDrawingPiece
							.matchDegree(pieceBounds,
									1.0f) == PageCache.PIECE_MATCH_NONE);
					if (isDrawingPiecePropError) {
						mPageCache.discardPiece(mDrawingPiece);
						mDrawingPiece = null;
					}
				}

				if (mRenderingPiece != null) {
					boolean isRenderingPiecePropError = (mRenderingPiece
							.getRenderParams() != mRenderParams
							|| mRenderingPiece.getRenderArgs() != getBackgroundBitmap()
							|| mRenderingPiece.isRecycled() || mRenderingPiece
							.matchDegree(pieceBounds,
									1.0f) == PageCache.PIECE_MATCH_NONE);
					if (isRenderingPiecePropError) {
						mPageCache.discardPiece(mRenderingPiece);
						mRenderingPiece = null;
					}
				}

				boolean isMatchExactly = false;
				// With no piece yet, take whatever the cache offers for this anchor, bounds and
				// params, which may be inexact or not yet rendered.
				if (mDrawingPiece == null) {
					mDrawingPiece = mPageCache.acquirePiece( mTypesettingContext, 
							mPageAnchor,
							pieceBounds,
							mRenderParams,
							1.0f, getBackgroundBitmap());
				} else {
					int curMatchDegree = mDrawingPiece.matchDegree(
							pieceBounds, 1.0f);
					// Integer.MAX_VALUE is an exact match; anything lower asks the cache again,
					// passing curMatchDegree + 1, for a better piece.
					if (curMatchDegree < Integer.MAX_VALUE) {
						// find a better one
						PageCache.Piece betterPiece = mPageCache.acquirePiece(
								mTypesettingContext, 
								mPageAnchor,
								pieceBounds, mRenderParams,
								1.0f, 
								getBackgroundBitmap(), curMatchDegree + 1);

						// use a better quality one to replace it
						if (betterPiece != null) {
							// A better piece replaces the current one only once it has been
							// rendered, so the shown piece is not swapped for an unrendered one;
							// an unrendered one is handed back with releasePiece.
							if (betterPiece.isRendered()) {
								assert !betterPiece.isRecycled();
								mPageCache.discardPiece(mDrawingPiece);
								mDrawingPiece = betterPiece;
							} else {
								mPageCache.releasePiece(betterPiece);
							}
						}
					}
				}

				if (mDrawingPiece != null) {
					isMatchExactly = mDrawingPiece.matchDegree(
							pieceBounds, 1.0f)
							== Integer.MAX_VALUE;
					// When draw returns false the white page is drawn instead; a rendered but
					// inexact piece triggers another frame.
					boolean isRendered = mDrawingPiece.draw(canvas, 0, 0,
							1.0f);
					if (!isRendered) {
						drawWhitePage(canvas);
					} else {
						if (!isMatchExactly) {
							invalidateSelf();
						}
					}
				} else {
					drawWhitePage(canvas);
				}

				// The rendering piece is forgotten once it is the one being drawn or has finished
				// rendering, and a new render is requested only when no exact piece is on screen,
				// so this drawable tracks at most one render request.
				if (mRenderingPiece == mDrawingPiece) {
					mRenderingPiece = null;
				}

				if (mRenderingPiece != null && mRenderingPiece.isRendered()) {
					mRenderingPiece = null;
				}

				if (mRenderingPiece == null && !isMatchExactly) {
					mRenderingPiece = renderPiece();
				}

				if (!getShouldFullScreen()) {
					// Status text uses the status height as its size; the top line is drawn only
					// when the layout's outer top padding is at least that tall, and the bottom
					// line likewise with the bottom padding.
					mTextPaint.setTextSize(mRenderParams.mStatusHeight);

					// draw top status
					if (mTypesettingContext.getLayoutParams().mPageOuterPadding.top >= mRenderParams.mStatusHeight) {
						// The chapter name is worked out once: the book title by default, replaced
						// by the title of the content entry for this page, then converted when
						// mChsToChtChars is set.
						if (mChapterName == null) {
							mChapterName = mContentTable.getTitle();
							ContentEntry chapterEntry = mContentTable
									.findEntry(mPageAnchor);
							if (chapterEntry != null) {
								mChapterName = chapterEntry.getTitle();
							}

							if (mRenderParams.mChsToChtChars) {
								mChapterName = QzUtils
										.chs2chtText(mChapterName);
							}
						}

						// The top width is split between book title and chapter name in proportion
						// to their lengths. With a 6-character title, a 12-character chapter name
						// and 900 px between the outer paddings, the title gets round(900 * 6 /
						// 18) = 300 and the chapter 600. The chapter weight is zero when hidden,
						// empty, or the same string object as the title while the title is shown.
						float bookNameWeight = (float) (mRenderParams.mShowBookName ? mContentTable
								.getTitle().length()
								: 0);

						float chapterNameWeight = (float) ((mRenderParams.mShowChapterName
								&& !TextUtils.isEmpty(mChapterName) && (!mRenderParams.mShowBookName || mChapterName != mContentTable
								.getTitle())) ? mChapterName.length() : 0);

						int totalWidth = getBounds().width()
								- (getLayoutParams().mPageOuterPadding.left + getLayoutParams().mPageOuterPadding.right);
						// Float.compare(weight, 1) > 0 draws a part only when its text is longer
						// than one character.
						if (Float.compare(bookNameWeight, 1) > 0) {
							mTextPaint.setTypeface(mZhTypeface);
							drawTopStatus(
									canvas,
									mContentTable.getTitle(),
									3,
									Math
											.round((totalWidth * bookNameWeight)
													/ (bookNameWeight + chapterNameWeight)),
									mTextPaint);
						}

						if (Float.compare(chapterNameWeight, 1) > 0) {
							mTextPaint.setTypeface(mZhTypeface);
							drawTopStatus(
									canvas,
									mChapterName,
									(mRenderParams.mCollapseHiddenStatus && !mRenderParams.mShowBookName) ? 3
											: 5,
									Math
											.round((totalWidth * chapterNameWeight)
													/ (bookNameWeight + chapterNameWeight)),
									mTextPaint);
						}
					}

					// draw bottom status
					if (mTypesettingContext.getLayoutParams().mPageOuterPadding.bottom >= mRenderParams.mStatusHeight) {
						// Page numbers wait until the global index is known; index 41 in a
						// 300-page book reads "42 / 300".
						if (mPageNumInfo == null && mPageIndex >= 0) {
							mPageNumInfo = String.format("%d / %d",
									getPageIndex() + 1,
									mTypesettingContext.getPageCount());
						}

						// Pages left in the chapter: the chapter page count minus this page's
						// index in it, so page index 5 of a 20-page chapter gives 15, formatted
						// with mChapterPosPattern or plain "%d".
						if (mChapterPosInfo == null
								&& mTypesettingContext.getChapterPageCount(
										getChapterIndex()) >=
								0) {
							mChapterPosInfo = String.format(
									!TextUtils
											.isEmpty(mRenderParams.mChapterPosPattern) ? mRenderParams.mChapterPosPattern
											: "%d", (mTypesettingContext
											.getChapterPageCount(getChapterIndex()) - mTypesettingResult.mChapterPageIndex));
						}

						if (!TextUtils.isEmpty(mPageNumInfo)) {
							mTextPaint.setTypeface(mNumTypeface);
							drawBottomNumStatus(
									canvas,
									mPageNumInfo,
									(mRenderParams.mCollapseHiddenStatus && !mRenderParams.mShowChapterPos) ? 5
											: 1, mTextPaint);
						}

						if (mRenderParams.mShowChapterPos
								&& mChapterPosInfo != null) {
							mTextPaint.setTypeface(mZhTypeface);
							drawBottomStatus(canvas, mChapterPosInfo,
									5, mTextPaint);
						}
					}

				}
			}
		}
	}


	/**
	 * Both pieces go back to the cache through discardPiece and are forgotten, so the next doDraw
	 * starts again from acquirePiece.
	 */
	@Override
	protected void discardPageCache() {
		if (mDrawingPiece != null) {
			mPageCache.discardPiece(mDrawingPiece);
			mDrawingPiece = null;
		}
		if (mRenderingPiece != null) {
			mPageCache.discardPiece(mRenderingPiece);
			mRenderingPiece = null;
		}
	}

	/**
	 * Called once the context knows the page count, possibly off the drawing thread; the global
	 * index is recomputed from the current result and the redraw is posted, skipped if the
	 * drawable was discarded by then.
	 */
	@Override
	public void onPageCounted(final TypesettingContext context, long pageCount) {
		if (mTypesettingResult != null) {
			mPageIndex = calcPageIndex(mTypesettingResult);
		}
		post(new Runnable() {

			@Override
			public void run() {
				if (!isDiscarded()) {
					invalidateSelf();
				}
			}
		});
	}

	@Override
	public void onTypesettingDone(EpubSingleTypesettingResult result) {
		assert mTypesettingContext != null && mTypesettingContext.mIsValid;
		assert mPageAnchor != null && mPageAnchor.getIsStrong();

		// 设置结果
		mTypesettingResult = result;
		// 页落点
		if (mTypesettingContext.getPageCount() >= 0) {
			// The global page index needs every chapter's page count; until the context has
			// counted pages, this drawable listens for onPageCounted instead.
			mPageIndex = calcPageIndex(mTypesettingResult);
		} else {
			mTypesettingContext.addContextListener(this);
		}

		// 非可用性检测
		if (!mTypesettingResult.isDiscarded() && !mPageAnchor.isEmpty()
				&& !mRenderParams.mWillNotDraw) {
			QzePage qzePage = mTypesettingContext.getDkeBook()
					.getPageOfChapterEx(
							mTypesettingResult.mChapterIndex,
							mTypesettingResult.mChapterPageIndex);

			if (!mPageAnchor.isEmpty()) {
				assert mRenderingPiece == null;
				if (mRenderingPiece == null) {
					// Non-empty pages start their bitmap render right away instead of waiting for
					// the first doDraw.
					mRenderingPiece = renderPiece();
				}
			}

		} else {
			// Discarded, blank or not-to-be-drawn pages get empty resource arrays and an empty
			// chapter name, so counts read zero and the status line skips the chapter name.
			mChapterName = "";
			mIllustrations = new EpubIllustration[0];
			mGalleries = new EpubGallery[0];
			mSequences = new EpubSequenceImange[0];
			mBackGifImage = new EpubGifImage[0];
			mPoster = null;
			mGifImages = new EpubGifImage[0];
			mCodeBlock = new EpubPicture[0];
			mParasBgAudio = new ParaAudio[0];
			mMedias = new QzVideoInfo[0];
			mWebCommpont = new QzeExternLinkInfo[0];
			mPreformattedTexts = new EpubPreformattedText[0];
		}

		// 排版结束
		mIsReady = true;
		// mIsReady is set before posting so waiting getters on other threads can proceed, while
		// mIsTypesettingEnd, which doDraw and discard read, is set only inside the posted
		// runnable. If discard ran in between, this runnable frees the resources that discard
		// skipped.
		post(new Runnable() {

			@Override
			public void run() {
				mIsTypesettingEnd = true;
				if (mTypesettingResult.isDiscarded()) {
					doDiscard();
					mIsReady = false;
				}
				if (mListener != null) {
					mListener.onPageTypesetted(null, EpubSinglePageDrawable.this);
				}
				invalidateSelf();
			}
		});

		// Releases the reference taken for this request in the constructor; discard releases the
		// other one.
		mTypesettingContext.releaseRef();
	}

	/**
	 * The page stops being ready at once; the posted runnable marks typesetting ended and frees
	 * the resource wrappers, then the request's reference is released.
	 */
	@Override
	public void onTypesettingDiscarded(EpubSingleTypesettingResult result) {
		assert mTypesettingResult.isDiscarded();

		mIsReady = false;
		post(new Runnable() {

			@Override
			public void run() {
				mIsTypesettingEnd = true;
				doDiscard();
				invalidateSelf();
			}
		});

		mTypesettingContext.releaseRef();
	}

	/**
	 * Releases every resource wrapper and sets each array to null; footnotes, preformatted texts,
	 * paragraph audio and components are only set to null. Null entries are skipped in every array
	 * except mMedias.
	 */
	private void doDiscard() {

		// 释放海报连接
		if (mPoster != null) {
			mPoster.discard();
			mPoster = null;
		}

		// 释放后景图连接
		if (mBackGifImage != null) {
			for (EpubGifImage mEpubImage : mBackGifImage) {
				if (mEpubImage != null) {
					mEpubImage.discard();
				}
			}
			mBackGifImage = null;
		}

		// 释放图片连接
		if (mIllustrations != null) {
			for (EpubPicture mEpubImage : mIllustrations) {
				if (mEpubImage != null) {
					mEpubImage.discard();
				}
			}
			mIllustrations = null;
		}

		// 释放相册连接
		if (mGalleries != null) {
			for (EpubGallery mEpubImage : mGalleries) {
				if (mEpubImage != null) {
					mEpubImage.discard();
				}
			}
			mGalleries = null;
		}

		// 释放漫画链接
		if (mSequences != null) {
			for (EpubSequenceImange mEpubImage : mSequences) {
				if (mEpubImage != null) {
					mEpubImage.discard();
				}
			}
			mSequences = null;
		}

		// 释放脚注连接
		if (mFootnotes != null) {
			mFootnotes = null;
		}

		// 释放动态图连接
		if (mGifImages != null) {
			for (EpubGifImage mEpubImage : mGifImages) {
				if (mEpubImage != null) {
					mEpubImage.discard();
				}
			}
			mGifImages = null;
		}

		// 释放代码块连接
		if (mCodeBlock != null) {
			for (EpubPicture mEpubImage : mCodeBlock) {
				if (mEpubImage != null) {
					mEpubImage.discard();
				}
			}
			mCodeBlock = null;
		}

		// 释放其他文本连接
		if (mPreformattedTexts != null) {
			mPreformattedTexts = null;
		}

		// 视频连接
		if (mMedias != null) {
			for (QzVideoInfo mEpubImage : mMedias) {
				mEpubImage.discard();
			}
			mMedias = null;
		}

		// 音频连接
		if (mParasBgAudio != null) {
			mParasBgAudio = null;
		}

		// 组件连接
		mWebCommpont = null;
	}

	/**
	 * A page-sized rect whose width is made even by adding one pixel: a 1081 x 1920 layout gives
	 * (0, 0, 1082, 1920).
	 */
	private Rect calcPieceBounds() {
		final Rect pieceBounds = new Rect(0, 0,
				mTypesettingContext.getLayoutParams().mPageWidth,
				mTypesettingContext.getLayoutParams().mPageHeight);
		if (pieceBounds.width() % 2 != 0) {
			pieceBounds.right += 1; // make width even
		}
		return pieceBounds;
	}

	/**
	 * Returns the first gallery whose page boundary holds the point, or null.
	 */
	private EpubGallery pickUpGallery(Point point) {
		assert mGalleries != null;

		for (int i = 0; i < mGalleries.length; ++i) {
			if (mGalleries[i].mPageBounds.contains(point.x, point.y)) {
				return mGalleries[i];
			}
		}
		return null;
	}

	/**
	 * Returns the first gallery whose flow range holds both ends of the anchor, or null.
	 */
	private EpubGallery pickUpGallery(EpubTextAnchor textAnchor) {
		assert mGalleries != null;

		for (int i = 0; i < mGalleries.length; ++i) {
			if (mGalleries[i].contains(textAnchor)) {
				return mGalleries[i];
			}
		}
		return null;
	}

	/**
	 * Global page index is the pages of all earlier chapters plus the index inside this chapter.
	 * With earlier chapters of 10 and 8 pages, chapter index 2 page 3 gives 10 + 8 + 3 = 21.
	 */
	private long calcPageIndex(EpubSingleTypesettingResult typesettingResult) {
		assert typesettingResult != null
				&& mTypesettingContext.getPageCount() >= 0;

		long pageIndex = 0L;
		for (long i = 0L; i < typesettingResult.mChapterIndex; i++) {
			pageIndex +=
					mTypesettingContext.mChapterPagePositions[(int) i].length;
		}
		pageIndex += typesettingResult.mChapterPageIndex;
		return pageIndex;
	}

	private void loadPosterAndIllustrations(QzePage qzePage) {
		assert mIllustrations == null;

		if (mPageAnchor.isEmpty()) {
			mIllustrations = new EpubIllustration[0];
			return;
		}

		QzeHitTestInfo[] dkeImages = qzePage.getInteractiveImages();
		assert dkeImages != null;

		// chapter types 5 and 6 are covers folded on the right and left side
		final int dkeChapterType = mTypesettingContext.getDkeBook()
				.getChapterType(mTypesettingResult.mChapterIndex);
		// For spread chapters the first interactive image becomes the poster and no illustrations
		// are kept; in other chapters each interactive image becomes an illustration, whose
		// constructor decodes and scales its bitmap at once.
		if (dkeChapterType == QzeConstants.DKE_CHAPTER_FULLSCREEN_SPREAD_LEFT
				|| dkeChapterType == QzeConstants.DKE_CHAPTER_FULLSCREEN_SPREAD_RIGHT) {
			if (dkeImages.length > 0) {
				mPoster = new EpubPoster(dkeImages[0], dkeChapterType);
			}
			mIllustrations = new EpubIllustration[0];
		} else {
			ArrayList<EpubIllustration> illustrationList = new ArrayList<EpubIllustration>(
					dkeImages.length);
			for (int i = 0; i < dkeImages.length; i++) {
				illustrationList.add(new EpubIllustration(dkeImages[i]));
			}
			mIllustrations = illustrationList
					.toArray(new EpubIllustration[0]);
		}
	}

	/**
	 * An existing non-empty media array is kept across renders; a fresh one is taken from the
	 * engine, and each entry's placeholder image bytes are read from the book, with mPlaceLength
	 * set only when bytes were found.
	 */
	private void loadMedias(QzePage qzePage) {
		if (mPageAnchor.isEmpty()) {
			mMedias = new QzVideoInfo[0];
		} else {
			QzVideoInfo[] vs = qzePage.getPageVideoInfo();
			if (vs == null || vs.length == 0) {
				mMedias = new QzVideoInfo[0];
			} else {
				if (mMedias == null || mMedias.length == 0) {
					mMedias = vs;
					for (int i = 0; i < mMedias.length; i++) {
						mMedias[i].mPlaceImageContent = mDkeBook
								.getFileContent(mMedias[i].mPlaceImagePath);
						if (mMedias[i].mPlaceImageContent != null) {
							mMedias[i].mPlaceLength = mMedias[i].mPlaceImageContent.length;
						}
					}
				}

			}
		}
	}

	/**
	 * Galleries are built once and then kept while the engine still reports galleries, so their
	 * active cell and title bitmaps survive later renders; a page with no galleries resets the
	 * array to empty.
	 */
	private void loadGalleries(QzePage qzePage) {
		if (mPageAnchor.isEmpty()) {
			mGalleries = new EpubGallery[0];
		} else {
			QzeGallery[] dkeGalleries = qzePage.getGalleries();
			if (dkeGalleries == null || dkeGalleries.length == 0) {
				mGalleries = new EpubGallery[0];
			} else {
				if (mGalleries == null || mGalleries.length == 0) {
					assert dkeGalleries != null;
					EpubGallery[] galleries =
							new EpubGallery[dkeGalleries.length];
					for (int i = 0; i < galleries.length; ++i) {
						galleries[i] = new EpubGallery(dkeGalleries[i]);
					}
					mGalleries = galleries;

				}
			}
		}
	}

	/**
	 * Sequences follow the same build-once rule as galleries.
	 */
	private void loadSequenceImages(QzePage qzePage) {
		if (mPageAnchor.isEmpty()) {
			mSequences = new EpubSequenceImange[0];
		} else {
			QzeSequential[] qzes = qzePage.getSequentials();
			if (qzes == null || qzes.length == 0) {
				mSequences = new EpubSequenceImange[0];
			} else {
				if (mSequences.length == 0) {
					mSequences = new EpubSequenceImange[qzes.length];
					for (int i = 0; i < qzes.length; i++) {
						mSequences[i] = new EpubSequenceImange(qzes[i]);
					}
				}
			}
		}
	}

	/**
	 * GIF wrappers are rebuilt from the engine on each call; each one decodes its gif data in its
	 * constructor.
	 */
	private void loadGifImage(QzePage qzePage) {
		if (mPageAnchor.isEmpty()) {
			mGifImages = new EpubGifImage[0];
		} else {
			int imageCount = qzePage.getGifImageCount();
			if (imageCount > 0) {
				EpubGifImage[] gifImage = new EpubGifImage[imageCount];
				for (int i = 0; i < imageCount; i++) {
					QzeHitTestInfo dkeImage = qzePage.getGifImage(i);
					assert dkeImage != null;
					gifImage[i] = new EpubGifImage(dkeImage);
				}
				mGifImages = gifImage;
			} else {
				mGifImages = new EpubGifImage[0];
			}
		}
	}

	/**
	 * Orders rects top to bottom, then left to right on equal tops: top-left corners (50, 10),
	 * (20, 30) and (5, 10) sort to (5, 10), (50, 10), (20, 30).
	 */
	private void sortTextRects(Rect[] textRects) {
		Comparator<Rect> cmp = new Comparator<Rect>() {
			@Override
			public int compare(Rect lhs, Rect rhs) {
				return lhs.top > rhs.top ? 1
				: (lhs.top < rhs.top ? -1 : (lhs.left > rhs.left ? 1
						: (lhs.left < rhs.left ? -1 : 0)));
			}
		};

		Arrays.sort(textRects, cmp);
	}

	/**
	 * An exact cached piece is reused without rendering. Otherwise a new piece is added with a
	 * renderer whose finishRender paints it through renderPageBitmap, passing the background given
	 * as the render argument. The reference from acquirePiece or addPiece goes back to the cache
	 * with releasePiece before returning, and the caller keeps the piece in mRenderingPiece.
	 */
	private PageCache.Piece renderPiece() {
		final Rect pieceBounds = calcPieceBounds();

		PageCache.Piece betterPiece = mPageCache.acquirePiece(mTypesettingContext, 
				mPageAnchor,
				pieceBounds, mRenderParams, 1.0f,
				getBackgroundBitmap());
		if (betterPiece != null) {
			mPageCache.releasePiece(betterPiece);
			if (betterPiece.matchDegree(pieceBounds, 1.0f) ==
					Integer.MAX_VALUE) {
				return betterPiece;
			}
		}

		betterPiece = mPageCache.addPiece(mTypesettingContext, mPageAnchor, pieceBounds,
				mRenderParams, 1.0f,
				getBackgroundBitmap(), new PageCache.PieceRenderer() {
			@Override
			public void finishRender(PageCache.Piece piece, Bitmap bitmap,
					Object bgBitmap) {
				renderPageBitmap(bitmap, (Bitmap) bgBitmap);
			}

			@Override
			public void cancelRender(PageCache.Piece piece) {
			}
		});

		mPageCache.releasePiece(betterPiece);

		return betterPiece;
	}

	// 渲染成一张图介
	private void renderPageBitmap(Bitmap bitmap, Bitmap bgBitmap) {
		// Paints into the piece's bitmap: the background bitmap copied at the origin while holding
		// its lock, skipped if it was recycled, or plain white without one; then, except for
		// spread chapters, the engine page with its text color set, and finally the page's extra
		// resources.
		assert bitmap != null && mRenderParams != null;
		assert mTypesettingContext.mIsValid;

		if (bgBitmap != null) {
			synchronized (bgBitmap) {
				if (!bgBitmap.isRecycled()) {
					new Canvas(bitmap).drawBitmap(bgBitmap, 0, 0, null);
				}
			}
		} else {
			bitmap.eraseColor(0xFFFFFFFF);
		}
		// cover chapters are not rendered here
		final int dkeChapterType =
				mTypesettingContext.getDkeBook().getChapterType(
						mTypesettingResult.mChapterIndex);
		if (dkeChapterType == QzeConstants.DKE_CHAPTER_FULLSCREEN_SPREAD_RIGHT
				|| dkeChapterType == QzeConstants.DKE_CHAPTER_FULLSCREEN_SPREAD_LEFT)
			return;

		QzePage qzePage = mTypesettingContext.getDkeBook()
				.getPageOfChapterEx(
						mTypesettingResult.mChapterIndex,
						mTypesettingResult.mChapterPageIndex);

		assert qzePage != null;
		// Every render request draws the page. Pages with galleries load their extra resources
		// only once per drawable; after isused is set, later renders keep them. Pages without
		// galleries reload their extra resources on every render.
		final boolean loadExtra = !isused || (qzePage.getGalleries() == null 
				|| qzePage.getGalleries().length <= 0);
		{

			if(qzePage!=null){
	

				QzFlowRenderOption dkRenderOption = renderPage(bitmap, qzePage);
				// In night mode the book's text color is set to a fixed opaque color with equal
				// red, green and blue parts before rendering; otherwise every text color is reset.
				if (dkRenderOption.mOptimizeForNight) {
					QzArgbColor dkArgbColor = new QzArgbColor();
					dkArgbColor.mAlpha = 0xFF;
					dkArgbColor.mBlue = 0xBA;
					dkArgbColor.mGreen = 0xBA;
					dkArgbColor.mRed = 0xBA;
					mTypesettingContext.getDkeBook().setTextColor(dkArgbColor);
				} else {
					mTypesettingContext.getDkeBook()
					.resetAllTextColor();

				}
				
				// The engine draws into the bitmap held by the render option.
				qzePage.render(dkRenderOption);
				// 加载额外资源
				if (loadExtra) {
					// The listener hears onPageRenderOk only on renders that loaded extra
					// resources.
					LoadExtraResource(qzePage);
					if (mListener != null) {
						mListener.onPageRenderOk(null, EpubSinglePageDrawable.this);
					}
				}
			isused = true;
			}

		}
	}

	/**
	 * Draws the page's background image, if any, stretched to the bitmap: a 540 x 960 image on a
	 * 1080 x 1920 bitmap scales by 2 on both axes. It then fills a render option for the bitmap
	 * and calls setInvisible with three fixed values before the caller renders.
	 */
	private QzFlowRenderOption renderPage(Bitmap bitmap, QzePage qzePage) {
		 
		 QzeHitTestInfo  bg_hittestinfo=  qzePage.getBackGroundImage();
		if(bg_hittestinfo!=null){
			byte[] img_bt = mTypesettingContext
					.getDkeBook().getFileContent(
							bg_hittestinfo.mSrcImagePath);
			if (img_bt != null && img_bt.length > 0) {
				Bitmap b = android.graphics.BitmapFactory
						.decodeByteArray(img_bt, 0, img_bt.length, null);
				
				if(b!=null){
				
				int bw = b.getWidth();
				int bh = b.getHeight();
				if (bw > 0 && bh > 0) {
					float sx = (float) bitmap.getWidth()/ (float) bw;
					float sy = (float) bitmap.getHeight() / (float) bh;
					
					Matrix matrix = new Matrix();
					matrix.postScale(sx, sy); // 长和宽放大缩小的比例
					Canvas cas = new Canvas(bitmap); // 绘制
					cas.drawBitmap(b, matrix, null);
				}
				}
				
			}
		}
		 
		QzFlowRenderOption dkRenderOption = new QzFlowRenderOption();
		prepareDkRenderOption(dkRenderOption, bitmap, mRenderParams);

		qzePage.setInvisible(4);
		qzePage.setInvisible(6);
		qzePage.setInvisible(9);

		return dkRenderOption;
	}

	// 处理其他渲染
	private void LoadExtraResource(QzePage qzePage) {

		// 内部渲染其他类型
		Log.i("xmf", "LoadExtraResource:  " + this.hashCode());
		// Loads each kind of embedded resource from the engine page into this drawable's arrays;
		// an empty anchor gives empty arrays throughout.
		loadGifBgImage(qzePage);
		// 加载动态图
		loadGifImage(qzePage);
		// 加载相册
		loadGalleries(qzePage);
		// 加载漫画
		loadSequenceImages(qzePage);
		// 加载插图
		loadPosterAndIllustrations(qzePage);
		// 加载媒体
		loadMedias(qzePage);
		// 加载音频
		loadAudio(qzePage);
		// 加载代码块
		loadCodeBlock(qzePage);
		// 加载组件
		loadWebView(qzePage);
	}

	/**
	 * When the page reports no components, the current array is left as it is.
	 */
	private void loadWebView(QzePage qzePage) {
		if (mPageAnchor.isEmpty()) {
			mWebCommpont = new QzeExternLinkInfo[0];
		} else {
			QzeExternLinkInfo[] dkeImages = qzePage.getAutoLoadImage();
			if (dkeImages == null || dkeImages.length < 1) {

			} else {
				mWebCommpont = dkeImages;
			}
		}
	}

	private void loadCtrlAudio(QzePage qzePage) {

	}

	/**
	 * One picture per engine code block, each clipped to the page like any EpubPicture.
	 */
	private void loadCodeBlock(QzePage qzePage) {
		if (mPageAnchor.isEmpty()) {
			mCodeBlock = new EpubPicture[0];
		} else {
			int imageCount = qzePage.getCodeBlockCount();

			if (imageCount > 0) {
				EpubPicture[] codePicture = new EpubPicture[imageCount];
				for (int i = 0; i < imageCount; i++) {
					QzeHitTestInfo dkeImage = qzePage.getCodeBlockObject(i);

					EpubPicture epubPicture = new EpubPicture(
							dkeImage, null, null);
					codePicture[i] = epubPicture;
				}
				mCodeBlock = codePicture;
			} else {
				mCodeBlock = new EpubPicture[0];
			}
		}
	}

	/**
	 * At most one background gif per page, wrapped in a one-element array.
	 */
	private void loadGifBgImage(QzePage qzePage) {
		if (mPageAnchor.isEmpty()) {
			mBackGifImage = new EpubGifImage[0];
		} else {
			QzeHitTestInfo dkeImage = qzePage.getGifBackGroundImage();
			if (dkeImage == null) {
				mBackGifImage = new EpubGifImage[0];
			} else {
				EpubGifImage epubicture = new EpubGifImage(dkeImage);
				EpubGifImage[] codePicture = new EpubGifImage[1];
				codePicture[0] = epubicture;
				mBackGifImage = codePicture;
			}
		}
	}

	/**
	 * Each page background audio entry becomes a ParaAudio carrying only its audio path.
	 */
	private void loadAudio(QzePage qzePage) {
		QzChapterAudioInfo[] audios = mPageAnchor.isEmpty() ? null : qzePage.getPageBgAudioInfo();
		mParasBgAudio = new ParaAudio[audios == null ? 0 : audios.length];
		for (int i = 0; i < mParasBgAudio.length; i++) {
			mParasBgAudio[i] = new ParaAudio();
			mParasBgAudio[i].bgAudio = new QzAudioParaInfo();
			mParasBgAudio[i].bgAudio.audioPath = audios[i].mAudioPath;
		}
	}

	/**
	 * Sizes the option to the bitmap. Full-screen chapters turn night mode off with alpha 1.0;
	 * others copy the night settings. A text color of 0 leaves the engine's own color (null); any
	 * other is split into ARGB parts, so 0x80FF0000 gives alpha 128, red 255, green 0, blue 0.
	 */
	private void prepareDkRenderOption(
			QzFlowRenderOption dkRenderOption, Bitmap bitmap,
			EpubRenderParams renderParams) {
		dkRenderOption.mWidth = bitmap.getWidth();
		dkRenderOption.mHeight = bitmap.getHeight();
		dkRenderOption.mBitmap = bitmap;

		if (mTypesettingContext.getDkeBook().getChapterType(
				mTypesettingResult.mChapterIndex)
				!= QzeConstants.DKE_CHAPTER_FULLSCREEN) {
			dkRenderOption.mOptimizeForNight = renderParams.mOptimizeForNight;
			dkRenderOption.mNightAlpha = renderParams.mNightAlpha;
		} else { // comic chapter don't need night mode
			dkRenderOption.mOptimizeForNight = false;
			dkRenderOption.mNightAlpha = 1.0f;
		}

		if (renderParams.mTextColor == 0) {
			dkRenderOption.mTextColor = null;
		} else {
			QzArgbColor dkArgbColor = new QzArgbColor();
			dkArgbColor.mAlpha = Color.alpha(renderParams.mTextColor);
			dkArgbColor.mRed = Color.red(renderParams.mTextColor);
			dkArgbColor.mGreen = Color.green(renderParams.mTextColor);
			dkArgbColor.mBlue = Color.blue(renderParams.mTextColor);
			dkRenderOption.mTextColor = dkArgbColor;
		}
	}

	/**
	 * Sequence getters block until ready; their indexes are not range checked.
	 */
	@Override
	public int getSequenceCount() {
		assert checkAccess();
		return !waitForReady() ? 0 : mSequences.length;
	}

	@Override
	public Gallery getSequence(int index) {
		assert checkAccess();
		return !waitForReady() ? null : mSequences[index];
	}

	@Override
	public Rect getSequenceBounds(int index) {
		assert checkAccess();
		return !waitForReady() ? new Rect() : mSequences[index].mPageBounds;
	}

	/**
	 * Resolves a link target without hit testing: a temporary hyperlink is built and its target
	 * position converted to a char anchor, or null when it cannot be resolved.
	 */
	@Override
	public PointAnchor getLinkAnchor(int type, String linkAnchor,
			String linkTarget, QzFlowPosition tarPos) {
		EpubHyperlink hyperlink = new EpubHyperlink(type, linkAnchor,
				linkTarget, tarPos);
		return hyperlink.getTargetAnchor();
	}

	@Override
	public GifImage getBgGifImage(int index) {
		assert checkAccess();
		return !waitForReady() ? null : mBackGifImage[index];
	}

	@Override
	public Rect getBgGifImageBounds(int index) {
		assert checkAccess();
		return !waitForReady() ? new Rect() : mBackGifImage[index].mBounds;
	}

	@Override
	public int getBgGifImageCount() {
		assert checkAccess();
		return isReady() && mBackGifImage != null ? mBackGifImage.length : 0;
	}

	/**
	 * Both resource helpers block until ready and then read straight from the engine book by path.
	 */
	@Override
	public QzStream prepareMediaStream(String mVideoPath) {
		assert checkAccess();
		return !waitForReady() ? null : mDkeBook.getBookFileStream(mVideoPath);
	}

	@Override
	public byte[] prepareByteResource(String path) {
		assert checkAccess();
		return !waitForReady() ? null : mDkeBook.getFileContent(path);
	}

	@Override
	public int getCodeBlockCount() {
		assert checkAccess();
		return isReady() && mCodeBlock != null ? mCodeBlock.length : 0;
	}

	@Override
	public Rect getCodeBlockBounds(int n) {
		assert checkAccess();
		return !waitForReady() ? new Rect() : mCodeBlock[n].mBounds;
	}

	/**
	 * Finds the first code block holding the point, takes the paragraph of the character under it,
	 * and returns a bitmap of the block's size with that paragraph drawn in black on white.
	 * Bitmaps are cached in memory under a key built from chapter, paragraph and bounds, such as
	 * chapter3para12left40top200right680bottom520codeblockjpg, so repeated taps reuse them. Null
	 * when no block holds the point or the engine gives no position.
	 */
	@Override
	public Bitmap hitTestCodeBlock(Point hitPoint) {
		assert checkAccess();

		if (!isReady() || mPageAnchor.isEmpty()) {
			return null;
		}

		QzPos dkHitPoint = new QzPos();
		dkHitPoint.mX = hitPoint.x;
		dkHitPoint.mY = hitPoint.y;
		for (int i = 0; i < mCodeBlock.length; i++) {
			if (!mCodeBlock[i].mBounds.contains(hitPoint.x, hitPoint.y)) {
				continue;
			}
			QzePage dkePage = mTypesettingContext.getDkeBook()
					.getPageOfChapterEx(mTypesettingResult.mChapterIndex,
							mTypesettingResult.mChapterPageIndex);
			QzFlowPosition[] selectionRange = dkePage.getSelectionRange(
					dkHitPoint, new QzPos(dkHitPoint.mX + 1, dkHitPoint.mY));
			if (selectionRange == null || selectionRange.length == 0) {
				return null;
			}
			QzFlowPosition startFlow = selectionRange[0];
			Rect bounds = mCodeBlock[i].mBounds;
			QzBox dkBox = new QzBox(bounds.left, bounds.top, bounds.right,
					bounds.bottom);
			// the rendered code block is cached by its paragraph and bounds
			String key = "chapter" + startFlow.mChapterIndex + "para"
					+ startFlow.mParaIndex
					+ "left" + bounds.left + "top" + bounds.top + "right"
					+ bounds.right + "bottom" + bounds.bottom + "codeblockjpg";
			MemoryCacheUtils memoryCacheUtils = MemoryCacheUtils.get();
			Bitmap bitmap = memoryCacheUtils.getBitmapFromMemory(key);
			if (bitmap == null) {
				// white background, black text
				int[] colors = new int[bounds.width() * bounds.height()];
				for (int j = 0; j < colors.length; j++) {
					colors[j] = 0xFFFFFFFF;
				}
				bitmap = BitmapUtils.createBitmap(colors, bounds.width(),
						bounds.height(), Bitmap.Config.ARGB_8888);
				QzFlowRenderOption dkRenderOption = new QzFlowRenderOption();
				dkRenderOption.mBitmap = bitmap;
				dkRenderOption.mTextColor = new QzArgbColor(0xFF000000);
				mDkeBook.renderText((int) startFlow.mChapterIndex,
						(int) startFlow.mParaIndex, dkRenderOption, dkBox);
				memoryCacheUtils.setBitmap2Memory(key, bitmap);
			}
			return bitmap;
		}
		return null;
	}

	/**
	 * Asks the engine page for its audio entries on every call and wraps the first whose box holds
	 * the point.
	 */
	@Override
	public QzMusic hitTestAudioByPoint(Point hitPoint) {
		assert checkAccess();

		if (!isReady() || mPageAnchor.isEmpty()) {
			return null;
		}

		QzPos dkHitPoint = new QzPos();
		dkHitPoint.mX = hitPoint.x;
		dkHitPoint.mY = hitPoint.y;
		QzePage dkePage = mTypesettingContext.getDkeBook()
				.getPageOfChapterEx(mTypesettingResult.mChapterIndex,
						mTypesettingResult.mChapterPageIndex);
		QzAudioInfo[] pageAudioInfo = dkePage.getPageAudioInfo();
		if (pageAudioInfo == null || pageAudioInfo.length == 0) {
			return null;
		}
		for (QzAudioInfo audioInfo : pageAudioInfo) {
			if (audioInfo.mRectBox.toRect().contains(hitPoint.x, hitPoint.y)) {
				return new QzMusic(audioInfo, null);
			}
		}
		return null;
	}

	@Override
	public int getWebCommpontCount() {
		assert checkAccess();
		return isReady() ? mWebCommpont.length : 0;
	}

	@Override
	public QzeExternLinkInfo getWebCommpont(int index) {
		assert checkAccess();
		return !waitForReady() ? null : mWebCommpont[index];
	}

	/**
	 * Info of the page's first paragraph; when the engine has none or its box is empty, the
	 * following paragraphs up to the page's end paragraph are searched through getFirstTextBox.
	 */
	@Override
	public QzParaInfo getFirstParaInfo() {
		assert checkAccess();

		if (!isReady() || mPageAnchor.isEmpty()) {
			return null;
		}

		QzePage dkePage = mTypesettingContext.getDkeBook()
				.getPageOfChapterEx(mTypesettingResult.mChapterIndex,
						mTypesettingResult.mChapterPageIndex);
		QzFlowPosition dkBeginPos = new QzFlowPosition();
		dkePage.getBeginPosition(dkBeginPos);
		QzFlowPosition dkEndPos = new QzFlowPosition();
		dkePage.getEndPosition(dkEndPos);
		QzParaInfo paraInfo = dkePage.getParaInfo((int) dkBeginPos.mParaIndex);
		if (paraInfo == null || paraInfo.mParaBox.toRect().isEmpty()) {
			paraInfo = getFirstTextBox((int) dkBeginPos.mParaIndex,
					(int) dkEndPos.mParaIndex, dkePage,
					(int) dkBeginPos.mParaIndex);
		}
		return paraInfo;
	}

	// finds the first paragraph after cur (up to max) that has a non-empty box
	private QzParaInfo getFirstTextBox(int min, int max, QzePage dkePage, int cur) {
		// With begin paragraph 4 and end 7, if 5 is empty and 6 has a box, paragraph 6 is
		// returned; once cur + 1 passes max the result is null.
		if (cur + 1 > max) {
			return null;
		}
		QzParaInfo paraInfo = dkePage.getParaInfo(cur + 1);
		if (paraInfo == null || paraInfo.mParaBox.toRect().isEmpty()) {
			paraInfo = getFirstTextBox(min, max, dkePage, cur + 1);
		}
		return paraInfo;
	}

	/**
	 * Decodes the linked image only to learn its size, then recycles the decoded bitmap; the
	 * returned picture's bounding and clip boxes are that size, which EpubPicture clips to the
	 * page. Null when not ready, blank, without a link, or when the image has no bytes or fails to
	 * decode.
	 */
	@Override
	public Picture getLinkPicture(Hyperlink link) {
		assert checkAccess();

		if (!isReady() || mPageAnchor.isEmpty() || link == null) {
			return null;
		}

		String imagePath = link.getTargetUri();
		QzeHitTestInfo info = new QzeHitTestInfo();
		info.mSrcImagePath = imagePath;
		byte[] img_bt = mTypesettingContext.getDkeBook().getFileContent(imagePath);
		if (img_bt == null || img_bt.length == 0) {
			return null;
		}
		Bitmap b = BitmapFactory.decodeByteArray(img_bt, 0, img_bt.length, null);
		if (b == null) {
			return null;
		}
		int bw = b.getWidth();
		int bh = b.getHeight();
		info.mBoundingBox = new QzBox(0, 0, bw, bh);
		info.mClipBox = new QzBox(0, 0, bw, bh);
		b.recycle();
		return new EpubPicture(info, null, null);
	}

	/**
	 * The whole maximum visible area at the origin, or null in the same not-ready, blank or
	 * no-link cases where getLinkPicture returns early.
	 */
	@Override
	public Rect getLinkPictureRect(Hyperlink link) {
		assert checkAccess();
		return isReady() && !mPageAnchor.isEmpty() && link != null
				? new Rect(0, 0, getMaxVisibleWidth(), getMaxVisibleHeight())
				: null;
	}

	/**
	 * Presents an engine sequential object through the Gallery interface: every cell picture
	 * shares the sequence boundary, and the thumbnail, cell type and array queries report nothing.
	 */
	private class EpubSequenceImange extends Gallery {

		private final QzeSequential mQzeSequence;

		private final Rect mPageBounds;
		private final Rect mImagesBounds;
		private final EpubPicture[] mPictures;
		private final Rect[] mTitleRects;
		private final Bitmap[] mTitleBitmaps;

		private final Drawable mBackgroundDrawable;

		private EpubSequenceImange(QzeSequential qzeSequence) {
			mQzeSequence = qzeSequence;
			
			int palyCount=qzeSequence.getPalyCount(0);
			Log.e("xmf","palyCount = "+palyCount);
			// Slide status is on when getPalyCount(0) returns 0.
			mSlideStatus = (palyCount==0)? true:false;
			mPageBounds = mQzeSequence.getBoundary().toRect();
			mImagesBounds = mPageBounds;

			int imageCount = mQzeSequence.getCellCount();
			mPictures = new EpubPicture[imageCount];
			for (int i = 0; i < mPictures.length; ++i) {
				mPictures[i] = new EpubPicture(
						mQzeSequence.getCellImageInfo(i), null, null);
				// Each cell is drawn over the same area, the sequence's full boundary.
				mPictures[i].mBounds.set(mImagesBounds);
			}

			int titleCount = mQzeSequence.getTitleCount();
			mTitleRects = new Rect[titleCount];
			mTitleBitmaps = new Bitmap[titleCount];
			reloadTitleBitmaps();

			// Draws the title bitmaps at their rects offset by this drawable's bounds; alpha and
			// color filters are ignored.
			mBackgroundDrawable = new Drawable() {

				@Override
				public void draw(Canvas canvas) {
					Rect bounds = getBounds();
					for (int i = 0; i < mTitleBitmaps.length; ++i) {
						canvas.drawBitmap(mTitleBitmaps[i], bounds.left
								+ mTitleRects[i].left, bounds.top
								+ mTitleRects[i].top, null);
					}
				}

				@Override
				public void setAlpha(int alpha) {
				}

				@Override
				public void setColorFilter(ColorFilter cf) {
				}

				@Override
				public int getOpacity() {
					return PixelFormat.TRANSLUCENT;
				}
			};
		}

		@Override
		public int getWidth() {
			return mPageBounds.width();
		}

		@Override
		public int getHeight() {
			return mPageBounds.height();
		}

		@Override
		public int getShowingPictureIndex() {
			assert checkAccess();
			return mQzeSequence.getCurActiveCell();
		}

		@Override
		public void setShowingPictureIndex(int index) {
			assert checkAccess();

			// Titles are rendered again only when the active cell actually changes.
			if (getShowingPictureIndex() != index) {
				mQzeSequence.setCurActiveCell(index);
				reloadTitleBitmaps();
			}
		}

		@Override
		public Rect getPicturesBounds() {
			assert checkAccess();
			return mImagesBounds;
		}

		@Override
		public Rect getPictureListBounds() {
			return mImagesBounds;
		}

		@Override
		public Drawable getBackgroundDrawable() {
			assert checkAccess();
			return mBackgroundDrawable;
		}

		@Override
		public int getPictureCount() {
			assert checkAccess();
			return mPictures.length;
		}

		@Override
		public Picture getPicture(int index) {
			assert checkAccess();
			return mPictures[index];
		}

		@Override
		public Rect getPictureBounds(int index) {
			assert checkAccess();
			return mPictures[index].mBounds;
		}

		@Override
		public TextAnchor hitTestText(Point startPoint, Point endPoint) {
			return new EpubTextAnchor();
		}

		/**
		 * Renders the active cell's titles into reusable bitmaps. A title bitmap is reused, after
		 * clearing it to transparent, when its height matches the title rect; otherwise a new
		 * ARGB_8888 bitmap of the rect size is made.
		 */
		private void reloadTitleBitmaps() {
			if (mQzeSequence.getTitleCount() > 0) {
				mTitleRects[0] =
						(mQzeSequence
								.getFirstTitleBoundaryInSequential()).
						toRect();
				boolean titleFlag = false;

				// an empty first title falls back to the second title
				if (mTitleRects[0].bottom == 0 || mTitleRects[0].right == 0) {
					mTitleRects[0] =
							mQzeSequence
							.getSecondTitleBoundaryInSequential()
							.toRect();
					titleFlag = true;
				}

				if (mTitleBitmaps[0] == null
						|| mTitleBitmaps[0].getHeight() != mTitleRects[0]
								.height()) {
					mTitleBitmaps[0] =
							BitmapUtils.createBitmap(mTitleRects[0].width(),
									mTitleRects[0].height(),
									Bitmap.Config.ARGB_8888);
				} else {
					mTitleBitmaps[0].eraseColor(0);
				}

				QzFlowRenderOption dkRenderOption =
						new QzFlowRenderOption();
				dkRenderOption.mBitmap = mTitleBitmaps[0];
				dkRenderOption.mWidth = dkRenderOption.mBitmap.getWidth();
				dkRenderOption.mHeight = dkRenderOption.mBitmap.getHeight();
				if (titleFlag) {
					mQzeSequence.renderCellSecondTitle(
							getShowingPictureIndex(), dkRenderOption);
				} else {
					mQzeSequence.renderCellFirstTitle(
							getShowingPictureIndex(), dkRenderOption);
				}
			}

			if (mQzeSequence.getTitleCount() > 1) {
				mTitleRects[1] =
						mQzeSequence
						.getSecondTitleBoundaryInSequential()
						.toRect();
				if (mTitleBitmaps[1] == null
						|| mTitleBitmaps[1].getHeight() != mTitleRects[1]
								.height()) {
					mTitleBitmaps[1] =
							BitmapUtils.createBitmap(mTitleRects[1].width(),
									mTitleRects[1].height(),
									Bitmap.Config.ARGB_8888);
				} else {
					mTitleBitmaps[1].eraseColor(0);
				}
				QzFlowRenderOption dkRenderOption =
						new QzFlowRenderOption();
				dkRenderOption.mBitmap = mTitleBitmaps[1];
				dkRenderOption.mWidth = dkRenderOption.mBitmap.getWidth();
				dkRenderOption.mHeight = dkRenderOption.mBitmap.getHeight();
				mQzeSequence.renderCellSecondTitle(
						getShowingPictureIndex(), dkRenderOption);
			}
		}

		/**
		 * Frees the cell pictures and recycles the title bitmaps.
		 */
		private void discard() {
			for (EpubPicture epubPicture : mPictures) {
				epubPicture.discard();
			}
			for (Bitmap bitmap : mTitleBitmaps) {
				if (bitmap != null)
					bitmap.recycle();
			}
		}

		@Override
		public int getStaticPictureCount() {
			return 0;
		}

		@Override
		public int getThumbPictureCount() {
			return 0;
		}

		@Override
		public Picture getThumbPicture(int index) {
			return null;
		}

		@Override
		public int getCellType(int index) {
			return 0;
		}

		@Override
		public ArrayList getVideoArray() {
			return null;
		}

		@Override
		public ArrayList getGifArray() {
			return null;
		}

		@Override
		public ArrayList getPicArray() {
			return null;
		}

	}

	/**
	 * Wraps an engine gallery: main pictures sized to the image area, thumbnails at their own
	 * boxes, per-cell lists for video, gif and picture, engine-rendered title bitmaps, and a
	 * thumbnail direction.
	 */
	private class EpubGallery extends Gallery {

		private final QzeGallery mDkeGallery;

		private int[] mCellType;
		private int mStaticPicCount = 0;
		private ArrayList<QzVideoInfo> mVideoArray =
				new ArrayList<QzVideoInfo>();
		private ArrayList<EpubGifImage> mGifArray =
				new ArrayList<EpubGifImage>();
		private ArrayList<EpubPicture> mPicArray =
				new ArrayList<EpubPicture>();

		private final Rect mPageBounds;
		private final Rect mImagesBounds;
		private final Rect mImageListBounds;
		private final EpubPicture[] mPictures;
		private final EpubPicture[] mThumbPictures;
		private final Rect[] mTitleRects;
		private final Bitmap[] mTitleBitmaps;

		private final Drawable mBackgroundDrawable;

		private EpubGallery(QzeGallery qzeGallery) {
			mDkeGallery = qzeGallery;

			mPageBounds = mDkeGallery.getBoundary().toRect();
			mImagesBounds = mDkeGallery.getImageBoundaryInGallery()
					.toRect();
			mImageListBounds = mDkeGallery.getImageListBoundaryInGallery()
					.toRect();
			// 阴影
			mShadowStatus = (mDkeGallery.getNeedAddShadow() != 0) ?
					true : false;
			mSlideStatus = (mDkeGallery.getSlideStatus() != 0) ?
					true : false;

			// Must follow the bounds assignments above, since the cell wrappers it creates copy
			// mImagesBounds.
			initcellType();

			QzeHitTestInfo[] dkeImages = mDkeGallery.getInteractiveImages();

			mPictures = new EpubPicture[dkeImages.length];
			for (int i = 0; i < mPictures.length; ++i) {
				mPictures[i] = new EpubPicture(
						dkeImages[i], null, null);
				// Every main picture takes the gallery's image area as its bounds.
				mPictures[i].mBounds.set(mImagesBounds);
			}

			// 微图
			int thumbImagesCount = mDkeGallery.getThumbnailCount();

			mThumbPictures = new EpubPicture[thumbImagesCount];
			for (int i = 0; i < thumbImagesCount; ++i) {
				QzeHitTestInfo dkeImage =
						mDkeGallery.getThumbnailImageInfo(i);
				mThumbPictures[i] = new EpubPicture(dkeImage, null,
						null);
				// Thumbnails keep their own engine boxes instead of the image area.
				mThumbPictures[i].mBounds =
						dkeImage.mBoundingBox.toRect();

			}

			int titleCount = mDkeGallery.getTitleCount();
			mTitleRects = new Rect[titleCount];
			mTitleBitmaps = new Bitmap[titleCount];
			reloadTitleBitmaps();
			// Thumbnail types 0 to 3 map to left, right, top and bottom; any other value gives
			// unknow.
			switch (mDkeGallery.getThumbnailType()) {
			case 0: {
				mDirection = GalleryDirection.left;
				break;
			}
			case 1: {
				mDirection = GalleryDirection.right;
				break;
			}
			case 2: {
				mDirection = GalleryDirection.top;
				break;
			}
			case 3: {
				mDirection = GalleryDirection.bottom;
				break;
			}
			default: {
				mDirection = GalleryDirection.unknow;
			}
			}

			mBackgroundDrawable = new Drawable() {

				@Override
				public void draw(Canvas canvas) {
					Rect bounds = getBounds();
					for (int i = 0; i < mTitleBitmaps.length; ++i) {
						canvas.drawBitmap(mTitleBitmaps[i], bounds.left
								+ mTitleRects[i].left, bounds.top
								+ mTitleRects[i].top, null);
					}
				}

				@Override
				public void setAlpha(int alpha) {
				}

				@Override
				public void setColorFilter(ColorFilter cf) {
				}

				@Override
				public int getOpacity() {
					return PixelFormat.TRANSLUCENT;
				}
			};

		}

		// cell types: 2 = video, 0 = static image, 1 = animated gif
		private void initcellType() {
			// Each cell appends exactly one entry, possibly null, to each of mVideoArray,
			// mPicArray and mGifArray, so the three lists line up with the cell index.
			QzeHitTestInfo[] dkeImages = mDkeGallery.getInteractiveImages();
			mCellType = new int[mDkeGallery.getCellCount()];
			for (int index = 0; index < mDkeGallery.getCellCount(); index++) {
				int cellType = mDkeGallery.getCellType(index);
				if (cellType != 2) {
					mCellType[index] = 2;
					QzVideoInfo videoinfo = mDkeGallery.getCellVideoInfo(index);
					mVideoArray.add(videoinfo);
					EpubPicture p =new EpubPicture(dkeImages[index], null, null);
					p.mBounds.set(mImagesBounds);
					mPicArray.add(p);
					mGifArray.add(null);
				} else {
					// Among engine cells of type 2, gif model 3 makes a static picture counted in
					// mStaticPicCount, and any other model a gif wrapper.
					if (dkeImages[index].mGifModel == 3) {
						mCellType[index] = 0;
						mVideoArray.add(null);
						EpubPicture p =								
								new EpubPicture(	dkeImages[index], null, null);
						p.mBounds.set(mImagesBounds);
						mPicArray.add(p);
						mGifArray.add(null);
						mStaticPicCount++;
					} else {
						mCellType[index] = 1;
						mVideoArray.add(null);
						mPicArray.add(null);

						EpubGifImage mEpubGifImage = new EpubGifImage(
								dkeImages[index]);
						mEpubGifImage.mBounds.set(mImagesBounds);
						mGifArray.add(mEpubGifImage);
					}
				}
			}
		}

		@Override
		public int getWidth() {
			return mPageBounds.width();
		}

		@Override
		public int getHeight() {
			return mPageBounds.height();
		}

		@Override
		public int getShowingPictureIndex() {
			assert checkAccess();
			return mDkeGallery.getCurActiveCell();
		}

		@Override
		public void setShowingPictureIndex(int index) {
			assert checkAccess();

			if (getShowingPictureIndex() != index) {
				mDkeGallery.setCurActiveCell(index);
				reloadTitleBitmaps();
			}
		}

		@Override
		public Rect getPicturesBounds() {
			assert checkAccess();
			return mImagesBounds;
		}

		@Override
		public Rect getPictureListBounds() {
			assert checkAccess();
			return mImageListBounds;
		}

		@Override
		public Drawable getBackgroundDrawable() {
			assert checkAccess();
			return mBackgroundDrawable;
		}

		@Override
		public int getPictureCount() {
			assert checkAccess();
			return mPictures.length;
		}

		@Override
		public Picture getPicture(int index) {
			assert checkAccess();
			return mPictures[index];
		}

		@Override
		public Rect getPictureBounds(int index) {
			assert checkAccess();
			return mPictures[index].mBounds;
		}

		/**
		 * Selection inside the gallery uses the gallery's own engine object and reads both
		 * returned end positions.
		 */
		@Override
		public TextAnchor hitTestText(Point startPoint, Point endPoint) {
			assert checkAccess();
			QzPos dkStartPoint = new QzPos();
			dkStartPoint.mX = startPoint.x;
			dkStartPoint.mY = startPoint.y;
			QzPos dkEndPoint = new QzPos();
			dkEndPoint.mX = endPoint.x;
			dkEndPoint.mY = endPoint.y;
			QzFlowPosition[] dkFlowPositions = mDkeGallery.getSelectionRange(
					dkStartPoint, dkEndPoint);
			EpubCharAnchor startAnchor = EpubEngineHelper.getCharAnchor(
					dkFlowPositions[0].mChapterIndex,
					dkFlowPositions[0].mParaIndex, dkFlowPositions[0].mAtomIndex);
			EpubCharAnchor endAnchor = EpubEngineHelper.getCharAnchor(
					dkFlowPositions[1].mChapterIndex,
					dkFlowPositions[1].mParaIndex, dkFlowPositions[1].mAtomIndex);
			EpubTextAnchor textAnchor = EpubEngineHelper
					.getTextAnchor(startAnchor, endAnchor);
			return textAnchor;
		}

		/**
		 * Same title rendering as the sequence version, driven by the gallery's title boundaries.
		 */
		private void reloadTitleBitmaps() {
			if (mDkeGallery.getTitleCount() > 0) {
				mTitleRects[0] = mDkeGallery
						.getFirstTitleBoundaryInGallery().toRect();
				boolean titleFlag = false;
				// an empty first title falls back to the second title
				if (mTitleRects[0].bottom == 0 || mTitleRects[0].right == 0) {
					mTitleRects[0] = mDkeGallery
							.getSecondTitleBoundaryInGallery().toRect();
					titleFlag = true;
				}
				if (mTitleBitmaps != null && mTitleBitmaps[0] != null &&
						mTitleBitmaps[0].getHeight() == mTitleRects[0].height()) {
					mTitleBitmaps[0].eraseColor(0);
				} else {
					mTitleBitmaps[0] =
							BitmapUtils.createBitmap(mTitleRects[0].width(),
									mTitleRects[0].height(),
									Bitmap.Config.ARGB_8888);
				}
				QzFlowRenderOption dkRenderOption =
						new QzFlowRenderOption();
				dkRenderOption.mBitmap = mTitleBitmaps[0];
				dkRenderOption.mWidth = dkRenderOption.mBitmap.getWidth();
				dkRenderOption.mHeight = dkRenderOption.mBitmap.getHeight();
				if (titleFlag) {
					mDkeGallery.renderCellSecondTitle(
							getShowingPictureIndex(), dkRenderOption);
				} else {
					mDkeGallery.renderCellFirstTitle(
							getShowingPictureIndex(), dkRenderOption);
				}
			}

			if (mDkeGallery.getTitleCount() > 1) {
				mTitleRects[1] = mDkeGallery
						.getSecondTitleBoundaryInGallery().toRect();
				if (mTitleBitmaps[1] == null ||
					mTitleBitmaps[1].getHeight() != mTitleRects[1]
						.height()) {
					mTitleBitmaps[1] =
							BitmapUtils.createBitmap(mTitleRects[1].width(),
									mTitleRects[1].height(),
									Bitmap.Config.ARGB_8888);
				} else {
					mTitleBitmaps[1].eraseColor(0);
				}
				QzFlowRenderOption dkRenderOption =
						new QzFlowRenderOption();
				dkRenderOption.mBitmap = mTitleBitmaps[1];
				dkRenderOption.mWidth = dkRenderOption.mBitmap.getWidth();
				dkRenderOption.mHeight = dkRenderOption.mBitmap.getHeight();
				mDkeGallery.renderCellSecondTitle(
						getShowingPictureIndex(), dkRenderOption);
			}
		}

		/**
		 * Frees every picture, thumbnail, gif and cell picture wrapper, then recycles the title
		 * bitmaps.
		 */
		private void discard() {
			for (EpubPicture ePicture : mPictures) {
				if (ePicture != null) {
					ePicture.discard();
				}
			}

			for (EpubPicture ePicture : mThumbPictures) {
				if (ePicture != null) {
					ePicture.discard();
				}
			}

			for (EpubGifImage epubGifImage : mGifArray) {
				if (epubGifImage != null) {
					epubGifImage.discard();
				}
			}
			for (EpubPicture ePicture : mPicArray) {
				if (ePicture != null) {
					ePicture.discard();
				}
			}

			for (Bitmap bitmap : mTitleBitmaps) {
				if (bitmap != null)
					bitmap.recycle();
			}

		}

		/**
		 * True when both the anchor's start and its end lie between the gallery's begin and end
		 * flow positions.
		 */
		private boolean contains(TextAnchor textAnchor) {
			EpubTextAnchor epubTextAnchor = (EpubTextAnchor) textAnchor;
			QzFlowPosition dkPos1 = mDkeGallery.getBeginPosition();
			QzFlowPosition dkPos2 = mDkeGallery.getEndPosition();

			QzFlowPosition dkStartPos =
					epubTextAnchor.getStartAnchor().getDkFlowPosition(
						mTypesettingContext.getDkeBook());
			QzFlowPosition dkEndPos =
					epubTextAnchor.getEndAnchor().getDkFlowPosition(
						mTypesettingContext.getDkeBook());

			return EpubEngineHelper
					.isPos0BetweenPos1Pos2(dkStartPos, dkPos1, dkPos2)
					&& EpubEngineHelper.isPos0BetweenPos1Pos2(dkEndPos, dkPos1,
							dkPos2);
		}

		@Override
		public int getThumbPictureCount() {
			return mThumbPictures.length;
		}

		@Override
		public Picture getThumbPicture(int index) {

			// Out-of-range indexes give null instead of throwing.
			if (index >= 0 && (index <= mThumbPictures.length - 1)) {
				return mThumbPictures[index];
			}
			return null;

		}

		@Override
		public int getCellType(int index) {
			return mCellType[index];
		}

		@Override
		public ArrayList getVideoArray() {
			return mVideoArray;
		}

		@Override
		public ArrayList getGifArray() {
			return mGifArray;
		}

		@Override
		public ArrayList getPicArray() {
			return mPicArray;
		}

		@Override
		public int getStaticPictureCount() {
			return mStaticPicCount;
		}
	}

	/**
	 * Decodes and scales its bitmap at construction, so each illustration costs one decode when
	 * the page's resources are loaded.
	 */
	private class EpubIllustration extends EpubPicture implements Illustration {

		private EpubIllustration(QzeHitTestInfo dkeImage) {
			super(dkeImage);
			getPictureBitmap();
		}
	}

	/**
	 * Cover image of a full-screen spread chapter, together with the part of the source image
	 * hidden by the fold.
	 */
	private class EpubPoster extends EpubPicture implements Poster {

		private final int mDkeChapterType;

		private Bitmap mPosterBitmap = null;

		private final Rect mFoldedRegion;

		private EpubPoster(QzeHitTestInfo dkeImage, int dkeChapterType) {
			super(dkeImage);
			mDkeChapterType = dkeChapterType;
			// A left spread folds the area right of the visible source region, from its right edge
			// to the image width; a right spread folds the area left of it. With a 1200-wide image
			// and a source region ending at 800, the left-spread fold is (800, 0, 1200, height).
			if (mDkeChapterType == QzeConstants.DKE_CHAPTER_FULLSCREEN_SPREAD_LEFT) {
				mFoldedRegion =
						new Rect(getSourceRegion().right, 0,
								getImageContent().getSourceImageWidth(),
								getImageContent().getSourceImageHeight());
			} else {
				mFoldedRegion =
						new Rect(0, 0, getSourceRegion().left, getImageContent()
								.getSourceImageHeight());
			}
		}

		/**
		 * Also drops the poster bitmap reference after the base cleanup.
		 */
		@Override
		public void discard() {
			super.discard();
			if (mPosterBitmap != null) {
				mPosterBitmap = null;
			}
		}

		@Override
		public Rect getFoldedRegion() {
			return mFoldedRegion;
		}

		@Override
		public boolean isRightSideFolded() {
			return mDkeChapterType == QzeConstants.DKE_CHAPTER_FULLSCREEN_SPREAD_LEFT;
		}

		@Override
		public boolean isLeftSideFolded() {
			return mDkeChapterType == QzeConstants.DKE_CHAPTER_FULLSCREEN_SPREAD_RIGHT;
		}

		@Override
		public Bitmap getPosterBitmap() {
			loadPosterBitmap();
			return mPosterBitmap;
		}

		/**
		 * The poster bitmap is allocated once at the source image size and kept until discard.
		 */
		private void loadPosterBitmap() {
			if (mPosterBitmap == null) {
				mPosterBitmap =
						BitmapUtils.createBitmap(
								mImageContent.mSrcImageWidth,
								mImageContent.mSrcImageHeight,
								Bitmap.Config.ARGB_8888);
				QzFlowRenderOption dkRenderOption =
						new QzFlowRenderOption();
				dkRenderOption.mBitmap = mPosterBitmap;
				QzBox dkClipBox =
						new QzBox(0, 0, mImageContent.mSrcImageWidth,
								mImageContent.mSrcImageHeight);
				QzBox dkBoundBox =
						new QzBox(0, 0,
								mImageContent.mSrcImageWidth,
								mImageContent.mSrcImageHeight
								);
			}
		}
	}

	/**
	 * Picture backed by an engine image entry: bounds and source region are clipped to the page,
	 * and the bitmap is decoded from the book on demand.
	 */
	private class EpubPicture implements Picture {

		protected Bitmap mPicBitmap;

		protected MemoryCacheUtils mMemoryCacheUtils;

		protected final boolean mActive;
		protected Rect mBounds;
		protected final Rect mSourceRegion;
		protected final EpubImageContent mImageContent;

		private EpubPicture(QzeHitTestInfo dkeImage) {
			mPicBitmap = null;
			mMemoryCacheUtils = MemoryCacheUtils.get();
			mActive = true;

			mBounds = dkeImage.mBoundingBox.toRect();
			mSourceRegion = dkeImage.mClipBox.toRect();
			mImageContent = new EpubImageContent(dkeImage);

			// clip bounds to page
			final Rect clipRect = new Rect(mBounds);
			// When the bounds cross the page edge, the source region moves by the same cut scaled
			// by source width over bounds width. Bounds (-100, 0, 500, 300) with source (0, 0,
			// 300, 150) on a 400-wide page give proportion 0.5, clip (0, 0, 400, 300) and source
			// (50, 0, 250, 150). Bounds wholly off the page are left as they are.
			if (clipRect.intersect(0, 0,
					mTypesettingContext.getLayoutParams().mPageWidth,
					mTypesettingContext.getLayoutParams().mPageHeight)) {
				float proportion =
						(float) mSourceRegion.width() / (float) mBounds.width();
				mSourceRegion.left += Math
						.round((clipRect.left - mBounds.left) * proportion);
				mSourceRegion.top += Math
						.round((clipRect.top - mBounds.top) * proportion);
				mSourceRegion.right += Math
						.round((clipRect.right - mBounds.right) * proportion);
				mSourceRegion.bottom += Math
						.round((clipRect.bottom - mBounds.bottom) * proportion);
				mBounds.set(clipRect);
			}
		}

		/**
		 * Builds the picture exactly as the one-argument constructor does.
		 */
		EpubPicture(QzeHitTestInfo dkeImage, EpubPicture picture,
				EpubPicture picture1) {
			this(dkeImage);
		}

		/**
		 * Drops the decoded bitmap reference so the next getPictureBitmap decodes again.
		 */
		public void discard() {
			if (mPicBitmap != null) {
				mPicBitmap = null;
			}
		}

		@Override
		public int getWidth() {
			return mBounds.width();
		}

		@Override
		public int getHeight() {
			return mBounds.height();
		}

		@Override
		public boolean isActive() {
			return mActive;
		}

		@Override
		public Rect getSourceRegion() {
			return mSourceRegion;
		}

		@Override
		public ImageContent getImageContent() {
			return mImageContent;
		}

		@Override
		public Bitmap getPictureBitmap() {
			// 电子书渲染
			loadPicBitmap();
			return mPicBitmap;
		}

		/**
		 * Decodes the image bytes and scales them to the bounds size: a 200 x 100 image in 400 x
		 * 300 bounds scales by 2 and 3. No bytes, a failed decode or a zero size leaves the bitmap
		 * null, and the next call tries again.
		 */
		private void loadPicBitmap() {
			if (mPicBitmap == null) {
				byte[] img_bt = mTypesettingContext
						.getDkeBook().getFileContent(
								mImageContent.mSrcImagePath);
				if (img_bt != null && img_bt.length > 0) {
					Bitmap b = android.graphics.BitmapFactory
							.decodeByteArray(img_bt, 0, img_bt.length, null);
					if (b == null) {
						mPicBitmap = null;
					} else {
						int bw = b.getWidth();
						int bh = b.getHeight();
						if (bw > 0 && bh > 0 && mBounds.width() > 0
								&& mBounds.height() > 0) {

							float sx = (float) mBounds.width() / (float) bw;
							float sy = (float) mBounds.height() / (float) bh;
							Matrix matrix = new Matrix();
							matrix.postScale(sx, sy); // 长和宽放大缩小的比例
							mPicBitmap =
									Bitmap.createBitmap(b, 0, 0,
											bw,
											bh,
											matrix, true);
						} else {
							mPicBitmap = null;
						}
					}

				} else {
					mPicBitmap = null;
				}
			}
		}

		/**
		 * Looks the scaled bitmap up in the shared memory cache by source path before decoding; a
		 * miss decodes, scales to these bounds and stores the result under that path.
		 */
		@Override
		public Bitmap getPictureBitmapByIndex() {
			Bitmap poBitmap = null;
			String key = mImageContent.mSrcImagePath;
			poBitmap = mMemoryCacheUtils.getBitmapFromMemory(key);
			if (poBitmap == null) {
				byte[] img_bt = mTypesettingContext
						.getDkeBook().getFileContent(
								mImageContent.mSrcImagePath);
				if (img_bt == null || img_bt.length == 0) {
					return null;
				}
				poBitmap = BitmapFactory.decodeByteArray(img_bt, 0, img_bt.length,
						null);
				if (poBitmap == null) {
					return null;
				}
				int bw = poBitmap.getWidth();
				int bh = poBitmap.getHeight();
				float sx = (float) mBounds.width() / (float) bw;
				float sy = (float) mBounds.height() / (float) bh;
				Matrix matrix = new Matrix();
				matrix.postScale(sx, sy); // 长和宽放大缩小的比例
				poBitmap =
						Bitmap.createBitmap(poBitmap, 0, 0, bw,
								bh, matrix, true);
				mMemoryCacheUtils.setBitmap2Memory(key, poBitmap);
			}
			return poBitmap;
		}
	}

	/**
	 * Image metadata from the engine entry; the reported source size is the bounding box size, not
	 * the decoded image size.
	 */
	private class EpubImageContent extends ImageContent {

		private final String mSrcImagePath;
		private final int mSrcImageWidth;
		private final int mSrcImageHeight;

		private final String mMainTitle;
		private final String mSubTitle;

		private EpubImageContent(QzeHitTestInfo dkeImage) {
			mSrcImagePath = dkeImage.mSrcImagePath;
			mSrcImageWidth = dkeImage.mBoundingBox.toRect().width() * 1;
			mSrcImageHeight = dkeImage.mBoundingBox.toRect().height() * 1;

			mMainTitle = dkeImage.mMainTitle;
			mSubTitle = dkeImage.mSubTitle;
		}

		@Override
		public String getSourceImagePath() {
			assert checkAccess();
			return mSrcImagePath;
		}

		@Override
		public int getSourceImageWidth() {
			assert checkAccess();
			return mSrcImageWidth;
		}

		@Override
		public int getSourceImageHeight() {
			assert checkAccess();
			return mSrcImageHeight;
		}

		@Override
		public String getMainTitle() {
			assert checkAccess();
			return mMainTitle;
		}

		@Override
		public String getSubTitle() {
			assert checkAccess();
			return mSubTitle;
		}

	}

	/**
	 * Footnote built from engine info with text and box only, no rich block, and -1 for both
	 * gallery and image index.
	 */
	private class EpubFootnote extends Footnote {

		public final String mNoteText;
		public Rect mPageBounds;
		public final RichTextBlock mNoteBlock;
		public final int mGalleryIndex;
		public final int mImageIndex;

		private EpubFootnote(QzeFootnoteInfo footnoteInfo) {
			mNoteText = footnoteInfo.mFootInfo;
			mPageBounds = footnoteInfo.mFootnoteBox.toRect();
			mNoteBlock = null;
			mGalleryIndex = -1;
			mImageIndex = -1;
		}

		@Override
		public String getNoteText() {
			return mNoteText;
		}

		@Override
		public RichTextBlock getNoteBlock() {
			return mNoteBlock;
		}

		@Override
		public Rect getNoteBounds() {
			return mPageBounds;
		}

		@Override
		public void setNoteBounds(Rect bounds) {
			mPageBounds = bounds;
		}
	}

	/**
	 * Animated image decoded into a GifDrawable at construction, with bounds and source region
	 * clipped to the page like EpubPicture.
	 */
	private class EpubGifImage implements GifImage {

		protected Rect mSourceRegion;
		protected Rect mBounds;
		protected boolean mActive;

		private int mGifModel;
		protected GifDrawable gifDrawable;

		private EpubGifImage(QzeHitTestInfo dkeImage) {
			mGifModel = dkeImage.mGifModel;
			mActive = true;
			mBounds = dkeImage.mBoundingBox.toRect();
			mSourceRegion = dkeImage.mClipBox.toRect();

			byte[] gifboyes = mDkeBook.getFileContent(
					dkeImage.mSrcImagePath);
			convertBytesToGifDrawable(gifboyes);

			// clip bounds to page
			final Rect clipRect = new Rect(mBounds);
			if (clipRect.intersect(0, 0,
					mTypesettingContext.getLayoutParams().mPageWidth,
					mTypesettingContext.getLayoutParams().mPageHeight)) {
				float proportion =
						(float) mSourceRegion.width() / (float) mBounds.width();
				mSourceRegion.left += Math
						.round((clipRect.left - mBounds.left) * proportion);
				mSourceRegion.top += Math
						.round((clipRect.top - mBounds.top) * proportion);
				mSourceRegion.right += Math
						.round((clipRect.right - mBounds.right) * proportion);
				mSourceRegion.bottom += Math
						.round((clipRect.bottom - mBounds.bottom) * proportion);
				mBounds.set(clipRect);
			}
		}

		/**
		 * Any failure, including null bytes, is logged and leaves gifDrawable null, so callers of
		 * getGifDrawable must handle null.
		 */
		private void convertBytesToGifDrawable(byte[] gifboyes) {
			try {
				InputStream inputStream = new ByteArrayInputStream(gifboyes);
				gifDrawable = new GifDrawable(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * After discard the wrapper must not be queried for its size, since its bounds are null.
		 */
		public void discard() {
			mBounds = null;
			mSourceRegion = null;
			if (gifDrawable != null) {
				gifDrawable.recycle();
				gifDrawable = null;
			}
		}

		@Override
		public int getWidth() {
			return mBounds.width();
		}

		@Override
		public int getHeight() {
			return mBounds.height();
		}

		@Override
		public boolean isActive() {
			return mActive;
		}

		@Override
		public Rect getSourceRegion() {
			return mSourceRegion;
		}

		@Override
		public GifDrawable getGifDrawable() {
			return gifDrawable;
		}

		@Override
		public int getGifModel() {
			return mGifModel;
		}

	}

	/**
	 * Preformatted block: its engine start and end positions become a text anchor, and its flex
	 * page is wrapped in a rich text block using the layout font size and the block's maximum
	 * width.
	 */
	private class EpubPreformattedText extends PreformattedText {

		private final QzePreText mDkePreText;

		private final EpubTextAnchor mTextAnchor;
		private final EpubRichTextBlock mTextBlock;
		private final Rect mPageBounds;

		public EpubPreformattedText(QzePreText qzePreText) {
			mDkePreText = qzePreText;
			mPageBounds =mDkePreText.mBoundingBox.toRect();
			EpubCharAnchor startAnchor =
					EpubEngineHelper.getCharAnchor(
							mDkePreText.mStartPos.mChapterIndex,
							mDkePreText.mStartPos.mParaIndex, mDkePreText.mStartPos.mAtomIndex);
			EpubCharAnchor endAnchor =
					EpubEngineHelper.getCharAnchor(
							mDkePreText.mEndPos.mChapterIndex,
							mDkePreText.mEndPos.mParaIndex, mDkePreText.mEndPos.mAtomIndex);
			mTextAnchor =
					EpubEngineHelper.getTextAnchor(startAnchor, endAnchor);
			// Null render params make the block use this drawable's current params at each render.
			mTextBlock = new EpubRichTextBlock(mDkePreText.mPrePage, null);
			mTextBlock.setTextSize(mTypesettingContext.getLayoutParams().mFontSize);
			mTextBlock.setMaxWidth(mDkePreText.mMaxWidth);

		}

		@Override
		public TextAnchor getTextAnchor() {
			return mTextAnchor;
		}

		@Override
		public int getMaxWidth() {
			return mDkePreText.mMaxWidth;
		}

		@Override
		public RichTextBlock getTextBlock() {
			return mTextBlock;
		}
	}

	/**
	 * Hyperlink holding a type, an anchor id, a target uri and an optional target position; the
	 * anchor id is what getTargetType reports.
	 */
	public class EpubHyperlink extends Hyperlink {

		private String mLinkAnchor;
		private String mLinkTarget;
		private QzFlowPosition mtarPos;

		public EpubHyperlink(
				int type, String LinkAnchor, String LinkTarget,
				QzFlowPosition tarPos) {
			mLinkType = type;
			mLinkAnchor = LinkAnchor;
			mLinkTarget = LinkTarget;
			mtarPos = tarPos;
		}

		@Override
		public String getTargetUri() {
			return mLinkTarget;
		}

		@Override
		public PointAnchor getTargetAnchor() {
			QzFlowPosition dkPos = getFlowPositionByLink();
			return dkPos != null ? EpubEngineHelper.getCharAnchor(
					dkPos.mChapterIndex, dkPos.mParaIndex, dkPos.mAtomIndex)
					: null;
		}

		// type 17 carries its target position, type 18 is resolved by uri and anchor
		private QzFlowPosition getFlowPositionByLink() {
			// Inner links use the carried position; chapter links look the chapter up by uri and
			// the position by anchor id, giving null for an unknown chapter; other types give
			// null.
			QzFlowPosition dkPosition = null;
			if (mLinkType == QzConstants.QZE_PAGEOBJ_INNER_LINK) {
				dkPosition = mtarPos;
			} else if (mLinkType == QzConstants.QZE_PAGEOBJ_CHAPTER_LINK) {
				long chapIndex =
						mDkeBook
								.getChapterIndexByUri(mLinkTarget);
				if (chapIndex >= 0) {
					dkPosition =
							mDkeBook
									.getFlowPosition(chapIndex, mLinkAnchor);
				}
			}
			return dkPosition;
		}

		@Override
		public String getTargetType() {
			return mLinkAnchor;
		}
	}

	/**
	 * Media wrapper from an engine media entry: each source's engine mime constant becomes a mime
	 * string, empty when unknown, and its embedded stream length comes from available(), left
	 * unset when that throws.
	 */
	private class EpubMedia extends Media {

		private final MediaSource[] mMediaSources;
		private final String mTitle;
		private final Rect mPageBounds;
		private final Bitmap[] mPosterBitmaps;

		private EpubMedia(QzeHitTestInfo dkeMedia) {
			mMediaSources = new MediaSource[dkeMedia.mMediaInfo.mMediaSources.length];
			for (int i = 0; i < mMediaSources.length; ++i) {
				mMediaSources[i] = new MediaSource();
				switch (dkeMedia.mMediaInfo.mMediaSources[i].mMimeType) {
				case QzConstants.DK_MIME_VIDEO_OGG:
					mMediaSources[i].mMediaType = "video/ogg";
					break;
				case QzConstants.DK_MIME_VIDEO_MP4:
					mMediaSources[i].mMediaType = "video/mp4";
					break;
				case QzConstants.DK_MIME_VIDEO_WEBM:
					mMediaSources[i].mMediaType = "video/webm";
					break;
				case QzConstants.DK_MIME_AUDIO_OGG:
					mMediaSources[i].mMediaType = "audio/ogg";
					break;
				case QzConstants.DK_MIME_AUDIO_MPEG:
					mMediaSources[i].mMediaType = "audio/mpeg";
					break;
				default:
					mMediaSources[i].mMediaType = "";
				}
				mMediaSources[i].mUri =
						dkeMedia.mMediaInfo.mMediaSources[i].mUrl;
				mMediaSources[i].mStream =
						new EmbeddedStream(
								dkeMedia.mMediaInfo.mMediaSources[i].mStream);
				try {
					mMediaSources[i].mStreamLength =
							mMediaSources[i].mStream.available();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mTitle = dkeMedia.mMediaInfo.mTitle;
			mPageBounds = dkeMedia.mBoundingBox.toRect();
			// Poster entries are decoded through BitmapUtils; null entries stay null.
			mPosterBitmaps =
					new Bitmap[dkeMedia.mMediaInfo.mPosterData.length];
			for (int i = 0; i < mPosterBitmaps.length; ++i) {
				QzFileInfo fileInfo =
						dkeMedia.mMediaInfo.mPosterData[i];
				if (fileInfo != null) {
					mPosterBitmaps[i] =
							BitmapUtils.decodeByteArray(QzApp.get(),
									fileInfo.mData, 0,
									fileInfo.mData.length);
				} else {
					mPosterBitmaps[i] = null;
				}
			}
		}

		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public MediaSource[] getMediaSources() {
			return mMediaSources;
		}

		@Override
		public Bitmap[] getPosterBitmaps() {
			return mPosterBitmaps;
		}

		@Override
		public boolean isAudio() {
			return matchMediaSourcesType("audio/")
			;
		}

		@Override
		public boolean isVideo() {
			return matchMediaSourcesType("video/");
		}

		/**
		 * Audio or video is decided by the first source's mime type alone; no sources gives false
		 * for both.
		 */
		private boolean matchMediaSourcesType(String matchType) {
			boolean isMatch = false;
			if (mMediaSources != null && mMediaSources.length > 0) {
				final String mediaType = mMediaSources[0].mMediaType;
				if (!TextUtils.isEmpty(mediaType)
						&& !TextUtils.isEmpty(matchType)
						&& mediaType.startsWith(matchType)) {
					isMatch = true;
				}
			}
			return isMatch;
		}
	}

	/**
	 * Rich text block over an engine flex page: measuring pushes the block's settings to the page,
	 * layout calls calcPageLayout, and rendering draws one area of it into a bitmap.
	 */
	private class EpubRichTextBlock extends RichTextBlock {

		private final EpubRenderParams mRenderParams;

		private final QzeFlexPage mDkeFlexPage;

		private final QzFlowRenderOption mDkRenderOption;

		protected EpubRichTextBlock(QzeFlexPage dkeFlexPage, EpubRenderParams renderParams) {
			mRenderParams = renderParams;

			mDkeFlexPage = dkeFlexPage;
			mDkRenderOption = new QzFlowRenderOption();
			setTextColor(0);
		}

		@Override
		protected void doMeasure() {
			mDkeFlexPage.setPageWidth(getMaxWidth());
			mDkeFlexPage.setLineGap(getLineGap());
			mDkeFlexPage.setParaSpacing(getParaSpacing());
			mDkeFlexPage.setTabStop(getTabStop());
			mDkeFlexPage.setFirstLineIndent(getFirstLineIndent());
			mDkeFlexPage.setFontSize(getTextSize());
			mDkeFlexPage.measureSize();
			// The measured size rounds the engine's fractional layout up: 300.2 x 120.7 becomes
			// 301 x 121.
			setMeasuredSize((int) Math.ceil(mDkeFlexPage.getLayoutWidth()),
					(int) Math.ceil(mDkeFlexPage.getLayoutHeight()));
		}

		@Override
		protected void doLayout() {
			mDkeFlexPage.calcPageLayout();
		}

		@Override
		protected void doRender(Bitmap bitmap, Rect rect) {
			// The page is placed with its top-left at the origin, and only the requested rect is
			// rendered.
			QzPos dkTopLeft = new QzPos();
			dkTopLeft.mX = 0;
			dkTopLeft.mY = 0;
			mDkeFlexPage.setPageTopLeft(dkTopLeft);

			QzBox dkRect = new QzBox();
			dkRect.mX0 = rect.left;
			dkRect.mY0 = rect.top;
			dkRect.mX1 = rect.right;
			dkRect.mY1 = rect.bottom;

			// without own render params the page's params are used
			if (mRenderParams == null) {
				prepareDkRenderOption(mDkRenderOption, bitmap,
						EpubSinglePageDrawable.this.mRenderParams);
			} else {
				prepareDkRenderOption(mDkRenderOption, bitmap, mRenderParams);
			}
			mDkeFlexPage.renderArea(mDkRenderOption, dkRect);
			// The bitmap reference is cleared after rendering so the reused option does not keep
			// the caller's bitmap.
			mDkRenderOption.mBitmap = null;
		}
	}
	
}
