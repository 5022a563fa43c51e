/*
 * Locates one character of an EPUB by chapter, paragraph and atom index, and orders anchors by
 * those three numbers alone; equals, hashCode, isBefore and isAfter all use that order. The JSON
 * form also keeps the book revision, chapter id, byte offset and kernel version.
 * calibrateKernalVersion uses the chapter id to find the chapter again when the anchor was written
 * under another kernel. Anchors are always strong, so waiting returns at once.
 */
package com.syteria.reader.domain.document.epub;

import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.epublib.QzeBook;
import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.domain.document.CharAnchor;

import org.json.JSONObject;

/**
 * One character of an EPUB: chapter, paragraph and atom index, with what makes it survive a new
 * book revision or kernel (the chapter id, the byte offset in the chapter, the kernel version).
 */
public class EpubCharAnchor extends CharAnchor {
	private long mChapterIndex;
	private long mParaIndex;
	private long mAtomIndex;
	private String mBookRevision;
	private String mChapterId;
	private long mByteOffset;
	private String mKernelVersion;
	private boolean mIsPatched = false;
	/** The page of its chapter this anchor fell on, valid for the typesetting context named beside it. */
	public EpubTypesettingContext mCachedChapterPageIndexContext = null;
	/**
	 * -1 until set.
	 */
	public long mCachedChapterPageIndex = -1;

	public EpubCharAnchor(long chapterIndex, long paraIndex, long atomIndex) {
		// An anchor made from indices alone has no revision or chapter id, a byte offset of -1,
		// and the kernel version running now.
		this(chapterIndex, paraIndex, atomIndex, "", "", -1, kernelVersion());
	}

	public EpubCharAnchor(long chapterIndex, long paraIndex, long atomIndex, String bookRevision,
			String chapterId, long byteOffset, String kernelVersion) {
		mChapterIndex = chapterIndex;
		mParaIndex = paraIndex;
		mAtomIndex = atomIndex;
		mBookRevision = bookRevision;
		mChapterId = chapterId;
		mByteOffset = byteOffset;
		mKernelVersion = kernelVersion;
	}

	private static String kernelVersion() {
		// Gives "" when no engine has started.
		return EpubEngine.get() == null ? "" : EpubEngine.get().getKernelVersion();
	}

	public static EpubCharAnchor valueOf(JSONObject json) {
		try {
			// The three indices are required, so a missing one, or the empty object written for a
			// null anchor, makes this return null. The other fields default to "" and -1.
			return new EpubCharAnchor(json.getLong("chapter_index"), json.getLong("para_index"),
					json.getLong("atom_index"), json.optString("book_revision"), json.optString("chapter_id"),
					json.optLong("byte_offset", -1), json.optString("kernel_version"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("chapter_index", mChapterIndex);
			json.put("para_index", mParaIndex);
			json.put("atom_index", mAtomIndex);
			json.put("book_revision", mBookRevision);
			json.put("chapter_id", mChapterId);
			json.put("byte_offset", mByteOffset);
			json.put("kernel_version", mKernelVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public int getChapterIndex() {
		// Narrowed to int; the stored value is a long.
		return (int) mChapterIndex;
	}

	public long getParaIndex() {
		return mParaIndex;
	}

	public long getAtomIndex() {
		return mAtomIndex;
	}

	public String getBookRevision() {
		return mBookRevision;
	}

	public String getChapterId() {
		return mChapterId;
	}

	public long getByteOffset() {
		return mByteOffset;
	}

	public String getKernelVersion() {
		return mKernelVersion;
	}

	public QzFlowPosition getDkFlowPosition(QzeBook book) {
		// The book argument is not used; the position comes from the three indices.
		return new QzFlowPosition(mChapterIndex, mParaIndex, mAtomIndex);
	}

	/**
	 * An anchor written under another kernel version is re-found by its chapter id and taken to the
	 * current version. Returns whether it changed.
	 */
	public boolean calibrateKernalVersion(QzeBook book) {
		String current = kernelVersion();
		// A null version never matches, so such an anchor is always calibrated.
		if (mKernelVersion != null && mKernelVersion.equals(current)) {
			return false;
		}
		if (mChapterId != null && mChapterId.length() > 0) {
			long index = book.getChapterIndex(mChapterId);
			// A chapter id the book does not know leaves the old chapter index, yet the anchor is
			// still marked patched and true is returned.
			if (index >= 0) {
				// Only the chapter index moves; the paragraph and atom indices stay as they were.
				mChapterIndex = index;
			}
		}
		mKernelVersion = current;
		mIsPatched = true;
		return true;
	}

	@Override
	public boolean getIsPatched() {
		return mIsPatched;
	}

	@Override
	public boolean getIsValid() {
		return mChapterIndex >= 0 && mParaIndex >= 0 && mAtomIndex >= 0;
	}

	@Override
	public boolean getIsWeak() {
		return false;
	}

	@Override
	public boolean waitForStrong() {
		return true;
	}

	@Override
	public boolean waitForStrong(long milliseconds) {
		return true;
	}

	private int compareTo(EpubCharAnchor other) {
		if (mChapterIndex != other.mChapterIndex) {
			return mChapterIndex < other.mChapterIndex ? -1 : 1;
		}
		if (mParaIndex != other.mParaIndex) {
			return mParaIndex < other.mParaIndex ? -1 : 1;
		}
		// Example: chapter 2, paragraph 5, atom 0 comes after chapter 2, paragraph 4, atom 99,
		// because the paragraph decides before the atom is looked at.
		return mAtomIndex == other.mAtomIndex ? 0 : (mAtomIndex < other.mAtomIndex ? -1 : 1);
	}

	@Override
	public boolean isBefore(Anchor another) {
		// Anchors of another class are neither before nor after this one, so isBeforeOrEqual and
		// isAfterOrEqual both return true for them.
		return another instanceof EpubCharAnchor && compareTo((EpubCharAnchor) another) < 0;
	}

	@Override
	public boolean isAfter(Anchor another) {
		return another instanceof EpubCharAnchor && compareTo((EpubCharAnchor) another) > 0;
	}

	@Override
	public boolean equals(Object o) {
		// Revision, chapter id, offset and version are ignored, so the same indices written under
		// different kernels are equal.
		return o instanceof EpubCharAnchor && compareTo((EpubCharAnchor) o) == 0;
	}

	@Override
	public int hashCode() {
		// Example: chapter 1, paragraph 2, atom 3 hashes to 961 + 62 + 3 = 1026. It uses the same
		// three indices as equals, so equal anchors hash alike.
		return (int) (mChapterIndex * 31 * 31 + mParaIndex * 31 + mAtomIndex);
	}
}
