/*
 * Caches rendered bitmap pieces of document pages and renders them on one background thread.
 * Callers queue pieces with addPiece, which appends each piece to a shared list and releases one
 * semaphore permit, then later look up the best-matching piece with acquirePiece and finish with
 * releasePiece or discardPiece. For each permit the thread picks the newest pending piece, finds
 * it a bitmap within a memory budget by reusing or recycling other pieces' bitmaps, and hands it
 * to the piece's PieceRenderer. The list and piece flags are guarded by the PageCache monitor,
 * which the thread drops while allocating and calling the renderer; close must be called to stop
 * the thread.
 */
package com.syteria.reader.domain.document;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.syteria.reader.common.bitmap.BitmapUtils;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.Semaphore;

// 用于保存页面图像碎片(piece)并在空闲时进行解码
// 该类维护一个独立的解码线程来解码图像
public class PageCache {
    
    /**
     * Match degrees returned by Piece.matchDegree: findPiece skips pieces scoring PIECE_MATCH_NONE
     * and stops scanning at the first PIECE_MATCH_FULL.
     */
    public static final int PIECE_MATCH_NONE = 0;
    public static final int PIECE_MATCH_FULL = Integer.MAX_VALUE;

    // 所有的Piece对象
    private final LinkedList<Piece> mPieceList = new LinkedList<Piece>();
    
    // 解码信号量，当一个图片被加入pieceList时释放
    private final Semaphore mDoRender = new Semaphore(0);

    /**
     * Set by close; the render loop reads it only after taking a permit, so close must also
     * release one to wake the thread.
     */
    private boolean mClosed = false;

    // 缓冲区内存用量
    private int mMemBytes = 0;
    // 缓冲区大小
    private int mMaxMemBytes = 3 * 1024 * 1024;

    // 工作线程，一般在addPiece后释放mDoRender信号量
    private final Thread mRenderThread = new Thread(new Runnable() {
        public void run() {
            renderThreadCore();
        }
    });
    
    public PageCache() {
        // The thread starts here, so pieces added right after construction are picked up without
        // any further setup call.
        mRenderThread.start();
    }
    
    // 设置Cache的内存使用上限
    public void setMemLimit(int memLimitSize) {
        // The new limit is only applied on the render thread's next reclaim pass; bitmaps already
        // allocated are not trimmed here.
        mMaxMemBytes = memLimitSize;
    }
    
    // 添加一个piece
    // 调用addPiece会增加typesettingContext的引用计数，
    // 以保证在被渲染时这些排版数据不被回收。在piece渲染完成，或取消、丢弃时，会解除该引用计数
    //  参数如下：
    //  typesettingContext用于标识所在排版文档，标记哪些piece来源于同一文档
    //  pageAnchor用于标识该文档的那一个页面，通过equals方法判断两个piece是否属于同一个页面
    //  bounds标识该piece在页面上的位置
    //  renderParams用于标识文档渲染参数，在判断重复pieces时有用
    //  renderScale标识页面要被缩放的大小
    //  renderArgs是渲染参数（用来携带一些其它想要携带的信息）
    //  renderer是渲染结果回调接口
    public final Piece addPiece(TypesettingContext typesettingContext, PageAnchor pageAnchor, Rect bounds, DocRenderParams renderParams, float renderScale, Object renderArgs, PieceRenderer renderer) {
        synchronized (this) {
            typesettingContext.acquireRef();
            // newPiece appends the piece and releases a permit while this lock is held, so the
            // render thread cannot see the piece before mInUse is set and cannot evict its bitmap
            // in the meantime.
            Piece piece = newPiece(typesettingContext, pageAnchor, bounds, renderParams, renderScale, renderArgs, renderer);
            piece.mInUse = true; // 新增的Piece在解码前先被addPiece的调用者引用
            return piece;
        }
    }

    // 根据传入的参数获取一个piece，返回的piece将不会被缓冲区回收
    // 使用完piece后需要调用releasePiece释放
    public final Piece acquirePiece(TypesettingContext typesettingContext, PageAnchor pageAnchor, Rect bounds, DocRenderParams renderParams, float renderScale) {
        synchronized (this) {
            // Pieces not yet rendered still pass this filter, because isRecycled is false until
            // the piece is handled, so the returned piece may still be pending and draw returns
            // false until it is rendered.
            Piece piece = findPiece(typesettingContext, pageAnchor, bounds, renderParams, renderScale, new PieceFilter() {
                public boolean choosePiece(Piece thePiece, int degree) {
                    return !thePiece.mInUse && !thePiece.mDiscarded && !thePiece.isRecycled();
                }
            });
            if (piece != null) {
                // Moving the piece to the tail makes the eviction loops, which scan from the head,
                // reach it last, and makes the render thread, which scans from the tail, reach it
                // first while it is unrendered.
                bringPieceTop(piece);
                piece.mInUse = true;
            }
            return piece;
        }
    }

