/*
 * Page anchor that starts weak, described as a page offset from a reference position: chapter plus
 * paragraph and atom indices, a portion id, or another page anchor. It turns strong once goStrong
 * supplies the character anchors that bound the page. Threads that need the page bounds block in
 * waitForStrong on a latch created lazily under the object's lock, and goStrong releases it. While
 * the anchor is weak, its validity follows the typesetting context's mIsValid flag. Comparisons
 * and equality use the character anchors, so they need a strong anchor.
 */
package com.syteria.reader.domain.document.epub;

import com.syteria.reader.domain.document.Anchor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * @ingroup Document
 * EpubDocument定位在单页的页面锚点
 */
public class EpubSinglePageAnchor extends EpubPageAnchor {
    
    private boolean mIsWeak = true;
    private EpubCharAnchor mStartAnchor = null;
    private EpubCharAnchor mEndAnchor = null;
    /**
     * Created by the first waiter and counted down once by goStrong. It stays null if nobody
     * waits.
     */
    private CountDownLatch mGoStrong = null;
    
    private final EpubTypesettingContext mTypesettingContext;
    /**
     * Non-null only when built from another weak page anchor.
     */
    protected final EpubSinglePageAnchor mRefAnchor;
    protected final long mRefChapterIndex;
    protected final String mRefPortionId;
    protected final long mRefParaIndex;
    protected final long mRefAtomIndex;
    /**
     * Pages counted from the reference position. For a chain of weak anchors it is the summed
     * offset.
     */
    protected final long mPageOffset;
    
    protected EpubSinglePageAnchor(EpubTypesettingContext typesettingContext,
            long refChapterIndex, long refParaIndex, long refAtomIndex, long pageOffset) {
        mTypesettingContext = typesettingContext;
        mRefAnchor = null;
        mRefChapterIndex = refChapterIndex;
        mRefPortionId = "";
        mRefParaIndex = refParaIndex;
        mRefAtomIndex = refAtomIndex;
        mPageOffset = pageOffset;
    }
    
    protected EpubSinglePageAnchor(EpubTypesettingContext typesettingContext,
            long refChapterIndex, String refPortionId, long pageOffset) {
        mTypesettingContext = typesettingContext;
        mRefAnchor = null;
        mRefChapterIndex = refChapterIndex;
        mRefPortionId = refPortionId;
        mRefParaIndex = 0l;
        mRefAtomIndex = 0l;
        mPageOffset = pageOffset;
    }
    
    /**
     * Already strong. Its reference position is the start character anchor and its offset is zero.
     */
    protected EpubSinglePageAnchor(EpubTypesettingContext typesettingContext, 
            EpubCharAnchor startAnchor, EpubCharAnchor endAnchor) {
        assert (startAnchor != null);
        assert (startAnchor.getIsStrong());
        assert (endAnchor != null);
        assert (endAnchor.getIsStrong());
        mTypesettingContext = typesettingContext;
        mRefAnchor = null;
        mRefChapterIndex = startAnchor.getChapterIndex();
        mRefPortionId = "";
        mRefParaIndex = startAnchor.getParaIndex();
        mRefAtomIndex = startAnchor.getAtomIndex();
        mPageOffset = 0;
        mStartAnchor = startAnchor;
        mEndAnchor = endAnchor;
        mIsWeak = false;
    }
    
    protected EpubSinglePageAnchor(EpubTypesettingContext typesettingContext, 
            EpubSinglePageAnchor refAnchor, long pageOffset) {
        assert(typesettingContext != null);
        assert(refAnchor != null);
        mTypesettingContext = typesettingContext;
        // A strong reference is rebased on its first character, so the new anchor does not depend
        // on it. A weak reference is kept and the offsets add up: a reference with offset 2 and a
        // pageOffset of 3 give offset 5 from the same position.
        if (refAnchor.getIsStrong()) {
            mRefAnchor = null;
            mRefChapterIndex = refAnchor.getStartAnchor().getChapterIndex();
            mRefPortionId = "";
            mRefParaIndex = refAnchor.getStartAnchor().getParaIndex();
            mRefAtomIndex = refAnchor.getStartAnchor().getAtomIndex();
            mPageOffset = pageOffset;
        } else {
            mRefAnchor = refAnchor;
            mRefChapterIndex = mRefAnchor.mRefChapterIndex;
            mRefPortionId = mRefAnchor.mRefPortionId;
            mRefParaIndex = mRefAnchor.mRefParaIndex;
            mRefAtomIndex = mRefAnchor.mRefAtomIndex;
            mPageOffset = mRefAnchor.mPageOffset + pageOffset;
        }
    }
    
