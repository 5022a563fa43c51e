/*
 * Abstract base for an opened document, which subclasses complete with layout, pagination, anchors
 * and page drawing. It holds the source file, a fallback font file, listener queues that are safe
 * across threads, and a page cache whose memory limit callers set. The generic anchor methods
 * route an Anchor to its point or page overload. Text extraction walks pages through
 * getPageDrawable and getNextPageAnchor without drawing, and asserts that it runs on the main
 * thread against an open document.
 */
package com.syteria.reader.domain.document;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Document {
    protected final File mFile;
    protected final File mFallbackFontFile;
    /**
     * ConcurrentLinkedQueue allows adding and removing from several threads without external
     * locking; remove drops only one matching entry.
     */
    protected final ConcurrentLinkedQueue<DocumentListener> mDocListenerList = new ConcurrentLinkedQueue<DocumentListener>();
    protected final ConcurrentLinkedQueue<PageListener> mPageListenerList = new ConcurrentLinkedQueue<PageListener>();
    protected final PageCache mPageCache = new PageCache();

    protected Document(String uri, String fallbackFontUri) {
        assert (uri != null);

        mFile = new File(Uri.parse(uri).getPath());
        mFallbackFontFile = new File(Uri.parse(fallbackFontUri).getPath());
    }

    public File getFile() {
        return mFile;
    }

    public void setCacheLimit(int cacheLimit) {
        mPageCache.setMemLimit(cacheLimit);
    }

    /**
     * Returns null for any anchor that is neither a PointAnchor nor a PageAnchor, including null
     * itself, since instanceof is false for null.
     */
    public final PageAnchor getSinglePageAnchor(Anchor anchor) {
        if (anchor instanceof PointAnchor) {
            return getSinglePageAnchor((PointAnchor) anchor);
        } else if (anchor instanceof PageAnchor) {
            return getSinglePageAnchor((PageAnchor) anchor);
        } else {
            return null;
        }
    }

    /**
     * A point anchor is first resolved to its single page, and that page anchor is then passed to
     * the couple overload; page anchors go to that overload directly.
     */
    public final PageAnchor getCouplePageAnchor(Anchor anchor) {
        if (anchor instanceof PointAnchor) {
            final PageAnchor singlePageAnchor = getSinglePageAnchor((PointAnchor) anchor);
            return getCouplePageAnchor(singlePageAnchor);
        } else if (anchor instanceof PageAnchor) {
            return getCouplePageAnchor((PageAnchor) anchor);
        } else {
            return null;
        }
    }

    public boolean isPaginated() {
        // A negative page count means not yet paginated; a count of zero still counts as
        // paginated.
        return getPageCount() >= 0;
    }

    /**
     * Listeners are not deduplicated, so adding the same one twice queues it twice.
     */
    public void addDocumentListener(DocumentListener listener) {
        assert (listener != null);

        mDocListenerList.add(listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        assert (listener != null);

        mDocListenerList.remove(listener);
    }

    public void addPageListener(PageListener listener) {
        assert (listener != null);

        mPageListenerList.add(listener);
    }

    public void removePageListener(PageListener listener) {
        assert (listener != null);

        mPageListenerList.remove(listener);
    }

    // Query
    public abstract boolean getIsClosed();

    public abstract long getTotalPara();
    
    public abstract long getByteLength();

    public abstract long getChapterIndexByUri(String uri);

    public abstract WritingDirection getCharDirection();

    public abstract WritingDirection getLineDirection();

    public abstract boolean getIsWritingVertically();

    public abstract DocRenderParams getRenderParams();

    public abstract DocLayoutParams getLayoutParams();

    // Life cycle
    public abstract void setRenderParams(DocRenderParams renderParams);

    public abstract void setLayoutParams(DocLayoutParams layoutParams);

    public abstract void setPageRect(int width, int height);

    public abstract void close();

    public abstract void setStopParsingFlag();

    // Content
    public abstract ComicThread getComicThread();

    public abstract ContentTable getContentTable();

    public abstract AudioText[] getAudioTexts();

    public abstract boolean hasAudioText();

    public abstract Bitmap getImageBitmap(String uri, Rect region, int preferredWidth, int preferredHeight);

    // Anchor
    public abstract PageAnchor getPageAnchor(PageAnchor startPageAnchor, int offset);

    public abstract PageAnchor getPrevPageAnchor(PageAnchor pageAnchor);

    public abstract PageAnchor getNextPageAnchor(PageAnchor pageAnchor);

    public abstract boolean isFirstPageAnchor(PageAnchor pageAnchor);

    public abstract boolean isLastPageAnchor(PageAnchor pageAnchor);

    public abstract PageAnchor getSinglePageAnchor(long pageIndex);

    public abstract PageAnchor getSinglePageAnchor(PageAnchor pageAnchor);

    public abstract PageAnchor getSinglePageAnchor(PointAnchor pointAnchor);

    public abstract PageAnchor getCouplePageAnchor(PageAnchor singlePageAnchor);

    public abstract PageAnchor getFirstSinglePageAnchor();

    public abstract PageAnchor getLastSinglePageAnchor();

    public abstract boolean calibrateAnchor(Anchor anchor);

    public abstract Anchor getPermanentAnchor(Anchor anchor);

    public abstract boolean makeAnchorStrong(Anchor anchor);

    public abstract void refresh();

    public abstract PageDrawable getPageDrawable(PageAnchor pageAnchor, DocRenderParams params);

    public PageDrawable getPageDrawable(PageAnchor pageAnchor) {
        return getPageDrawable(pageAnchor, getRenderParams());
    }

    public abstract PageDrawable[] getPageDrawables(PageAnchor[] pageAnchors);

    /**
     * isPaginated treats a negative return as pagination not yet finished.
     */
    public abstract int getPageCount();

    public abstract long getPageIndex(PageAnchor pageAnchor);

    public abstract long getPageIndex(PointAnchor pointAnchor);

    public abstract int getIntrinsicPageCount();

    public abstract int getIntrinsicPageWidth(int pageIndex);

    public abstract int getIntrinsicPageHeight(int pageIndex);

    public abstract float getPretypesettingProgress();

    public abstract TextAnchor getEmptyTextAnchor();

    public abstract TextAnchor getTextAnchor(CharAnchor startAnchor, CharAnchor endAnchor);

    /**
     * Concatenates the original text of each page that overlaps the anchor, starting from the page
     * that holds the start anchor. Pages are produced with a copy of the render params that has
     * mWillNotDraw set, so the shared params stay untouched. Each drawable is discarded once read.
     * The loop stops at an empty page, at a page that no longer intersects the anchor, or when the
     * next page equals the current one, which marks the end of the document.
     */
    public String getOriginalTextContent(TextAnchor anchor) {
        assert (checkAccess());

        // A null or empty anchor yields an empty string without requesting any page.
        if (anchor == null || anchor.isEmpty())
            return "";

        String result = "";
        final DocRenderParams renderParams = getRenderParams().copy();
        renderParams.mWillNotDraw = true;
        PageDrawable curDrawable = getPageDrawable(getSinglePageAnchor(anchor.getStartAnchor()), renderParams);
        while (curDrawable != null) {
            // Waits for the drawable before its anchor and text are read.
            curDrawable.waitForReady();
            // Stops when layout gave an empty page or the walk has moved past the requested range.
            if (curDrawable.getPageAnchor().isEmpty() || !curDrawable.getPageAnchor().intersects(anchor)) {
                curDrawable.discard();
                break;
            }

            result += curDrawable.getOriginalTextContent(anchor);

            // The next drawable is fetched before the current one is discarded, so the two page
            // anchors can be compared for the end-of-document check.
            final PageDrawable nextDrawable = getPageDrawable(getNextPageAnchor(curDrawable.getPageAnchor()), renderParams);
            nextDrawable.waitForReady();

            // The next page is the same page: the end of the document has been reached.
            if (nextDrawable.getPageAnchor().equals(curDrawable.getPageAnchor())) {
                curDrawable.discard();
                nextDrawable.discard();
                break;
            }

            curDrawable.discard();
            curDrawable = nextDrawable;
        }
        return result;
    }

    /**
     * Uses the same page walk as getOriginalTextContent but appends each page's getTextContent.
     * For example, a range spanning three pages yields the three page fragments in reading order.
     */
    public String getTextContent(TextAnchor anchor) {
        assert (checkAccess());

        if (anchor == null || anchor.isEmpty())
            return "";

        String result = "";
        final DocRenderParams renderParams = getRenderParams().copy();
        renderParams.mWillNotDraw = true;
        PageDrawable curDrawable = getPageDrawable(getSinglePageAnchor(anchor.getStartAnchor()), renderParams);
        while (curDrawable != null) {
            curDrawable.waitForReady();

            if (curDrawable.getPageAnchor().isEmpty() || !curDrawable.getPageAnchor().intersects(anchor)) {
                curDrawable.discard();
                break;
            }

            result += curDrawable.getTextContent(anchor);

            final PageDrawable nextDrawable = getPageDrawable(getNextPageAnchor(curDrawable.getPageAnchor()), renderParams);
            nextDrawable.waitForReady();

            // The next page is the same page: the end of the document has been reached.
            if (nextDrawable.getPageAnchor().equals(curDrawable.getPageAnchor())) {
                curDrawable.discard();
                nextDrawable.discard();
                break;
            }

            curDrawable.discard();
            curDrawable = nextDrawable;
        }
        return result;
    }

    // Find text
    public abstract FindTextResult findText(PointAnchor startAnchor, String pattern, int maxMatches);

    public abstract FindTextResult findPrev(FindTextResult result, int maxMatches);

    public abstract FindTextResult findNext(FindTextResult result, int maxMatches);

    // Thread
    protected boolean checkAccess() {
        // True only on the main looper thread and while the document is open; it is called only
        // inside assert, so it is evaluated only when assertions are enabled.
        return Thread.currentThread() == Looper.getMainLooper().getThread() && !getIsClosed();
    }

    public abstract boolean waitForOpen();
}
