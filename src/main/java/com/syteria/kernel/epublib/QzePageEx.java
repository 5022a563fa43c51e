/*
 * Lets a page be either backed by a handle or a zero-handle placeholder that carries only a begin
 * and end position. Each override first checks isStuffing: with a handle it defers to QzePage's
 * native method, without one it answers locally. A placeholder answers position queries from its
 * copied positions and returns empty strings or zero-length arrays for text and collection
 * queries, null for single-object hit tests, and 0 from render. It also ignores setInvisible.
 * Methods not overridden here call the native implementation whatever the handle.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.QzFlowRenderOption;
import com.syteria.kernel.QzPos;

public class QzePageEx extends QzePage {
	/**
	 * Read only when the handle is zero; under the handle constructor both stay freshly
	 * constructed positions.
	 */
	private final QzFlowPosition mDkStartPos = new QzFlowPosition();
	private final QzFlowPosition mDkEndPos = new QzFlowPosition();
	
	public QzePageEx(long handle) {
		super(handle);
	}
	
	/**
	 * Copies the chapter, paragraph and atom indices instead of keeping the caller's objects, so
	 * later edits to startPos or endPos leave this page unchanged; a null argument throws
	 * NullPointerException.
	 */
	public QzePageEx(QzFlowPosition startPos, QzFlowPosition endPos) {
		super(0);
		mDkStartPos.mChapterIndex = startPos.mChapterIndex;
		mDkStartPos.mParaIndex = startPos.mParaIndex;
		mDkStartPos.mAtomIndex = startPos.mAtomIndex;
		
		mDkEndPos.mChapterIndex = endPos.mChapterIndex;
		mDkEndPos.mParaIndex = endPos.mParaIndex;
		mDkEndPos.mAtomIndex = endPos.mAtomIndex;
	}	
	
	public boolean isStuffing() {
		return mDkeHandle == 0;
	}
	
	@Override
	public long render(QzFlowRenderOption option) {
		if (isStuffing()) {
			// A 0 result therefore may mean a placeholder page rather than a native render.
			return 0;
		} else {
			return super.render(option);
		}
	}
	
	@Override
	public void setInvisible(int mask) {
		if (!isStuffing()) {
			super.setInvisible(mask);
		}
	}
	
	@Override
	public void getBeginPosition(QzFlowPosition pos) {
		// Example: built from start chapter 2, paragraph 5, atom 0, this writes 2, 5 and 0 into
		// pos, which must be non-null.
		if (isStuffing()) {
			pos.mChapterIndex = mDkStartPos.mChapterIndex;
			pos.mParaIndex = mDkStartPos.mParaIndex;
			pos.mAtomIndex = mDkStartPos.mAtomIndex;
		} else {
			super.getBeginPosition(pos);
		}
	}
	
	@Override
	public void getEndPosition(QzFlowPosition pos) {
		if (isStuffing()) {
			pos.mChapterIndex = mDkEndPos.mChapterIndex;
			pos.mParaIndex = mDkEndPos.mParaIndex;
			pos.mAtomIndex = mDkEndPos.mAtomIndex;
		} else {
			super.getEndPosition(pos);
		}
	}
		
	@Override
	public String getTextContent() {
		if (isStuffing()) {
			return "";
		} else {
			return super.getTextContent();
		}
	}
	
	@Override
	public String getTextContentOfRange(QzFlowPosition beginPos, QzFlowPosition endPos) {
		if (isStuffing()) {
			return "";
		} else {
			return super.getTextContentOfRange(beginPos, endPos);
		}
	}
	
	@Override
	public QzBox[] getTextRects(QzFlowPosition beginPos, QzFlowPosition endPos) {
		if (isStuffing()) {
			// Zero-length arrays rather than null let callers loop without a null check.
			return new QzBox[0];
		} else {
			return super.getTextRects(beginPos, endPos);
		}
	}	
	
	@Override
	public QzFlowPosition[] getSelectionRange(QzPos beginPoint, QzPos endPoint) {
		if (isStuffing()) {
			return new QzFlowPosition[0];
		} else {
			return super.getSelectionRange(beginPoint, endPoint);
		}
	}
		
	@Override
	public QzeHitTestInfo hitTestObject(QzPos pointHitTest) {
		if (isStuffing()) {
			return null;
		} else {
			return super.hitTestObject(pointHitTest);
		}
	}
	
	@Override
	public QzFlowPosition[] hitTestTextRange(QzPos pointHitTest) {
		if (isStuffing()) {
			return new QzFlowPosition[0];
		} else {
			return super.hitTestTextRange(pointHitTest);
		}
	}
	
	@Override
	public QzFlowPosition[] hitTestTextRangeByMode(QzPos pointHitTest, int type) {
		if (isStuffing()) {
			return new QzFlowPosition[0];
		} else {
			return super.hitTestTextRangeByMode(pointHitTest, type);
		}		
	}
		
	@Override
	public QzeLinkInfo hitTestLink(QzPos pointHitTest) {
		if (isStuffing()) {
			return null;
		} else {
			return super.hitTestLink(pointHitTest);
		}		
	}
		
	@Override
	public QzeHitTestInfo[] getInteractiveImages() {
		if (isStuffing()) {
			return new QzeHitTestInfo[0];
		} else {
			return super.getInteractiveImages();
		}		
	}
	
	@Override
	public QzeGallery[] getGalleries() {
		if (isStuffing()) {
			return new QzeGallery[0];
		} else {
			return super.getGalleries();
		}		
	}
	
	@Override
	public QzeInteractiveGifImage[] getInteractiveGifImages() {
		if (isStuffing()) {
			return new QzeInteractiveGifImage[0];
		} else {
			return super.getInteractiveGifImages();
		}		
	}
}
