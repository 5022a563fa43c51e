/*
 * Keeps an EPUB's per-chapter page split positions and typesetting states, along with a queue of
 * typesetting requests that a worker thread takes from. Every request is pushed at the front of
 * the queue, so the newest one is served first. Each push releases the shared semaphore once, so
 * waiting workers get one permit per request. A two-page request first queues an assembly page;
 * when that page finishes, its listener queues the first and second page requests.
 */
package com.syteria.reader.domain.document.epub;

import com.syteria.kernel.epublib.QzeBook;
import com.syteria.reader.domain.document.TypesettingContext;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * Epub排版的上下文
 */
abstract class EpubTypesettingContext extends TypesettingContext {

    public static enum ChapterState {
        NOT_TYPESETTED, // 未排版
        TYPESETTING,    // 排版中
        TYPESETTED      // 排版完毕
    }


    // 页面分割信息
    public long[][]                            mChapterPagePositions = new long[0][];
    /**
     * Indexed by chapter, in parallel with mChapterPagePositions.
     */
    public ChapterState[]                   mChapterStates = new ChapterState[0];


    // 页面排版请求列表
    public final LinkedList<EpubTypesettingRequest>    mTypesettingRequestList = new LinkedList<EpubTypesettingRequest>();


    public abstract QzeBook getDkeBook();


    public EpubTypesettingContext(EpubLayoutParams layoutParams, Semaphore doTypesetting) {
        // The base class is given a new EpubLayoutParams built from the caller's object, not the
        // caller's object itself.
        super(new EpubLayoutParams(layoutParams), doTypesetting);
    }
    public EpubLayoutParams getLayoutParams() {
        return (EpubLayoutParams) mLayoutParams;
    }

    public long getChapterPageCount(long chapterIndex) {
        // Returns -1 while a chapter has no split array (null), which marks it as not yet split.
        return mChapterPagePositions[(int) chapterIndex] == null ? -1 : mChapterPagePositions[(int) chapterIndex].length;
    }
    /**
     * Each page position packs the paragraph index in its high 32 bits and the atom index in its
     * low 32 bits. The binary search finds the last page whose start is at or before (paraIndex,
     * atomIndex). For example, with chapter starts (0,0), (3,5) and (7,0), the position (3,9)
     * gives page 1. The page counts of earlier chapters are then added to make the index global.
     */
    public long calcPageIndex(long chapterIndex, long paraIndex, long atomIndex) {
        assert getPageCount() >= 0;

        // Long.MAX_VALUE means past the end and maps to the total page count. Long.MIN_VALUE means
        // before the start and maps to -1.
        long pageIndex = (paraIndex == Long.MAX_VALUE ? getPageCount() : (paraIndex == Long.MIN_VALUE ? -1 : 0));
        if (paraIndex != Long.MAX_VALUE && paraIndex != Long.MIN_VALUE) {
            for (int l = 0, h = mChapterPagePositions[(int) chapterIndex].length; l < h;) {
                int n = (l + h) / 2;
                long pagePos = mChapterPagePositions[(int) chapterIndex][n];
                long pageParamIndex = (int) (pagePos >> 32), pageAtomIndex = (int) pagePos;
                if (pageParamIndex > paraIndex || (pageParamIndex == paraIndex && pageAtomIndex > atomIndex)) {
                    h = n;
                } else {
                    pageIndex = n;
                    l = n + 1;
                }
            }
            // Every earlier chapter must already have a non-null split array, or this sum fails.
            for (int n = 0; n < chapterIndex; ++n)
                pageIndex += mChapterPagePositions[n].length;
        }
        return pageIndex;
    }


    public EpubSingleTypesettingResult addTypesettingRequest(EpubSinglePageAnchor pageAnchor, EpubSingleTypesettingListener listener) {
        assert mIsValid;
        EpubTypesettingRequest request = new EpubTypesettingRequest(pageAnchor, listener);
        synchronized (this) {
            // Adding at the front makes the queue last-in-first-out, so the most recent request is
            // served before older ones.
            mTypesettingRequestList.addFirst(request);
        }
        mDoTypesetting.release();
        return request.mResult;
    }
    public EpubCoupleTypesettingResult addTypesettingRequest(final EpubCouplePageAnchor coupleAnchor, final EpubCoupleTypesettingListener listener) {
        assert mIsValid;
        final EpubSinglePageAnchor asmPageAnchor = coupleAnchor.getAssemblyPageAnchor();
        final EpubCoupleTypesettingResult coupleResult = new EpubCoupleTypesettingResult();
        // The assembly page must finish before the two real pages are known, so it is queued alone
        // here.
        final EpubTypesettingRequest asmRequest = new EpubTypesettingRequest(asmPageAnchor, new EpubSingleTypesettingListener() {
            @Override
            public void onTypesettingDone(EpubSingleTypesettingResult result) {
                if (!coupleAnchor.isAssembled())
                    coupleAnchor.goAssembled(asmPageAnchor);
                if (listener != null)
                    listener.onAssemblyDone(coupleResult);
                final EpubTypesettingRequest request1 = new EpubTypesettingRequest(coupleAnchor.getFirstPageAnchor(), null);
                final EpubTypesettingRequest request2 = new EpubTypesettingRequest(coupleAnchor.getSecondPageAnchor(), new EpubSingleTypesettingListener() {
                    @Override
                    public void onTypesettingDone(EpubSingleTypesettingResult result) {
                        if (listener != null)
                            listener.onTypesettingDone(coupleResult);
                    }
                    @Override
                    public void onTypesettingDiscarded(EpubSingleTypesettingResult result) {
                        assert false;
                    }
                });

                // request1 is added after request2, which puts it ahead of request2 in the queue,
                // so the first page is typeset before the second.
                synchronized (EpubTypesettingContext.this) {
                    mTypesettingRequestList.addFirst(request2);
                    mTypesettingRequestList.addFirst(request1);
                }

                // There are two releases because two requests were queued.
                mDoTypesetting.release();
                mDoTypesetting.release();
            }
            @Override
            public void onTypesettingDiscarded(EpubSingleTypesettingResult result) {
                if (listener != null)
                    listener.onTypesettingDiscarded(coupleResult);
            }
        });
        // Stores the assembly request on the result so the caller can reach it.
        coupleResult.mAssemblyRequest = asmRequest;
        synchronized (this) {
            mTypesettingRequestList.addFirst(asmRequest);
        }
        mDoTypesetting.release();
        return coupleResult;
    }

    /**
     * Discarded requests are marked handled on the way, so later scans skip them quickly. The
     * first request that is neither handled nor done is returned, or null if none remains.
     */
    public EpubTypesettingRequest getFirstPendingTypesettingRequest() {
        synchronized (this) {
            for (Iterator<EpubTypesettingRequest> iterator = mTypesettingRequestList.iterator(); iterator.hasNext();) {
                EpubTypesettingRequest request = iterator.next();
                assert request != null;
                assert request.mResult != null;
                if (request.mResult.isHandled())
                    continue;
                if (request.mResult.isDiscarded()) {
                    request.mResult.handled();
                    continue;
                }
                assert !request.mResult.isDone();
                if (!request.mResult.isDone())
                    return request;
            }
            return null;
        }
    }
    public void discardTypesettingResult(EpubSingleTypesettingResult result) {
        assert result != null;
        result.discard();
        // Releases a permit so a waiting worker wakes and sees the discard.
        mDoTypesetting.release();
    }
}