    public EpubTypesettingContext getTypesettingContext() {
        return mTypesettingContext;
    }

    @Override
    public EpubCharAnchor getStartAnchor() {
        assert (!mIsWeak);
        return mStartAnchor;
    }
    
    @Override
    public EpubCharAnchor getEndAnchor() {
        assert (!mIsWeak);
        return mEndAnchor;
    }

    /**
     * A strong anchor reports valid whatever the typesetting context's flag says.
     */
    @Override
    public boolean getIsValid() {
        return (mIsWeak ? mTypesettingContext.mIsValid
                : true);
    }
    
    @Override
    public boolean getIsWeak() {
        return mIsWeak;
    }

    @Override
    public boolean waitForStrong() {
        boolean result = true;
        if (mIsWeak) {
            // A weak anchor in an invalid context returns false without waiting.
            if (!mTypesettingContext.mIsValid) {
                result = false;
            } else {
                synchronized (this) {
                    // Re-checked under the lock: goStrong sets mIsWeak before taking the same
                    // lock. A waiter that gets here after goStrong's lock has run therefore sees
                    // the anchor strong instead of waiting on a latch nobody will count down.
                    if (!mIsWeak) {
                        return result;
                    }
                    if (mGoStrong == null) {
                        mGoStrong = new CountDownLatch(1);
                    }
                }
                try {
                    // The await runs outside the lock, so goStrong can take the lock to count the
                    // latch down.
                    mGoStrong.await();
                } catch (InterruptedException e) {
                    // The interrupt status is restored, and the weak check below then reports
                    // false.
                    Thread.currentThread().interrupt();
                }
                // Still being weak after the wait means the wait was interrupted.
                if (mIsWeak) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public boolean waitForStrong(long milliseconds) {
        boolean result = true;
        if (mIsWeak) {
            if (!mTypesettingContext.mIsValid) {
                result = false;
            } else {
                synchronized (this) {
                    if (!mIsWeak) {
                        return result;
                    }
                    if (mGoStrong == null) {
                        mGoStrong = new CountDownLatch(1);
                    }
                }
                try {
                    // Returns after the timeout even if the anchor is still weak; the check below
                    // then yields false.
                    mGoStrong.await(milliseconds, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (mIsWeak) {
                    result = false;
                }
            }
        }
        return result;
    }
    
    @Override
    public boolean isBefore(Anchor another) {
        boolean result = false;
        if (another instanceof EpubPageAnchor) {
            EpubPageAnchor anotherPageAnchor = (EpubPageAnchor)another;
            // Compares only the start character anchors of the two pages. Any other anchor type
            // gives false.
            result = mStartAnchor.isBefore(anotherPageAnchor.getStartAnchor());
        }
        return result;
    }

    @Override
    public boolean isAfter(Anchor another) {
        boolean result = false;
        if (another instanceof EpubPageAnchor) {
            EpubPageAnchor anotherPageAnchor = (EpubPageAnchor)another;
            result = mStartAnchor.isAfter(anotherPageAnchor.getStartAnchor());
        }
        return result;
    }
    
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof EpubSinglePageAnchor) {
            EpubSinglePageAnchor another = (EpubSinglePageAnchor) object;
            // Equality uses only the start and end character anchors, so anchors built from
            // different references that land on the same page are equal.
            assert (!mIsWeak && !another.mIsWeak);
            if (mStartAnchor.equals(another.mStartAnchor)
                    && mEndAnchor.equals(another.mEndAnchor)) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Called once on a weak anchor. The fields are set before the lock so that waiters entering it
     * see the anchor strong, and the count-down wakes those already waiting.
     */
    protected void goStrong(EpubCharAnchor startAnchor, EpubCharAnchor endAnchor) {
        assert (startAnchor != null);
        assert (endAnchor != null);
        assert (mIsWeak);
        mStartAnchor = startAnchor;
        mEndAnchor = endAnchor;
        mIsWeak = false;
        synchronized (this) {
            if (mGoStrong != null) {
                mGoStrong.countDown();
            }
        }
    }
    
    @Override
    public String toString(){
    	// A weak anchor has no character anchors and prints empty parts.
    	String start = "";
    	if(null != mStartAnchor)
    		start = mStartAnchor.toString();
    	String end = "";
    	if(null != mEndAnchor)
    		end = mEndAnchor.toString();
    	return "start : " + start + "end : " + end;
    }
}