    public final Piece acquirePiece(TypesettingContext typesettingContext, PageAnchor pageAnchor, Rect bounds, DocRenderParams renderParams, float renderScale, final Object renderArgs) {
        synchronized (this) {
            Piece piece = findPiece(typesettingContext, pageAnchor, bounds, renderParams, renderScale, new PieceFilter() {
                public boolean choosePiece(Piece thePiece, int degree) {
                    // renderArgs is compared by reference, not with equals, so only the very
                    // object passed to addPiece matches.
                    return !thePiece.mInUse && !thePiece.mDiscarded && !thePiece.isRecycled() && thePiece.mRenderArgs == renderArgs;
                }
            });
            if (piece != null) {
                bringPieceTop(piece);
                piece.mInUse = true;
            }
            return piece;
        }
    }

    public final Piece acquirePiece(TypesettingContext typesettingContext, PageAnchor pageAnchor, Rect bounds, DocRenderParams renderParams, float renderScale, final Object renderArgs, final int minMatchDegree) {
        synchronized (this) {
            Piece piece = findPiece(typesettingContext, pageAnchor, bounds, renderParams, renderScale, new PieceFilter() {
                public boolean choosePiece(Piece thePiece, int degree) {
                    // Passing PIECE_MATCH_FULL accepts only pieces at the same scale whose bounds
                    // contain the requested bounds.
                    return !thePiece.mInUse && !thePiece.mDiscarded && !thePiece.isRecycled() && thePiece.mRenderArgs == renderArgs && degree >= minMatchDegree;
                }
            });
            if (piece != null) {
                bringPieceTop(piece);
                piece.mInUse = true;
            }
            return piece;
        }
    }
    
    // 释放一个piece，释放后该piece可以被缓冲区回收或被再次获取
    public final void releasePiece(Piece piece) {
        synchronized (this) {
            // The bitmap is kept; the piece can be acquired again or have its bitmap recycled by
            // the render thread's eviction pass once it needs room.
            piece.mInUse = false;
        }
    }

    // 强行丢弃某个piece
    public final void discardPiece(Piece piece) {
        synchronized (this) {
            piece.mInUse = false;
            // A discarded piece can no longer be acquired, its bitmap is the first to be reused or
            // recycled, and if it is still pending the render thread cancels it instead of
            // rendering.
            piece.mDiscarded = true;
        }
    }
    
    // 获取缓冲区数据是否已不再变化
    public final boolean isIdle() {
        // Permits count pieces added whose wake-up the render thread has not yet consumed, so zero
        // means no further render pass is queued.
        return mDoRender.availablePermits() == 0;
    }
    
    // 关闭缓冲区
    public final void close() {
        mClosed = true;
        try {
            // The extra permit wakes a thread blocked in acquireUninterruptibly so it sees
            // mClosed; join then waits for the shutdown cleanup in renderThreadCore to finish.
            mDoRender.release();
            mRenderThread.join();
        }
        catch (Exception exc) {
        }
    }
    
