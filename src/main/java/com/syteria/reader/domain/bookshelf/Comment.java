/*
 * Adds a note and a highlight colour to an Annotation. Instances are built through
 * Annotation.newComment and copied field by field.
 */
package com.syteria.reader.domain.bookshelf;

/**
 * A highlighted range of text with an optional note.
 */
public class Comment extends Annotation {
	private String mNoteText = "";
	private int mHighlightColor = 0;

	protected Comment() {
	}

	@Override
	public AnnotationType getType() {
		return AnnotationType.COMMENT;
	}

	public String getNoteText() {
		return mNoteText;
	}

	public void setNoteText(String noteText) {
		// Null becomes "", so getNoteText never returns null.
		mNoteText = noteText == null ? "" : noteText;
	}

	public int getHighlightColor() {
		return mHighlightColor;
	}

	public void setHighlightColor(int color) {
		mHighlightColor = color;
	}

	@Override
	public Annotation copy() {
		// The copy keeps the id and uuid, so it stands for the same stored row, and it shares the
		// same anchor objects.
		Comment c = new Comment();
		c.setId(getId());
		c.setBookId(getBookId());
		c.setSample(getOriginalSample());
		c.setAddedDate(getAddedDate());
		c.setModifiedDate(getModifiedDate());
		c.setStartAnchor(getStartAnchor());
		c.setEndAnchor(getEndAnchor());
		c.setAnnotationUuid(getAnnotationUuid());
		c.setNoteText(getNoteText());
		c.setHighlightColor(getHighlightColor());
		return c;
	}
}
