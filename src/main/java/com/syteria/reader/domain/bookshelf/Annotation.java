package com.syteria.reader.domain.bookshelf;

import com.syteria.reader.domain.document.PointAnchor;

import java.util.UUID;

/**
 * A mark a reader put in a book: a bookmark on a page, or a comment (highlight with an optional
 * note) on a range of text. Kept in the annotations table by BookAnnotationHelper.
 */
public abstract class Annotation {
	private long mId = -1;
	private long mBookId = -1;
	private String mSample = "";
	private long mAddedDate = System.currentTimeMillis();
	private long mModifiedDate = mAddedDate;
	private PointAnchor mStartAnchor = null;
	private PointAnchor mEndAnchor = null;
	private String mAnnotationUuid = UUID.randomUUID().toString();

	/** A new bookmark; uuid null makes a fresh one. */
	public static Annotation newBookmark(String uuid) {
		Bookmark b = new Bookmark();
		if (uuid != null) {
			b.setAnnotationUuid(uuid);
		}
		return b;
	}

	/** A new comment; uuid null makes a fresh one. */
	public static Annotation newComment(String uuid) {
		Comment c = new Comment();
		if (uuid != null) {
			c.setAnnotationUuid(uuid);
		}
		return c;
	}

	public abstract AnnotationType getType();

	public abstract Annotation copy();

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public long getBookId() {
		return mBookId;
	}

	public void setBookId(long bookId) {
		mBookId = bookId;
	}

	/** The sample as shown: without line breaks and surrounding blanks. */
	public String getSample() {
		return mSample == null ? "" : mSample.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
	}

	/** The sample as shown, in traditional script when chsToCht is set. */
	public String getSample(boolean chsToCht) {
		return chsToCht ? com.syteria.kernel.QzUtils.chs2chtText(getSample()) : getSample();
	}

	public String getOriginalSample() {
		return mSample;
	}

	public void setSample(String sample) {
		mSample = sample;
	}

	public long getAddedDate() {
		return mAddedDate;
	}

	public void setAddedDate(long date) {
		mAddedDate = date;
	}

	public long getModifiedDate() {
		return mModifiedDate;
	}

	public void setModifiedDate(long date) {
		mModifiedDate = date;
	}

	public PointAnchor getStartAnchor() {
		return mStartAnchor;
	}

	public void setStartAnchor(PointAnchor anchor) {
		mStartAnchor = anchor;
	}

	public PointAnchor getEndAnchor() {
		return mEndAnchor;
	}

	public void setEndAnchor(PointAnchor anchor) {
		mEndAnchor = anchor;
	}

	public String getAnnotationUuid() {
		return mAnnotationUuid;
	}

	public void setAnnotationUuid(String uuid) {
		mAnnotationUuid = uuid;
	}
}