    // 工作线程代码
    private void renderThreadCore() {
        // One permit is consumed per pass, but the pass handles the newest pending piece, not
        // necessarily the piece whose addition released that permit.
        while (!mClosed) {
            // 等待信号量，保证Piece队列的非空
            mDoRender.acquireUninterruptibly();
            Piece piece = null;
            synchronized (this) {
                // 从后向前查找最新的还没有被Render过的piece
                // 同时清理掉已经被处理过，但已经被回收了的piece
                for (ListIterator<Piece> iter = mPieceList.listIterator(mPieceList.size()); iter.hasPrevious(); ) {
                    Piece thePiece = iter.previous();
                    if (thePiece.mHandled) {
                        if (thePiece.mBitmap == null)
                            iter.remove();
                        continue;
                    }
                    // Handled pieces were skipped above, so the chosen piece is the newest one the
                    // thread has not yet processed.
                    if (piece == null && !thePiece.mRendered)
                        piece = thePiece;
                }
                // A pending piece that is already discarded gets no memory work and is cancelled
                // below.
                if (piece != null && !piece.mDiscarded) {
                    // 回收已经被废弃(discarded)了，但仍然占有大量空间的cache
                    // 优先查找和当前的piece同样大小的回收piece，这样内存复用率高，无需频繁分配内存
                    for (Piece thePiece : mPieceList) {
                        if (!thePiece.mDiscarded)
                            continue;
                        if (thePiece.mBitmap == null)
                            continue;
                        if (thePiece.width() != piece.width() || thePiece.height() != piece.height())
                            continue;
                        assert(!thePiece.mInUse);
                        piece.mBitmap = thePiece.mBitmap;
                        thePiece.mBitmap = null;
                        break;
                    }
                    // 如果没有同样大小的，并且内存用量超过最大值的60%，回收已废弃piece的bitmap
                    if (piece.mBitmap == null) {
                        for (Piece thePiece : mPieceList) {
                            // With the default 3 MiB budget (3145728 bytes) this stops freeing
                            // discarded bitmaps once usage is at or below 1887436.8 bytes.
                            if (mMemBytes <= (mMaxMemBytes * 0.6))
                                break;
                            if (!thePiece.mDiscarded)
                                continue;
                            if (thePiece.mBitmap == null)
                                continue;
                            assert(!thePiece.mInUse);
                            mMemBytes -= BitmapUtils.sizeOfBitmap(thePiece.mBitmap);
                            thePiece.mBitmap.recycle();
                            thePiece.mBitmap = null;
                        }
                    }
                    // 如果空间不足当前的piece，从前往后回收其它bitmap，直到满足需求
                    if (piece.mBitmap == null) {
                        for (Piece thePiece : mPieceList) {
                            // Evicts from the head, the least recently added or acquired pieces
                            // first, skipping in-use ones, until the new piece fits; evicted
                            // handled pieces become recycled and are removed on a later scan.
                            if (mMemBytes + piece.bytes() <= mMaxMemBytes)
                                break;
                            if (thePiece.mInUse)
                                continue;
                            if (thePiece.mBitmap == null)
                                continue;
                            mMemBytes -= BitmapUtils.sizeOfBitmap(thePiece.mBitmap);
                            thePiece.mBitmap.recycle();
                            thePiece.mBitmap = null;
                        }
                    }
                }
            }
            // The lock is released before allocation and the renderer callback, so callers can add
            // and acquire pieces while a piece renders; mDiscarded is read again here, so a
            // discard after the scan still leads to cancellation.
            if (piece != null) {
                if (!piece.mDiscarded) {
                    // 如果还有剩余空间，分配内存给当前的piece
                    if (piece.mBitmap == null && mMemBytes + piece.bytes() <= mMaxMemBytes) {
                        try {
                            piece.mBitmap = BitmapUtils.createBitmap(piece.width(), piece.height(), Bitmap.Config.ARGB_8888);
                            // The running total uses the real bitmap size, while the fit check
                            // above uses the bytes() estimate, e.g. 20000 bytes for a 100x50
                            // piece.
                            mMemBytes += BitmapUtils.sizeOfBitmap(piece.mBitmap);
                        }
                        catch (Throwable exc) {
                        }
                    }
                    
                    // 解码到bitmap或者取消本次解码操作
                    if (piece.mBitmap != null) {
                        piece.mRenderer.finishRender(piece, piece.mBitmap, piece.mRenderArgs);
                        // mRendered is set only after finishRender returns, so draw refuses the
                        // piece until the renderer has filled the bitmap.
                        piece.mRendered = true;
                    }
                    else {
                        piece.mRenderer.cancelRender(piece);
                    }
                }
                else {
                    piece.mRenderer.cancelRender(piece);
                }
                // This releases the reference taken in addPiece; mHandled then marks the piece so
                // the shutdown cleanup does not release it a second time.
                piece.mTypesettingContext.releaseRef();
                piece.mHandled = true;
            }
        }
        // Shutdown cleanup: pieces never handled are cancelled and their context reference
        // released, and handled pieces still holding a bitmap have it recycled.
        synchronized (this) {
            while (!mPieceList.isEmpty()) {
                Piece piece = mPieceList.getFirst();
                assert(!piece.mInUse);
                if (!piece.mHandled) {
                    piece.mRenderer.cancelRender(piece);
                    piece.mTypesettingContext.releaseRef();
                }
                else if (piece.mBitmap != null)
                    piece.mBitmap.recycle();
                mPieceList.remove(piece);
            }
        }
    }
    
    private void bringPieceTop(Piece piece) {
        // Callers must hold the cache lock, as every caller in this class does inside synchronized
        // (this).
        assert(Thread.holdsLock(this));
        // 将piece移动到表尾
        mPieceList.remove(piece);
        mPieceList.addLast(piece);
    }
    
