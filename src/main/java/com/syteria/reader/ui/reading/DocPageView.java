/*
 * Displays one document page as a FrameLayout: it draws the page's PageDrawable and stacks child
 * views for galleries, sequences, GIFs, web components and posters on top once that page has
 * rendered. setPage resets all per-page state and children. Document listener events for the
 * current drawable then drive onPageTypesetted, which updates the empty view and sends ready
 * callbacks, and onPageRenderOk, which rebuilds children through loadPageExtra and marks the view
 * ready. Drawing has two layers: draw() paints the page, extra content and the active-color audio
 * text, and an inner DocPageTopLayer paints highlights, selection and annotations taken from the
 * DocPresenter. onPreDraw and draw keep the drawable's visible bounds in step with the screen, and
 * onCurrentPageChange retries on the main thread until ready, then starts full-screen video and
 * paragraph audio.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syteria.core.app.ManagedContext;
import com.syteria.core.sys.MainThread;
import com.syteria.core.ui.UiUtils;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.kernel.epublib.QzeExternLinkInfo;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Bookmark;
import com.syteria.reader.domain.bookshelf.Comment;
import com.syteria.reader.domain.bookshelf.CommentColorManager;
import com.syteria.reader.domain.document.CharAnchor;
import com.syteria.reader.domain.document.DocRenderParams;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.domain.document.GifImage;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.PageListener;
import com.syteria.reader.domain.document.ParaAudio;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.domain.document.Poster;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.domain.document.WritingDirection;
import com.syteria.reader.domain.document.epub.EpubCouplePageAnchor;
import com.syteria.reader.ui.general.LineDrawable;
import com.syteria.reader.ui.general.PagesView;
import com.syteria.reader.ui.reading.gif.QzGifBroswer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class DocPageView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener, FilledViewListener {

    /**
     * Pixels added on each side of every image, media, gif, gallery and sequence shadow through
     * inset(-21, -21); a 100x80 image gets a 142x122 shadow rect.
     */
    private static final int SHADOW_THICKNESS = 21;

    /**
     * Attached to the main page drawable; its invalidations fan out to this view, most per-page
     * children and both overlay views.
     */
    private final PageCallback mPageCallback = new PageCallback();

    /**
     * Attached to the active-color drawable; it raises mActiveDrawableReadyInvalid so
     * drawActiveColorText can tell whether that drawable invalidated itself during its own drawing
     * pass.
     */
    private final ActiveColorDrawableCallback mActiveColorCallback = new ActiveColorDrawableCallback();

    /**
     * Current page; when null, setPage also leaves mPageDrawable null.
     */
    private DocPage mDocPage = null;

    /**
     * Owned by this view: setPage discards it and detaches its callback before storing the next
     * page's drawable.
     */
    private PageDrawable mPageDrawable = null;

    /**
     * Optional overlay that is shown only when the typeset page reports non-empty empty bounds.
     */
    private View mEmptyView = null;

    private View mForegroundView = null;

    /**
     * Filled by drawAnnotation on every top-layer draw, so getPageMarks and getPageComments
     * reflect the most recent draw of the current page.
     */
    private LinkedList<Annotation> mBookMarks = new LinkedList<>();
    private boolean mDrawBookmark = true;
    private LinkedList<Annotation> mComments = new LinkedList<>();

    private int mActiveMediaIndex = -1; // there are always only one active media

    /**
     * One decoration per media on the page, filled by loadPageExtra; index i lines up with
     * getMedia(i) and getMediaBounds(i). A null entry is skipped when drawing.
     */
    private Drawable[] mMediaDecorDrawables = new Drawable[0];

    /**
     * Per-page child views created by loadPageExtra and torn down by setPage and onPageRenderOk;
     * index i matches the drawable's gallery, sequence or gif index i, which onLayout relies on.
     */
    private GalleryView[] mGalleryViews = new GalleryView[0];
    private SequenceLayout[] mSequenceLayouts = new SequenceLayout[0];
    private QzeGifView[] mbackGifView = new QzeGifView[0];
    private QzGifBroswer[] mGifBroswers = new QzGifBroswer[0];

    private ReadingWebCompont[] mwebs = new ReadingWebCompont[0];

    /**
     * Scratch objects reused by draw() and drawMedias so that nothing is allocated for them on
     * each frame.
     */
    private final Point mGlobalOffset = new Point();
    private final Rect mVisibleRect = new Rect();
    private final Rect mDrawingSrcRect = new Rect();
    private final Rect mDrawingDstRect = new Rect();

    /**
     * Becomes true only after onPageRenderOk has rebuilt the children for the current drawable;
     * setPage resets it.
     */
    private boolean mIsReady = false;

    private final PagesView.PageContext mPageContext;

    /**
     * A second drawable for the same page anchor, rendered with the active text color; it is
     * created only when the document has audio text, and drawActiveColorText clips it to the
     * active text range.
     */
    private PageDrawable mActiveColorDrawable;
    private boolean mActiveDrawableReadyInvalid; // if midway invalide, should redraw

    private final DocPresenter mDocPresenter;

    private final DocPageTopLayer mDocPageTopLayer;
    private final DocInteractionView mInteractionView;

    /**
     * Looked up once at construction; supplies couple-page mode, reading width, the document,
     * audio playback and full-screen video.
     */
    private ReadingFeature mReadingFeature = ManagedContext.of(getContext()).queryFeature(ReadingFeature.class);

    /**
     * True when the page anchor, or the second anchor of a couple-page anchor, is empty; isReady
     * then reports true regardless of rendering.
     */
    boolean isLastPage;

    public DocPageView(Context context, final PagesView.PageContext pageContext, final DocPresenter docPresenter) {
        super(context);
        mPageContext = pageContext;
        mDocPresenter = docPresenter;
        // Registered once per view; each callback compares the event's drawable with the current
        // one, so events for drawables replaced by later setPage calls are ignored.
        mDocPresenter.getDocument().addPageListener(new PageListener() {

            @Override
            public void onPageTypesetted(Document document, PageDrawable pageDrawable) {

                if (pageDrawable == getPageDrawable()) {

                    DocPageView.this.onPageTypesetted();
                }
            }

            @Override
            public void onPageRenderFailed(Document document, PageDrawable pageDrawable) {
                getPageDrawable();
            }

            @Override
            public void onPageRenderOk(Document document, PageDrawable pageDrawable) {
                // Existing children are released in the same order setPage uses, then
                // loadPageExtra rebuilds them for this drawable; mIsReady is set last, so isReady
                // can only turn true through this path once the children exist.
                if (pageDrawable == getPageDrawable()) {

                    int i;
                    for (i = 0; i < mGalleryViews.length; i++) {
                        // removeViewInLayout avoids requesting a layout for each removal;
                        // loadPageExtra measures and lays out the galleries and sequences it adds
                        // itself.
                        removeViewInLayout(mGalleryViews[i]);
                    }
                    mGalleryViews = new GalleryView[0];

                    for (i = 0; i < mSequenceLayouts.length; i++) {
                        removeViewInLayout(mSequenceLayouts[i]);
                    }
                    mSequenceLayouts = new SequenceLayout[0];

                    for (i = 0; i < mbackGifView.length; i++) {
                        QzeGifView view = mbackGifView[i];
                        view.discard();
                        removeViewInLayout(view);
                    }
                    mbackGifView = new QzeGifView[0];

                    for (i = 0; i < mGifBroswers.length; i++) {
                        QzGifBroswer gifView = mGifBroswers[i];
                        gifView.removeAllViews();
                        gifView.dealloc();
                        removeViewInLayout(gifView);
                    }

                    mGifBroswers = new QzGifBroswer[0];

                    for (i = 0; i < mwebs.length; i++) {
                        ReadingWebCompont webview = mwebs[i];
                        webview.removeAllViews();
                        removeViewInLayout(webview);
                        webview.delloc();
                    }
                    mwebs = new ReadingWebCompont[0];

                    if (mInteractionView != null) {
                        mInteractionView.clean();
                    }

                    DocPageView.this.loadPageExtra();

                    mIsReady = true;
                }
            }
        });

        // Anonymous subclass: highlights are painted first, then the selection, then comment
        // underlines and bookmarks, and finally the layer's own content, so each later step paints
        // over the earlier ones.
        mDocPageTopLayer = new DocPageTopLayer(context, mDocPresenter) {
            @Override
            public void draw(Canvas canvas) {

                drawHighlights(canvas);
                drawSelection(canvas);
                drawAnnotation(canvas);
                super.draw(canvas);
            }
        };

        // Added after the top layer so it sits above it; loadPageExtra brings it to the front
        // again after adding per-page children.
        mInteractionView = new DocInteractionView(getContext());

        addView(mDocPageTopLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mInteractionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A ViewGroup skips its own drawing by default; clearing that flag is what lets the draw()
        // override paint the page drawable.
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
        setDrawingCacheEnabled(false);
        setAlwaysDrawnWithCacheEnabled(false);
    }

    public DocPage getPage() {

        return mDocPage;
    }

    /**
     * Order matters: the anchor is made strong and awaited before isLastPage is read, the old
     * drawables are detached before the new one is stored, and every per-page child is removed.
     * New children appear only after onPageRenderOk. Passing null clears everything and leaves the
     * view with no drawable.
     */
    public void setPage(DocPage page) {
        mDocPage = page;
        if (mDocPage != null) {
            PageAnchor pageA = mDocPage.getDocPageAnchor();
            mReadingFeature.getDocument().makeAnchorStrong(pageA);
            // isEmpty below is read only after waitForStrong returns, on the thread that called
            // setPage.
            pageA.waitForStrong();

            if (pageA instanceof EpubCouplePageAnchor) {
                EpubCouplePageAnchor epubCouplePageA = (EpubCouplePageAnchor) pageA;
                // In couple-page mode, the page counts as last when its second anchor is empty.
                isLastPage = epubCouplePageA.getSecondPageAnchor().isEmpty();
            } else {
                isLastPage = pageA.isEmpty();
            }
        }


        // Cleared before the new drawable is set up, so no readiness, media decoration, bookmark
        // or comment from the previous page carries over.
        mIsReady = false;
        mDrawBookmark = true;
        mActiveMediaIndex = -1;
        mMediaDecorDrawables = new Drawable[0];
        mBookMarks = new LinkedList<>();
        mComments = new LinkedList<>();

        final PageDrawable drawable = page == null ? null : page.getDocPageDrawable();
        // Detaching the callback stops the old drawable's invalidations from reaching this view.
        if (mPageDrawable != null) {
            mPageDrawable.discard();
            mPageDrawable.setCallback(null);
        }

        if (mActiveColorDrawable != null) {
            mActiveColorDrawable.discard();
            mActiveColorDrawable.setCallback(null);
        }
        mPageDrawable = drawable;

        // The active drawable uses a copy of the render params with the loading text set to a
        // single space and the text color replaced by mActiveTextColor. This needs mPageDrawable
        // to be non-null whenever mDocPage is.
        if (mDocPage != null && mDocPresenter.getDocument().hasAudioText()) {
            DocRenderParams activeParams = mPageDrawable.getRenderParams().copy();
            activeParams.mLoadingText = " ";
            activeParams.mTextColor = mPageDrawable.getRenderParams().mActiveTextColor;
            mActiveColorDrawable = mDocPresenter.getDocument().getPageDrawable(mPageDrawable.getPageAnchor(), activeParams);
            mActiveColorDrawable.setCallback(mActiveColorCallback);
        }

        if (mPageDrawable != null) {
            mPageDrawable.setCallback(mPageCallback);
            // Uses the current size, which is 0x0 before the first layout; onLayout and draw set
            // the bounds again.
            mPageDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
            // The full display size is the upper limit used for the visible bounds set in
            // onPreDraw and draw.
            mPageDrawable.setMaxVisibleWidth(getResources().getDisplayMetrics().widthPixels);
            mPageDrawable.setMaxVisibleHeight(getResources().getDisplayMetrics().heightPixels);
        }


        // Kept hidden until onPageTypesetted checks the new drawable's empty bounds.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.INVISIBLE);
        }

        int i;
        for (i = 0; i < mGalleryViews.length; i++) {
            removeViewInLayout(mGalleryViews[i]);
        }
        mGalleryViews = new GalleryView[0];

        for (i = 0; i < mSequenceLayouts.length; i++) {
            removeViewInLayout(mSequenceLayouts[i]);
        }
        mSequenceLayouts = new SequenceLayout[0];

        for (i = 0; i < mbackGifView.length; i++) {
            QzeGifView view = mbackGifView[i];
            view.discard();
            removeViewInLayout(view);
        }
        mbackGifView = new QzeGifView[0];

        for (i = 0; i < mGifBroswers.length; i++) {
            QzGifBroswer gifView = mGifBroswers[i];
            gifView.removeAllViews();
            gifView.dealloc();
            removeViewInLayout(gifView);
        }
        mGifBroswers = new QzGifBroswer[0];

        for (i = 0; i < mwebs.length; i++) {
            ReadingWebCompont webview = mwebs[i];
            webview.removeAllViews();
            removeViewInLayout(webview);
            webview.delloc();
        }
        mwebs = new ReadingWebCompont[0];

        if (mInteractionView != null) {
            mInteractionView.clean();
        }

        invalidate();
    }

    public View getEmptyView() {

        return mEmptyView;
    }

    public void setEmptyView(View emptyView) {

        if (mEmptyView != null) {
            removeView(mEmptyView);
        }

        mEmptyView = emptyView;

        if (mEmptyView != null) {
            // Added on top of the children present at the time of the call; children added later
            // by loadPageExtra stack above it.
            addView(mEmptyView, getChildCount(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    public void setStatusColor(int color) {

        mDocPageTopLayer.setStatusColor(color);
    }

    public void setShowStatus(boolean showStatus) {

        mDocPageTopLayer.setShowStatus(showStatus);
    }

    public View getForegroundView() {

        return mForegroundView;
    }

    public void setForegroundView(View fgView) {

        if (mForegroundView != null) {
            removeView(mForegroundView);
        }

        mForegroundView = fgView;

        if (mForegroundView != null) {
            addView(mForegroundView, getChildCount(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Ignored while there is no page drawable. The active drawable gets the same derived params as
     * in setPage, but never with animation.
     */
    public void setRenderParams(DocRenderParams params, boolean anim) {

        if (mPageDrawable != null) {

            mPageDrawable.setRenderParams(params, anim);

            if (mActiveColorDrawable != null) {
                DocRenderParams activeParams = params.copy();
                activeParams.mLoadingText = " ";
                activeParams.mTextColor = params.mActiveTextColor;
                mActiveColorDrawable.setRenderParams(activeParams, false);
            }
        }
    }


    public final PageDrawable getPageDrawable() {

        return mPageDrawable;
    }

    /**
     * Returns an empty rect when there is no selection or its start lies off this page. Otherwise
     * the rect sits above the start point, twice the indicator's intrinsic width wide and its
     * height tall: point (100,200) with a 20x30 indicator gives (80,170,120,200). The caller must
     * only call this on a ready drawable.
     */
    public Rect getSelectionStartIndicatorBounds() {

        assert (mPageDrawable.isReady());

        Rect rect;

        if (mDocPresenter.getSelection() == null) {
            rect = new Rect();
        } else if (!mPageDrawable.getPageAnchor().contains(mDocPresenter.getSelection().getStartAnchor())) {
            rect = new Rect();
        } else {
            Point pt = mPageDrawable.getTextStartPoint(mDocPresenter.getSelection());
            int w = mDocPresenter.getDecorDrawable(DecorDrawableStyle.SELECTION_INDICATOR_START).getIntrinsicWidth() * 2;
            int h = mDocPresenter.getDecorDrawable(DecorDrawableStyle.SELECTION_INDICATOR_START).getIntrinsicHeight();
            rect = new Rect(pt.x - w / 2, pt.y - h, pt.x + w / 2, pt.y);
        }

        return rect;
    }

    /**
     * The end handle hangs below the end point instead. The end counts as on this page if the page
     * contains it or it equals the page's end anchor, so a selection ending exactly at the page
     * end still shows a handle. Point (100,200) with a 20x30 indicator gives (80,200,120,230).
     */
    public Rect getSelectionEndIndicatorBounds() {

        assert (mPageDrawable.isReady());

        Rect rect;

        if (mDocPresenter.getSelection() == null) {
            rect = new Rect();
        } else if (!(mPageDrawable.getPageAnchor().contains(mDocPresenter.getSelection().getEndAnchor()))
                && !(mPageDrawable.getPageAnchor().getEndAnchor().equals(mDocPresenter.getSelection().getEndAnchor()))) {
            rect = new Rect();
        } else {
            Point pt = mPageDrawable.getTextEndPoint(mDocPresenter.getSelection());
            int w = mDocPresenter.getDecorDrawable(DecorDrawableStyle.SELECTION_INDICATOR_END).getIntrinsicWidth() * 2;
            int h = mDocPresenter.getDecorDrawable(DecorDrawableStyle.SELECTION_INDICATOR_END).getIntrinsicHeight();
            rect = new Rect(pt.x - w / 2, pt.y, pt.x + w / 2, pt.y + h);
        }

        return rect;
    }

    /**
     * Shows the empty view only when the drawable is live, ready and has non-empty empty bounds.
     * It then calls the onPageReady hook and the page context, in that order, even when there is
     * no empty view.
     */
    private void onPageTypesetted() {

        if (mEmptyView != null) {
            final int visibility = mPageDrawable.isDiscarded() || !mPageDrawable.isReady() || mPageDrawable.getEmptyBounds().isEmpty() ? View.INVISIBLE : View.VISIBLE;

            if (mEmptyView.getVisibility() != visibility) {

                if (visibility == View.VISIBLE) {
                    ViewGroup.LayoutParams lp = mEmptyView.getLayoutParams();
                    // Single-page mode uses the full width. Couple-page mode uses half the width,
                    // at x=0 when the first anchor is empty and at x=width/2 otherwise; the cast
                    // requires a couple-page anchor whenever couple-page mode is on.
                    if (!mReadingFeature.inCouplePageMode()) {
                        lp.width = getWidth();
                    } else {
                        lp.width = getWidth() / 2;
                        PageAnchor page = mDocPage.getDocPageAnchor();
                        EpubCouplePageAnchor couplePage = (EpubCouplePageAnchor) page;
                        if (couplePage.getFirstPageAnchor().isEmpty()) {
                            mEmptyView.setX(0);
                            mEmptyView.setY(0);
                        } else {
                            mEmptyView.setX(getWidth() / 2);
                            mEmptyView.setY(0);
                        }
                    }

                    mEmptyView.setLayoutParams(lp);
                }

                mEmptyView.setVisibility(visibility);
            }
        }

        onPageReady(mDocPage);
        mPageContext.onPageReady(mDocPage);
    }


    /**
     * Java assertions are normally off, so an out-of-range index returns null instead of failing.
     */
    public Drawable getMediaDecorDrawable(int mediaIndex) {

        assert (mediaIndex < mMediaDecorDrawables.length);
        return mediaIndex >= mMediaDecorDrawables.length ? null : mMediaDecorDrawables[mediaIndex];
    }

    /**
     * An out-of-range index is ignored; an in-range update invalidates so drawMediaDecors
     * repaints.
     */
    public void setMediaDecorDrawable(int mediaIndex, Drawable decorDrawable) {

        assert (mediaIndex < mMediaDecorDrawables.length);

        if (mediaIndex < mMediaDecorDrawables.length) {
            mMediaDecorDrawables[mediaIndex] = decorDrawable;
            invalidate();
        }
    }

    public void setActiveMedia(int mediaIndex) {

        mActiveMediaIndex = mediaIndex;
        invalidate();
    }

    /**
     * No range check: the index must be below the gallery count from the last loadPageExtra, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public final GalleryView getGalleryView(int index) {

        return mGalleryViews[index];
    }

    /**
     * Only the top layer is invalidated, because bookmarks are drawn there by drawPageMark.
     */
    public void setIsHideMarkIcon(boolean isHide) {
        mDrawBookmark = !isHide;
        mDocPageTopLayer.invalidate();
    }

    /**
     * Returns the live list, which the next top-layer draw clears and refills.
     */
    public LinkedList<Annotation> getPageMarks() {
        return mBookMarks;
    }

    /**
     * Returns a copy taken from the last drawAnnotation pass.
     */
    public Annotation[] getPageComments() {
        return mComments.toArray(new Annotation[0]);
    }

    public boolean isReady() {

        // && binds tighter than ||, so this reads (rendered, has a drawable and it is ready) or
        // isLastPage: a page with an empty anchor reports ready even without a drawable.
        return mIsReady && mPageDrawable != null && mPageDrawable.isReady() || isLastPage;
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // Registered only while attached, so onPreDraw runs before each frame only while the view
        // is in a window.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(this);
    }

    /**
     * Works only when the view is not INVISIBLE, and always returns true so the frame proceeds. It
     * maps the display rect into this view's coordinates, and it sets visible bounds here only
     * when that rect misses the view. It first widens the rect by one screen width on each side,
     * then tries one screen height above and below instead; if neither overlaps, the bounds are
     * set empty.
     */
    @Override
    public boolean onPreDraw() {

        if (mPageDrawable != null) {

            // Re-evaluated before every frame: the status line is shown unless the drawable asks
            // for full screen.
            mDocPageTopLayer.setShowStatus(!mPageDrawable.getShouldFullScreen());

            if (getVisibility() != View.INVISIBLE) {

                final int maxW = getResources().getDisplayMetrics().widthPixels;
                final int maxH = getResources().getDisplayMetrics().heightPixels;
                final Rect visibleRect = new Rect(0, 0, maxW, maxH);
                UiUtils.transformRect(visibleRect, null, this);

                // When the display already overlaps the view, nothing is set here and draw() uses
                // getGlobalVisibleRect. For a view one screen width to the left, the mapped
                // display spans [W,2W]; widening gives [0,3W], which overlaps the view.
                if (!visibleRect.intersect(0, 0, getWidth(), getHeight())) {

                    visibleRect.inset(-maxW, 0);

                    if (visibleRect.intersect(0, 0, getWidth(), getHeight())) {
                        mPageDrawable.setVisibleBounds(visibleRect);
                    } else {
                        visibleRect.inset(maxW, -maxH);

                        if (visibleRect.intersect(0, 0, getWidth(), getHeight())) {
                            mPageDrawable.setVisibleBounds(visibleRect);
                        } else {
                            visibleRect.setEmpty();
                            mPageDrawable.setVisibleBounds(visibleRect);
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Skips all drawing, children included, when the document is missing or closed. The order is
     * page drawable, extra content (only once ready), active-color text, then super.draw for the
     * children, including the top layer.
     */
    @Override
    public void draw(Canvas canvas) {

        Document document = mDocPresenter.getDocument();

        if (document == null || document.getIsClosed()) {
            return;
        }

        if (mPageDrawable != null) {

            if (getGlobalVisibleRect(mVisibleRect, mGlobalOffset)) {
                // getGlobalVisibleRect yields window coordinates; subtracting the global offset
                // turns them into this view's local coordinates.
                mVisibleRect.offset(-mGlobalOffset.x, -mGlobalOffset.y);
                mPageDrawable.setVisibleBounds(mVisibleRect);
            }

            mPageDrawable.setBounds(0, 0, getWidth(), getHeight());
            mPageDrawable.draw(canvas, getDrawingTime());

            if (mPageDrawable.isReady()) {
                drawExtraContent(canvas);
            }
        }

        drawActiveColorText(canvas);

        super.draw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {

        super.onVisibilityChanged(changedView, visibility);

        // Releases the drawable's cache whenever this view or an ancestor stops being visible.
        if (visibility != View.VISIBLE && mPageDrawable != null) {
            mPageDrawable.freeCache();
        }
    }

    /**
     * Reapplies the drawable bounds and lays out gallery and sequence children at the bounds the
     * drawable reports for each index. Background gif, gif browser and web children are placed by
     * super.onLayout from their layout params plus their setX/setY translation.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        if (mPageDrawable == null) {
            return;
        }
        int i;
        if (mPageDrawable != null) {
            mPageDrawable.setBounds(0, 0, right - left, bottom - top);
        }

        for (i = 0; i < mGalleryViews.length; i++) {
            Rect gbounds = mPageDrawable.getGalleryBounds(i);
            mGalleryViews[i].layout(gbounds.left, gbounds.top, gbounds.right, gbounds.bottom);
        }

        for (i = 0; i < mSequenceLayouts.length; i++) {
            Rect gbounds = mPageDrawable.getSequenceBounds(i);
            mSequenceLayouts[i].layout(gbounds.left, gbounds.top, gbounds.right, gbounds.bottom);
        }
    }

    /**
     * Empty hook for subclasses, called from onPageTypesetted before the page context is notified.
     */
    protected void onPageReady(DocPage page) {

    }

    /**
     * Builds the per-page children from a ready drawable in this order: media decorations,
     * background gifs, galleries, sequences, gif browsers, web components, then posters. Each
     * child is appended on top of the existing ones, so the interaction view is brought to the
     * front afterwards. When the drawable is not ready, nothing is built and the arrays stay empty
     * from the earlier reset.
     */
    private void loadPageExtra() {


        if (mPageDrawable.isReady()) {

            // a single page video (type 15) gets no play decoration
            if (getPageDrawable().getMediaCount() == 1 && getPageDrawable().getMedia(0).mObjType == QzVideoInfo.QZE_PAGEOBJ_VIDEO_FULLSCREEN) {
                mMediaDecorDrawables = new Drawable[0];
            } else {
                // Otherwise every media gets the presenter's MEDIA_PLAY decoration; index i
                // matches getMedia(i).
                mMediaDecorDrawables = new Drawable[getPageDrawable().getMediaCount()];

                for (int i = 0; i < mMediaDecorDrawables.length; ++i) {
                    mMediaDecorDrawables[i] = mDocPresenter.getDecorDrawable(DecorDrawableStyle.MEDIA_PLAY);
                }
            }

            mbackGifView = new QzeGifView[mPageDrawable.getBgGifImageCount()];
            for (int g = 0; g < mbackGifView.length; ++g) {
                GifImage lgImage = mPageDrawable.getBgGifImage(g);

                QzeGifView gifImageView = new QzeGifView(getContext());
                GifDrawable gifd = lgImage.getGifDrawable();
                // Drawable alpha ranges over 0 to 255, so 100 draws the background gif at about
                // 39% opacity.
                gifd.setAlpha(100);
                gifImageView.setImageDrawable(gifd);
                gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // In couple-page mode a background gif is half the reading width wide; otherwise
                // it fills the view.
                if (mReadingFeature.inCouplePageMode()) {
                    addViewInLayout(gifImageView, getChildCount(),
                            new LayoutParams(mReadingFeature.getReadingWidth() / 2, LayoutParams.MATCH_PARENT), true);
                } else {
                    addViewInLayout(gifImageView, getChildCount(),
                            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
                }

                mbackGifView[g] = gifImageView;

            }


            mGalleryViews = new GalleryView[mPageDrawable.getGalleryCount()];

            for (int i = 0; i < mGalleryViews.length; ++i) {
                Gallery gallery = mPageDrawable.getGallery(i);
                Rect bounds = mPageDrawable.getGalleryBounds(i);

                GalleryView galleryView = new GalleryView(getContext());
                galleryView.setGallery(gallery, i);
                // addViewInLayout does not start a layout pass, so each gallery is measured
                // EXACTLY to its bounds and laid out here; onLayout repeats this later.
                addViewInLayout(galleryView, getChildCount(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY);
                galleryView.measure(widthMeasureSpec, heightMeasureSpec);
                galleryView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
                mGalleryViews[i] = galleryView;
            }
            mSequenceLayouts = new SequenceLayout[mPageDrawable.getSequenceCount()];

            for (int i = 0; i < mSequenceLayouts.length; ++i) {
                Gallery gallery = mPageDrawable.getSequence(i);
                Rect bounds = mPageDrawable.getSequenceBounds(i);


                SequenceLayout mSequenceLayout = new SequenceLayout(getContext());
                addViewInLayout(mSequenceLayout, getChildCount(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY);
                mSequenceLayout.measure(widthMeasureSpec, heightMeasureSpec);
                mSequenceLayout.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
                // initView is called after measure and layout, with the same bounds and this view
                // passed in.
                mSequenceLayout.initView(getContext(), gallery, bounds, this);
                mSequenceLayouts[i] = mSequenceLayout;
            }

            mGifBroswers = new QzGifBroswer[mPageDrawable.getGifImageCount()];
            for (int g = 0; g < mGifBroswers.length; ++g) {
                GifImage lgImage = mPageDrawable.getGifImage(g);
                Rect bounds = mPageDrawable.getGifImageBounds(g);
                // Gif browsers are placed by translation with exact-size layout params and start
                // animating as soon as they are added.
                QzGifBroswer smile = new QzGifBroswer(getContext(), lgImage);

                smile.setX(bounds.left);
                smile.setY(bounds.top);
                ViewGroup.LayoutParams lp = new LayoutParams(bounds.width(), bounds.height());
                addViewInLayout(smile, getChildCount(), lp, true);
                smile.startGifShow();
                mGifBroswers[g] = smile;
            }
            mwebs = new ReadingWebCompont[mPageDrawable.getWebCommpontCount()];
            for (int g = 0; g < mwebs.length; ++g) {
                QzeExternLinkInfo linkInfo = mPageDrawable.getWebCommpont(g);
                // Web components take their box from the link info rather than from a drawable
                // bounds getter, and are placed the same way.
                ReadingWebCompont smile = new ReadingWebCompont(getContext(), linkInfo, mReadingFeature);
                Rect bounds = linkInfo.mBox.toRect();
                smile.setX(bounds.left);
                smile.setY(bounds.top);
                ViewGroup.LayoutParams lp = new LayoutParams(bounds.width(), bounds.height());
                addViewInLayout(smile, getChildCount(), lp, true);
                mwebs[g] = smile;
            }

            loadPoster();

            bringChildToFront(mInteractionView);
        }
    }

    /**
     * Posters go into the interaction view, not this layout, so mInteractionView.clean() removes
     * them on the next reset.
     */
    private void loadPoster() {
        for (int i = 0; i < mPageDrawable.getPosterCount(); ++i) {
            Poster posterInfo = mPageDrawable.getPoster(i);
            Rect rect = mPageDrawable.getPosterBounds(i);
            PosterView posterView = new PosterView(getContext(), posterInfo, rect);
            mInteractionView.addInteractionView(posterView, null, null);
        }
    }

    /**
     * For each highlight drawable in the presenter's map, every anchor is intersected with the
     * page's text anchor and the drawable is stretched over each resulting text rect. Anchors off
     * the page give an empty intersection and draw nothing; null keys or lists are skipped.
     */
    private void drawHighlights(Canvas canvas) {

        if (mPageDrawable == null || !mPageDrawable.isReady()) {
            return;
        }

        Map<Drawable, List<TextAnchor>> highlights = mDocPresenter.getHighlights();

        if (highlights == null) {
            return;
        }

        Iterator<Map.Entry<Drawable, List<TextAnchor>>> it = highlights.entrySet().iterator();
        TextAnchor pageTA = mPageDrawable.getTextAnchor();
        while (it.hasNext()) {

            Map.Entry<Drawable, List<TextAnchor>> entry = it.next();
            Drawable drawable = entry.getKey();
            List<TextAnchor> textAnchors = entry.getValue();

            if (drawable != null && textAnchors != null) {

                for (TextAnchor textAnchor : textAnchors) {
                    TextAnchor highlightTA = textAnchor.intersect(pageTA);
                    if (!highlightTA.isEmpty()) {
                        Rect[] rects = mPageDrawable.getTextRects(highlightTA);
                        for (int i = 0; i < rects.length; ++i) {
                            drawable.setBounds(rects[i]);
                            drawable.draw(canvas);
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints the presenter's active text range by drawing the whole active-color drawable, sized
     * to the page bounds, once per text rect with the canvas clipped to that rect. It does nothing
     * until the active drawable is ready or when the range is empty or off the page.
     */
    private void drawActiveColorText(Canvas canvas) {

        if (mActiveColorDrawable == null || !mActiveColorDrawable.isReady()) {
            return;
        }

        TextAnchor activeColorText = mDocPresenter.getActiveColorText();

        if (activeColorText == null || activeColorText.isEmpty()) {
            return;
        }

        TextAnchor pageTA = mPageDrawable.getTextAnchor();
        TextAnchor activeColorTA = activeColorText.intersect(pageTA);
        if (!activeColorTA.isEmpty()) {
            // Cleared just before drawing, so only an invalidation raised during this pass
            // triggers the fallback below.
            mActiveDrawableReadyInvalid = false;

            Rect[] rects = mPageDrawable.getTextRects(activeColorTA);

            mActiveColorDrawable.setBounds(mPageDrawable.getBounds());
            for (int i = 0; i < rects.length; ++i) {
                canvas.save();
                canvas.clipRect(rects[i]);
                mActiveColorDrawable.draw(canvas);
                canvas.restore();
            }

            // the active drawable was invalidated while drawing, so fall back to the normal page content
            if (mActiveDrawableReadyInvalid) {
                for (int i = 0; i < rects.length; ++i) {
                    canvas.save();
                    canvas.clipRect(rects[i]);
                    mPageDrawable.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Fills each text rect of the part of the selection on this page with the presenter's
     * selection drawable, then adds handles when indicators are enabled. Each handle is drawn only
     * when its bounds are non-empty, so a selection spanning pages shows a given end's handle only
     * on the page holding that end.
     */
    private void drawSelection(Canvas canvas) {

        final TextAnchor selection = mDocPresenter.getSelection();

        if (selection == null || mPageDrawable == null || !mPageDrawable.isReady()) {
            return;
        }

        TextAnchor pageTA = mPageDrawable.getTextAnchor();
        TextAnchor selectionTA = selection.intersect(pageTA);

        if (!selectionTA.isEmpty()) {

            Rect[] rects = mPageDrawable.getTextRects(selectionTA);
            Drawable drawable = mDocPresenter.getSelectionDrawable();

            for (int i = 0; i < rects.length; ++i) {
                drawable.setBounds(rects[i]);
                drawable.draw(canvas);
            }

            if (mDocPresenter.isShowSelectionIndicators()) {
                Rect rcStart = getSelectionStartIndicatorBounds();
                Rect rcEnd = getSelectionEndIndicatorBounds();

                if (!rcStart.isEmpty()) {
                    UiUtils.drawDrawable(canvas, mDocPresenter.getDecorDrawable(DecorDrawableStyle.SELECTION_INDICATOR_START),
                            rcStart, Gravity.CENTER);
                }

                if (!rcEnd.isEmpty()) {
                    UiUtils.drawDrawable(canvas, mDocPresenter.getDecorDrawable(DecorDrawableStyle.SELECTION_INDICATOR_END),
                            rcEnd, Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Runs on every top-layer draw and rebuilds mBookMarks and mComments from scratch; they are
     * cleared before the readiness check, so a page that is not ready reports none. A bookmark
     * counts when its start anchor lies on the page; a comment counts when its range overlaps the
     * page and yields at least one text rect. The casts require CharAnchor start and end anchors.
     */
    private void drawAnnotation(Canvas canvas) {

        mComments.clear();
        mBookMarks.clear();

        Annotation[] allAnnotation = mDocPresenter.getAnnotations();
        if (allAnnotation == null || mPageDrawable == null || !mPageDrawable.isReady()) {
            return;
        }

        TextAnchor pageTA = mPageDrawable.getTextAnchor();

        for (Annotation annotation : allAnnotation) {

            TextAnchor ta = mDocPresenter.getDocument().getTextAnchor((CharAnchor) annotation.getStartAnchor(), (CharAnchor) annotation.getEndAnchor());
            // Annotations whose anchors the document cannot turn into a text anchor are skipped.
            if (ta == null) {
                continue;
            }

            if (annotation instanceof Bookmark && pageTA.contains(annotation.getStartAnchor())) {
                mBookMarks.add((Bookmark) annotation);
            } else if (annotation instanceof Comment && !ta.isEmpty()) {
                ta = pageTA.intersect(ta);
                if (!ta.isEmpty()) {
                    Comment comment = (Comment) annotation;
                    Rect[] rects = mPageDrawable.getTextRects(ta);
                    if (rects == null || rects.length == 0) {
                        continue;
                    }

                    mComments.add(annotation);
                    drawPageComment(comment, rects, canvas);
                }
            }
        }

        // A single bookmark icon is drawn however many bookmarks the page holds.
        if (mBookMarks.size() > 0) {
            drawPageMark(canvas);
        }
    }

    /**
     * The BOOK_MARK decoration sits top-right in the view bounds minus 15dp on the right, using a
     * pooled temporary rect that is released after drawing.
     */
    private void drawPageMark(Canvas canvas) {

        if (mDrawBookmark) {
            Rect rcBounds = UiUtils.tempRects.acquire();
            rcBounds.set(0, 0, getWidth(), getHeight());
            rcBounds.right -= UiUtils.dip2px(getContext(), 15);
            UiUtils.drawDrawable(canvas, mDocPresenter.getDecorDrawable(DecorDrawableStyle.BOOK_MARK), rcBounds, Gravity.TOP | Gravity.RIGHT);
            UiUtils.tempRects.release(rcBounds);
        }
    }

    /**
     * Underlines each rect with the comment's corrected color. Alpha is 255 for fixed layouts,
     * otherwise 255 times the night alpha rounded, so 0.6 gives 153. The line gravity follows the
     * document's line direction: LEFT for RIGHT_TO_LEFT, RIGHT for LEFT_TO_RIGHT, BOTTOM
     * otherwise.
     */
    private void drawPageComment(Comment comment, Rect[] rects, Canvas canvas) {

        LineDrawable lineDrawable = new LineDrawable();

        lineDrawable.setStrokeWidth(getTextUnderlineWidth());
        lineDrawable.setColor(CommentColorManager.get().getCorrectedColor(comment.getHighlightColor()));
        lineDrawable.setAlpha(mPageDrawable.getLayoutParams().isFixed() ? 255 : Math.round(255.0f * mPageDrawable.getRenderParams().mNightAlpha));
        if (mDocPresenter.getDocument().getLineDirection() == WritingDirection.RIGHT_TO_LEFT) {
            lineDrawable.setGravity(Gravity.LEFT);
        } else if (mDocPresenter.getDocument().getLineDirection() == WritingDirection.LEFT_TO_RIGHT) {
            lineDrawable.setGravity(Gravity.RIGHT);
        } else {
            lineDrawable.setGravity(Gravity.BOTTOM);
        }

        for (int i = 0; i < rects.length; ++i) {
            lineDrawable.setBounds(rects[i].left, rects[i].top, rects[i].right, rects[i].bottom);
            lineDrawable.draw(canvas);
        }

        // The note icon is anchored to the last rect. For either horizontal direction it sits
        // below that rect and is shifted left by half its intrinsic height; otherwise it sits at
        // the rect's right edge, raised by half its height. Last rect right=300, bottom=400 with a
        // 24x24 icon and LEFT_TO_RIGHT gives (288,400,312,424).
        if (!TextUtils.isEmpty(comment.getNoteText())) {
            Drawable drawable = mDocPresenter.getDecorDrawable(DecorDrawableStyle.BOOK_NOTE);

            int left, top;
            if (mDocPresenter.getDocument().getLineDirection() == WritingDirection.LEFT_TO_RIGHT) {
                left = rects[rects.length - 1].right - drawable.getIntrinsicHeight() / 2;
                top = rects[rects.length - 1].bottom;
            } else if (mDocPresenter.getDocument().getLineDirection() == WritingDirection.RIGHT_TO_LEFT) {
                left = rects[rects.length - 1].left - drawable.getIntrinsicHeight() / 2;
                top = rects[rects.length - 1].bottom;
            } else {
                left = rects[rects.length - 1].right;
                top = rects[rects.length - 1].bottom - drawable.getIntrinsicHeight() / 2;
            }

            drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(),
                    top + drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
    }

    /**
     * The call order sets the stacking: active pictures, media placeholders, play decorations,
     * then shadows for gifs, galleries and sequences, and finally code block badges. The
     * save/restore pair keeps canvas state from leaking into the active-color pass.
     */
    protected void drawExtraContent(Canvas canvas) {

        canvas.save();
        drawActivePictures(canvas);
        drawMedias(canvas);
        drawMediaDecors(canvas);
        drawGifShadows(canvas);
        drawGalleryShadows(canvas);
        drawSequenceShadows(canvas);
        drawCodeBlockDecors(canvas);
        canvas.restore();
    }

    /**
     * Only gif images of models 0 and 1 get a shadow. The shared shadow drawable's own bounds rect
     * is edited in place and then passed back through setBounds, so every shadow reuses one
     * drawable.
     */
    private void drawGifShadows(Canvas canvas) {

        for (int i = 0; i < mPageDrawable.getGifImageCount(); i++) {
            GifImage gimage = mPageDrawable.getGifImage(i);
            if (gimage == null) {
                continue;
            }
            int modelType = gimage.getGifModel();
            // only gif models 0 and 1 get a shadow
            if (modelType != 0 && modelType != 1) {
                continue;
            }
            Rect bounds = mPageDrawable.getGifImageBounds(i);
            Rect rect = mPageDrawable.getRenderParams().mImageShadowDrawable.getBounds();
            rect.set(bounds);
            rect.inset(-SHADOW_THICKNESS, -SHADOW_THICKNESS);
            mPageDrawable.getRenderParams().mImageShadowDrawable.setBounds(rect);
            mPageDrawable.getRenderParams().mImageShadowDrawable.draw(canvas);
        }
    }

    /**
     * The CODE_BLOCK decoration goes in a 40dp square at the bottom-right of each code block; at
     * density 2, a block (0,0,500,300) gets (420,220,500,300).
     */
    private void drawCodeBlockDecors(Canvas canvas) {
        canvas.save();
        for (int i = 0; i < mPageDrawable.getCodeBlockCount(); ++i) {

            Drawable drawable = mDocPresenter.getDecorDrawable(DecorDrawableStyle.CODE_BLOCK);

            if (drawable != null) {
                int w = UiUtils.dip2px(getContext(), 40);
                int h = UiUtils.dip2px(getContext(), 40);
                Rect rect = new Rect(getPageDrawable().getCodeBlockBounds(i));
                rect.left = rect.right - w;
                rect.top = rect.bottom - h;
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Decodes each media's placeholder image from its bytes on every draw and scales it into the
     * media bounds, over a shadow when the render params provide one. Media without placeholder
     * bytes or with a length of zero or less are skipped.
     */
    private void drawMedias(Canvas canvas) {

        for (int i = 0; i < mPageDrawable.getMediaCount(); ++i) {

            QzVideoInfo video = mPageDrawable.getMedia(i);
            Rect bounds = mPageDrawable.getMediaBounds(i);

            if (video.mPlaceImageContent == null || video.mPlaceLength <= 0) {
                continue;
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(video.mPlaceImageContent,
                    0, (int) video.mPlaceLength);
            mDrawingSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            mDrawingDstRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);

            if (mPageDrawable.getRenderParams().mImageShadowDrawable != null) {
                mPageDrawable.getRenderParams().mImageShadowDrawable.getBounds().set(mDrawingDstRect);
                mPageDrawable.getRenderParams().mImageShadowDrawable.getBounds().inset(-SHADOW_THICKNESS, -SHADOW_THICKNESS);
                mPageDrawable.getRenderParams().mImageShadowDrawable.draw(canvas);
            }
            canvas.drawBitmap(bitmap, mDrawingSrcRect, mDrawingDstRect, null);
        }
    }

    /**
     * Centres each decoration at its intrinsic size by insetting half the spare space on each
     * side; bounds (0,0,300,200) with a 60x60 icon are inset by (120,70), giving (120,70,180,130).
     */
    private void drawMediaDecors(Canvas canvas) {

        canvas.save();
        for (int i = 0; i < mMediaDecorDrawables.length; ++i) {

            Drawable drawable = mMediaDecorDrawables[i];
            if (drawable != null) {
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();
                Rect rect = new Rect(getPageDrawable().getMediaBounds(i));
                rect.inset((rect.width() - w) / 2, (rect.height() - h) / 2);
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Draws only pictures marked active that have a bitmap, scaled into their bounds over an
     * optional shadow. Indexes that the canvas's PageDrawFilter lists as active pictures are
     * skipped.
     */
    private void drawActivePictures(Canvas canvas) {

        for (int i = 0; i < mPageDrawable.getIllustrationCount(); ++i) {

            if (canvas.getDrawFilter() != null && canvas.getDrawFilter() instanceof PageDrawFilter) {
                PageDrawFilter filter = (PageDrawFilter) canvas.getDrawFilter();
                if (filter.containsActivePicture(i)) {
                    continue;
                }
            }

            Picture pic = mPageDrawable.getIllustration(i);
            if (!pic.isActive()) {
                continue;
            }

            Rect bounds = mPageDrawable.getIllustrationBounds(i);
            Bitmap bitmap = pic.getPictureBitmap();

            if (bitmap == null) {
                continue;
            }

            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dstRect = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
            if (mPageDrawable.getRenderParams().mImageShadowDrawable != null) {
                Rect shadowRect = new Rect(dstRect);
                shadowRect.inset(-SHADOW_THICKNESS, -SHADOW_THICKNESS);
                mPageDrawable.getRenderParams().mImageShadowDrawable.setBounds(shadowRect);
                mPageDrawable.getRenderParams().mImageShadowDrawable.draw(canvas);
            }
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    /**
     * A gallery's picture bounds are relative to the gallery, so they are offset by the gallery's
     * position on the page before being grown by SHADOW_THICKNESS. Galleries listed by a
     * PageDrawFilter or with shadows turned off are skipped.
     */
    private void drawGalleryShadows(Canvas canvas) {

        for (int i = 0; i < mPageDrawable.getGalleryCount(); ++i) {

            if (canvas.getDrawFilter() != null && canvas.getDrawFilter() instanceof PageDrawFilter) {
                PageDrawFilter filter = (PageDrawFilter) canvas.getDrawFilter();
                if (filter.containsGallery(i)) {
                    continue;
                }
            }

            Gallery cur = mPageDrawable.getGallery(i);

            if (!cur.mShadowStatus) {
                continue;
            }

            Rect gbounds = mPageDrawable.getGalleryBounds(i);
            Rect pbounds = cur.getPicturesBounds();
            Rect rect = mPageDrawable.getRenderParams().mImageShadowDrawable.getBounds();
            rect.set(pbounds);
            rect.offset(gbounds.left, gbounds.top);
            rect.inset(-SHADOW_THICKNESS, -SHADOW_THICKNESS);
            mPageDrawable.getRenderParams().mImageShadowDrawable.setBounds(rect);
            mPageDrawable.getRenderParams().mImageShadowDrawable.draw(canvas);
        }
    }

    /**
     * Sequence bounds are already in page coordinates, so only the inset is applied; the filter
     * check uses containsGallery with the sequence index.
     */
    private void drawSequenceShadows(Canvas canvas) {

        for (int i = 0; i < mPageDrawable.getSequenceCount(); ++i) {


            if (canvas.getDrawFilter() != null && canvas.getDrawFilter() instanceof PageDrawFilter) {
                PageDrawFilter filter = (PageDrawFilter) canvas.getDrawFilter();
                if (filter.containsGallery(i)) {
                    continue;
                }
            }

            Gallery cur = mPageDrawable.getSequence(i);
            if (cur == null || !cur.mShadowStatus) {
                continue;
            }

            Rect pbounds = mPageDrawable.getSequenceBounds(i);
            Rect rect = mPageDrawable.getRenderParams().mImageShadowDrawable.getBounds();
            rect.set(pbounds);
            rect.inset(-SHADOW_THICKNESS, -SHADOW_THICKNESS);
            mPageDrawable.getRenderParams().mImageShadowDrawable.setBounds(rect);
            mPageDrawable.getRenderParams().mImageShadowDrawable.draw(canvas);
        }
    }

    /**
     * Grows with the square root of the font size: 16 gives 4 × 0.618, about 2.47.
     */
    private float getTextUnderlineWidth() {
        return (float) Math.sqrt(mDocPresenter.getDocument().getLayoutParams().mFontSize) * 0.618f;
    }

    /**
     * Only invalidation is handled; scheduling requests are ignored, so this drawable cannot run
     * timed animation through this callback.
     */
    private class ActiveColorDrawableCallback implements Drawable.Callback {

        @Override
        public void invalidateDrawable(Drawable who) {
            mActiveDrawableReadyInvalid = true;
            invalidate();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    }

    /**
     * Any page-drawable invalidation repaints this view and its gallery, background gif, sequence
     * and gif browser children, plus the top layer and the interaction view, so overlays stay in
     * step with the page.
     */
    private class PageCallback implements Drawable.Callback {

        @Override
        public void invalidateDrawable(Drawable who) {
            DocPageView.this.invalidate();

            for (int i = 0; i < mGalleryViews.length; ++i) {
                mGalleryViews[i].invalidate();
            }

            for (int j = 0; j < mbackGifView.length; ++j) {
                mbackGifView[j].invalidate();
            }

            for (int k = 0; k < mSequenceLayouts.length; ++k) {
                mSequenceLayouts[k].invalidate();
            }

            for (int gn = 0; gn < mGifBroswers.length; ++gn) {
                mGifBroswers[gn].invalidate();
            }

            DocPageView.this.mDocPageTopLayer.invalidate();
            DocPageView.this.mInteractionView.invalidate();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    }

    /**
     * 判断当前页是否有Gif
     */
    public boolean existGif() {

        // Counts the gif images shown by gif browsers, not background gifs; a page drawable must
        // be set.
        return mPageDrawable.getGifImageCount() != 0;
    }

    /**
     * 暂停回调加载的gif
     */
    public void pauseCalloutGif() {
        // Only gif browsers are paused; background gif views are left as they are.
        for (int j = 0; j < mGifBroswers.length; ++j) {
            mGifBroswers[j].pauseCalloutGif();
        }
    }

    /**
     * When the view is not ready, it reposts itself to the main thread and checks again, repeating
     * until isReady is true. Once ready, full-screen videos start before paragraph audio.
     */
    public void onCurrentPageChange() {
        if (!isReady()) {
            MainThread.runLater(new Runnable() {
                @Override
                public void run() {
                    onCurrentPageChange();
                }
            });
        } else {
            playFullScreenVideo();

            playParaAudio();
        }
    }

    /**
     * 播放背景音乐
     */
    private void playParaAudio() {
        // With a count of zero or less, paragraph audio is paused and the loop does not run; when
        // audios exist but none has a background track, playback is left unchanged.
        int cout = mPageDrawable.getParaAudioCount();

        if (cout <= 0) {
            mReadingFeature.pauseParaAudio();
        }

        for (int i = 0; i < cout; ++i) {
            ParaAudio audio = mPageDrawable.getParaAudio(i);
            if (audio.bgAudio != null) { // 以第一个值有背景音乐为准
                mReadingFeature.playparaAudio(audio.bgAudio);
                break;
            }
        }
    }

    /**
     * 播放全屏的视频
     */
    private void playFullScreenVideo() {
        // Each media of the full-screen type is passed to the reading feature with its bounds and
        // index, so several such media lead to one call each.
        int videoCount = mPageDrawable.getMediaCount();
        for (int i = 0; i < videoCount; i++) {
            QzVideoInfo videoInfo = mPageDrawable.getMedia(i);
            if (videoInfo.mObjType == QzVideoInfo.QZE_PAGEOBJ_VIDEO_FULLSCREEN) {
                Rect pos = mPageDrawable.getMediaBounds(i);
                mReadingFeature.onPlayFullScreenVideo(videoInfo, pos, i);
            }
        }
    }

    /**
     * 翻页
     */
    public void pageDown() {
        // Only sequence layouts are told about the page turn, through their showing flag.
        for (int i = 0; i < mSequenceLayouts.length; ++i) {
            mSequenceLayouts[i].setFlagShowing();
        }
    }
}
