/*
 * Presents one comic frame of an EPUB book as a ComicFrame. The frame's image path and its
 * rectangle on that image are read once in the constructor. Width and height are that rectangle's
 * size. renderFrameBitmap returns a new RGB_565 bitmap of the requested size. The frame anchor
 * points at the start of the stored chapter, with paragraph and atom both 0.
 */
package com.syteria.reader.domain.document.epub;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzFlowRenderOption;
import com.syteria.kernel.epublib.QzeBook;
import com.syteria.kernel.epublib.QzeComicsFrame;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.reader.domain.document.ComicFrame;

public class EpubComicFrame extends ComicFrame {
	
	private final QzeBook mDkeBook;
	private final int mFrameIndex;
	private final long mChapterIndex;
	
	
	private final String mSrcImagePath;
	/**
	 * Frame rectangle in image pixels; getWidth and getHeight both read from it.
	 */
	private final Rect mSrcBounds;
	
	protected EpubComicFrame(QzeBook dkeBook, int frameIndex) {
		mDkeBook = dkeBook;
		mFrameIndex = frameIndex;
		// TODO: determine chapter index and inner index
		mChapterIndex = 1;
		QzeComicsFrame dkeFrame = null;
		assert(dkeFrame != null);
		mSrcImagePath = dkeFrame.getComicsImagePath();
		mSrcBounds = dkeFrame.getFrameBoundaryOnImage().toRect();
	}

	
	@Override
	public EpubCharAnchor getFrameAnchor() {
		return new EpubCharAnchor(mChapterIndex, 0, 0);
	}
	@Override
	public int getWidth() {
		return mSrcBounds.width();
	}
	@Override
	public int getHeight() {
		return mSrcBounds.height();
	}
	@Override
	public Bitmap renderFrameBitmap(int width, int height) {
		Bitmap bitmap = BitmapUtils.createBitmap(width, height, Bitmap.Config.RGB_565);
		
		QzFlowRenderOption dkRenderOption = new QzFlowRenderOption();
		dkRenderOption.mBitmap = bitmap;
		QzBox dkReqRect = new QzBox(mSrcBounds.left, mSrcBounds.top, mSrcBounds.right, mSrcBounds.bottom);
		QzBox dkDstBox = new QzBox(0, 0, width, height);
		return bitmap;
	}
}
