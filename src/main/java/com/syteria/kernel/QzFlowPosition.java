/*
 * Addresses a point in the text flow by chapter, paragraph and atom index. Value-based equals and
 * hashCode let positions serve as map keys.
 */
package com.syteria.kernel;

public class QzFlowPosition {
	public long mChapterIndex    = -1;
	public long mParaIndex       = -1;
	public long mAtomIndex       = -1;
	/**
	 * Every constructor overwrites the -1 initializers, and this one starts at (0,0,0).
	 */
	public QzFlowPosition() {
		mChapterIndex    = 0;
		mParaIndex       = 0;
		mAtomIndex       = 0;
	}
	public QzFlowPosition(long chapterIndex, long paraIndex,
			long atomIndex) {
		super();
		this.mChapterIndex = chapterIndex;
		this.mParaIndex = paraIndex;
		this.mAtomIndex = atomIndex;
	}
	public QzFlowPosition(QzFlowPosition other) {
		this.mChapterIndex = other.mChapterIndex;
		this.mParaIndex = other.mParaIndex;
		this.mAtomIndex = other.mAtomIndex;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof QzFlowPosition)) return false;
		QzFlowPosition other = (QzFlowPosition)obj;
		return (this.mChapterIndex == other.mChapterIndex)
				&& (mParaIndex == other.mParaIndex)
				&& (mAtomIndex == other.mAtomIndex);
    }

	@Override
	public int hashCode() {
		// Each long is folded as its high half XOR its low half, then combined with 31. For
		// (1,2,3), h is 1, then 33, then 1026, and it agrees with equals on all three indices.
		int h = (int)(mChapterIndex ^ (mChapterIndex >>> 32));
		h = 31 * h + (int)(mParaIndex ^ (mParaIndex >>> 32));
		return 31 * h + (int)(mAtomIndex ^ (mAtomIndex >>> 32));
	}
}