    private Piece newPiece(TypesettingContext typesettingContext, PageAnchor pageAnchor, Rect bounds, DocRenderParams renderParams, float renderScale, Object renderArgs, PieceRenderer renderer) {
        assert(Thread.holdsLock(this));
        // 创建一个新的piece
        Piece newPiece = new Piece(typesettingContext, pageAnchor, bounds, renderParams, renderScale, renderArgs, renderer);
        // 将新piece放至表尾
        mPieceList.addLast(newPiece);
        // 释放解码信号量
        mDoRender.release();
        return newPiece;
    }

    private Piece findPiece(TypesettingContext typesettingContext, PageAnchor pageAnchor, Rect bounds, DocRenderParams renderParams, float renderScale, PieceFilter filter) {
        assert(Thread.holdsLock(this));
        Piece bestPiece = null;
        int bestMatchDegree = PIECE_MATCH_NONE;
        // Scanning from the tail prefers newer pieces; since only a strictly higher degree
        // replaces bestPiece, ties go to the newest piece.
        for (ListIterator<Piece> iter = mPieceList.listIterator(mPieceList.size()); iter.hasPrevious(); ) {
            Piece thePiece = iter.previous();
            // 寻找和要查找的piece属于同一个typesettingContext,同样的renderParams，同样的pageAnchor的piece
            if (thePiece.mTypesettingContext != typesettingContext)
                continue;
            if (thePiece.mRenderParams != renderParams)
                continue;
            if (!thePiece.mPageAnchor.equals(pageAnchor))
                continue;
            int matchDegree = thePiece.matchDegree(bounds, renderScale);
            // 首先寻找显示上能和要找的piece匹配的piece
            if (matchDegree == PageCache.PIECE_MATCH_NONE)
                continue;
            // match for filter
            if (filter != null && !filter.choosePiece(thePiece, matchDegree))
                continue;
            // 根据每一个piece和要查找的piece的相似度，从中选出相似度更高的一个piece返回
            if (bestPiece == null || bestMatchDegree < matchDegree) {
                bestPiece = thePiece;
                bestMatchDegree = matchDegree;
            }
            // 如果找到完全符合的piece，则没有必要继续查找
            if (bestMatchDegree == PageCache.PIECE_MATCH_FULL)
                break;
        }
        return bestPiece;
    }
    
    /**
     * The filter receives the piece's match degree so callers can also require a minimum degree.
     */
    private interface PieceFilter {
        boolean choosePiece(Piece piece, int matchDegree);
    }
    
    /**
     * During normal operation both callbacks run on the render thread without the cache lock held;
     * at shutdown cancelRender runs with the lock held.
     */
    public interface PieceRenderer {
        // 渲染完成时调用该方法
        void finishRender(Piece piece, Bitmap bitmap, Object renderArgs);
        // 中途取消渲染时调用该方法
        void cancelRender(Piece piece);
    }
    
    // 每一个需要被解码以显示的page的分片
    public class Piece {
        
        // piece已经被渲染线程处理过（渲染完成或被取消）
        private boolean mHandled = false;
        // piece已经被解码（并持有bitmap）
        private boolean mRendered = false;
        // piece当前正被调用者持有，持有期间不会被回收
        private boolean mInUse = false;
        // piece已经被丢弃(对于尚未被解码的piece，一旦被丢弃这个piece就不可能再被使用，但它仍然在list中)
        private boolean mDiscarded = false;
        // piece的位图（如果该piece已经被解码）
        private Bitmap mBitmap = null;
        // piece所属的排版上下文,piece所属的pageAnchor
        private final TypesettingContext mTypesettingContext;
        private final PageAnchor mPageAnchor;
        // piece所在的位置（按renderScale缩放后的页面坐标）
        private final Rect mBounds;
        // piece所携带的渲染参数（排版宽度，横竖屏等等）
        private final DocRenderParams mRenderParams;
        // 要渲染的页面被缩放的尺寸
        private final float mRenderScale;
        // piece所携带的渲染参数（供renderer使用）
        private final Object mRenderArgs;
        // piece渲染回调
        private final PieceRenderer mRenderer;
        
