/*
 * Tree of EPUB table-of-contents entries. Each entry is built recursively from an engine TOC point
 * or, without children, from stored EpubContentEntryData. Entries are numbered depth-first in
 * pre-order across the whole tree. A destination URI is split into a chapter part, turned into a
 * chapter start anchor, and an optional portion id. Entries with a portion id resolve their
 * position through the document's page anchors, and they block until that page anchor is strong.
 */
package com.syteria.reader.domain.document.epub;

import android.text.TextUtils;

import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.epublib.QzeTocPointWrapper;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.PointAnchor;

public class EpubContentEntry extends ContentEntry {
	
	private final EpubDocument mEpubDoc;
	
	private final int mTopIndex;
	private final int mContentIndex;
	
	private final String mTitle;
	
	private final EpubCharAnchor mChapterAnchor;
	
	private final String mPortionId;
	
	private final EpubContentEntry[] mChildEntries;
	
	private final int mDepth;
	
	private final boolean mIsValid;
	
	/**
	 * Cached lazily by getPageAnchor and replaced once it stops being valid.
	 */
	private PageAnchor mPageAnchor = null;
	
	protected EpubContentEntry(EpubDocument epubDoc, int topIndex, int contentIndex, QzeTocPointWrapper dkeTocPoint) {
		super();
		
		assert (dkeTocPoint != null);
		
		mEpubDoc = epubDoc;
		
		mTopIndex = topIndex;
		mContentIndex = contentIndex;
		
		mChildEntries = new EpubContentEntry[(int) dkeTocPoint.GetChildCount()];
		// Children get pre-order indexes. Example: parent 5 with two children, where the first
		// child has 2 descendants, gives the first child 6, its descendants 7 and 8, and the
		// second child 9.
		int nextIndex = mContentIndex + 1;
		for (int n = 0; n < mChildEntries.length; n++) {
			QzeTocPointWrapper dkeChildPoint = new QzeTocPointWrapper(dkeTocPoint.GetChildByIndex(n));
			mChildEntries[n] = new EpubContentEntry(mEpubDoc, topIndex, nextIndex, dkeChildPoint);
			nextIndex += (mChildEntries[n].getDescendantCount() + 1);
		}
		
		QzFlowPosition dkFlowPos = new QzFlowPosition();
		String uri = dkeTocPoint.GetDest();
		// The text before '#' picks the chapter, so "ch2.html#sec" resolves ch2.html, and
		// paragraph and atom are set to 0 for the chapter start.
		if (uri.contains("#")) {
			dkFlowPos.mChapterIndex = epubDoc.getChapterIndexByUri(uri.split("#", -1)[0]);
		} else {
			dkFlowPos.mChapterIndex = epubDoc.getChapterIndexByUri(uri);
		}
		dkFlowPos.mParaIndex = 0L;
		dkFlowPos.mAtomIndex = 0L;
		
		mTitle = dkeTocPoint.GetTitle();
		
		mChapterAnchor = EpubEngineHelper.getCharAnchor(dkFlowPos.mChapterIndex, dkFlowPos.mParaIndex, dkFlowPos.mAtomIndex);
		
		// differ the chapter and portion id
		if(uri.contains("#")){
			// The -1 limit keeps trailing empty parts, so "ch2.html#" gives an empty portion id
			// and the entry falls back to the chapter anchor.
			mPortionId = uri.split("#", -1)[1];
		}else{
			mPortionId = dkeTocPoint.getDestPortionId();
		}
		
		
		// One is subtracted so that the depth counts from 0 here.
		mDepth = dkeTocPoint.GetDepth() - 1;
		
		mIsValid = dkeTocPoint.IsContentValid();
		
	}
	
	
	/**
	 * Builds a leaf entry from stored data: no children, depth 0, always valid, and an empty
	 * portion id, so its anchors are chapter based.
	 */
	protected EpubContentEntry(EpubDocument epubDoc, int topIndex, int contentIndex, EpubContentEntryData entryData) {
		super();

		assert (entryData != null);

		mEpubDoc = epubDoc;

		mTopIndex = topIndex;
		mContentIndex = contentIndex;

		mChildEntries = new EpubContentEntry[0];
		mTitle = entryData.mTitle;
		mChapterAnchor = EpubEngineHelper.getCharAnchor(entryData.mChapterIndex, 0L, 0L);
		mPortionId = "";
		mDepth = 0;
		mIsValid = true;

	}
	
	public long getChapterIndex() {
		return mChapterAnchor.getChapterIndex();
	}
	
	protected String getPortionId()
	{
		return mPortionId;
	}
	
	@Override
	public int getTopLevelIndex() {
		return mTopIndex;
	}
	
	/**
	 * Flatten index.
	 */
	@Override
	public int getContentIndex() {
		return mContentIndex;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public PointAnchor getContentAnchor() {
		// Without a portion id the chapter start is returned at once. Otherwise the page anchor is
		// made strong and the call blocks until it is resolved.
		if (TextUtils.isEmpty(mPortionId)) {
			return mChapterAnchor;
		} else {
			PageAnchor pageAncohr = getPageAnchor();
			mEpubDoc.makeAnchorStrong(pageAncohr);
			pageAncohr.waitForStrong();
			return pageAncohr.getStartAnchor();
		}
	}
	
	@Override
	public PageAnchor getPageAnchor() {
		if ((mPageAnchor == null) || !mPageAnchor.getIsValid()) {
			 // An empty portion id gives a single-page anchor for the chapter start. Otherwise the
			 // page is looked up by chapter index and portion id.
			 mPageAnchor = TextUtils.isEmpty(mPortionId) ? mEpubDoc.getSinglePageAnchor(mChapterAnchor) : mEpubDoc.getPageAnchor(mChapterAnchor.getChapterIndex(), mPortionId);
		}
		return mPageAnchor;
	}

	@Override
	public int getDepth() {
		return mDepth;
	}

	/**
	 * Direct child entries only
	 */
	@Override
	public int getChildCount() {
		return mChildEntries.length;
	}

	@Override
	public int getDescendantCount() {
		// Recomputed on every call by walking the whole subtree. Each child counts itself plus its
		// own descendants.
		int count = 0;
		for (int n = 0; n < mChildEntries.length; n++) {
			count += (mChildEntries[n].getDescendantCount() + 1);
		}
		return count;
	}

	@Override
	public ContentEntry[] getChildEntries() {
		return mChildEntries;
	}

	@Override
	public boolean isValid() {
		return mIsValid;
	}
}