        /**
         * Only PageCache.newPiece creates pieces; the bounds Rect is stored as given, so later
         * changes to that Rect change matching and the bitmap size.
         */
        private Piece(TypesettingContext typesettingContext, PageAnchor pageAnchor, Rect bounds, DocRenderParams renderParams, float renderScale, Object renderArgs, PieceRenderer renderer) {
            mTypesettingContext = typesettingContext;
            mPageAnchor = pageAnchor;
            mBounds = bounds;
            mRenderParams = renderParams;
            mRenderScale = renderScale;
            mRenderArgs = renderArgs;
            mRenderer = renderer;
        }
        
        public PageAnchor getPageAnchor() {
            return mPageAnchor;
        }
        
        public Rect getBounds() {
            return mBounds;
        }
        
        public DocRenderParams getRenderParams() {
            return mRenderParams;
        }
        
        public float getRenderScale() {
            return mRenderScale;
        }
        
        public Object getRenderArgs() {
            return mRenderArgs;
        }
        
        public boolean isRendered() {
            return mRendered;
        }
        
        public boolean isDiscarded() {
            return mDiscarded;
        }
        
        /**
         * True once the render thread has processed the piece and no bitmap remains, whether it
         * was cancelled, evicted or gave its bitmap to another piece.
         */
        public boolean isRecycled() {
            return mHandled && mBitmap == null;
        }
        
        // matchDegree 用于外部得到和如果要请求显示的页面相似的piece
        // matchDegree 返回值的意义：匹配结果越相近的piece返回值就越大，越不相近的piece的匹配值就越小(0表示完全不匹配,Integer.MAX_VALUE表示完全匹配)
        public int matchDegree(Rect bounds, float renderScale) {
            // 将两者的位置都换算为未缩放的原始页面坐标
            RectF normalBounds = new RectF(mBounds.left / mRenderScale, mBounds.top / mRenderScale, mBounds.right / mRenderScale, mBounds.bottom / mRenderScale);
            RectF desiredBounds = new RectF(bounds.left / renderScale, bounds.top / renderScale, bounds.right / renderScale, bounds.bottom / renderScale);

            // 完全一致的piece
            if (Float.compare(mRenderScale, renderScale) == 0 && normalBounds.contains(desiredBounds))
                return PageCache.PIECE_MATCH_FULL;
            
            // 不相交的piece返回0
            if (!normalBounds.intersect(desiredBounds))
                return PageCache.PIECE_MATCH_NONE;

            // 相交的piece的匹配值相交的面积成正比，并且scale越接近，比重越大
            double overlapArea = normalBounds.width() * normalBounds.height();
            double desiredArea = desiredBounds.width() * desiredBounds.height();
            // Example: cached (0,0,100,100) at scale 2 against requested (50,50,150,150) at scale
            // 1 overlap by 2500 of 10000, so 0.5 * 0.25 * 2147483647 floors to 268435455.
            double matchDegree = Math.min(mRenderScale, renderScale) / Math.max(mRenderScale, renderScale) * overlapArea / desiredArea * PageCache.PIECE_MATCH_FULL;
            return (int)Math.floor(matchDegree);
        }
        
        // draw只负责将bitmap draw上去，不做任何裁剪，最终显示的位置由x, y和scale决定
        public boolean draw(Canvas canvas, float x, float y, float scale) {
            // Drawing requires an acquired and rendered piece; otherwise it returns false and
            // draws nothing.
            assert(mInUse);
            if (!mInUse || !mRendered)
                return false;
            assert(mBitmap != null);
            if (mBitmap == null)
                return false;
            canvas.save();
            // Scaling about (x, y) keeps the bitmap's top-left corner at (x, y) while enlarging or
            // shrinking it; save and restore leave the canvas transform as it was.
            if (Float.compare(scale, 1.0f) == 0) {
                canvas.drawBitmap(mBitmap, x, y, null);
            }
            else {
                canvas.translate(x, y);
                canvas.scale(scale, scale);
                canvas.translate(-x, -y);
                canvas.drawBitmap(mBitmap, x, y, null);
            }
            canvas.restore();
            return true;
        }
        
        public int width() {
            return mBounds.width();
        }
        
        public int height() {
            return mBounds.height();
        }
        
        /**
         * Pixel count, unlike bytes(), which multiplies by four.
         */
        public int size() {
            return mBounds.width() * mBounds.height();
        }
        
        /**
         * Within this class it feeds only the fit checks before eviction and allocation.
         */
        public int bytes() {
            int w = (mBounds.right - mBounds.left);
            int h = (mBounds.bottom - mBounds.top);
            // Budget estimate at 4 bytes per pixel (ARGB_8888), e.g. a 100x50 piece counts as 20000 bytes.
            return w * h * 4;
        }
    }
    
}
