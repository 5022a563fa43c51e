/*
 * Annotation subtype that reports itself as BOOKMARK; copy builds a new Bookmark carrying over the
 * id, book id, original sample, both dates, both anchors and the uuid.
 */
package com.syteria.reader.domain.bookshelf;

public class Bookmark extends Annotation {

	protected Bookmark() {
	}

	@Override
	public AnnotationType getType() {
		return AnnotationType.BOOKMARK;
	}

	@Override
	public Annotation copy() {
		Bookmark b = new Bookmark();
		b.setId(getId());
		b.setBookId(getBookId());
		b.setSample(getOriginalSample());
		b.setAddedDate(getAddedDate());
		b.setModifiedDate(getModifiedDate());
		b.setEndAnchor(getEndAnchor());
		b.setStartAnchor(getStartAnchor());
		b.setAnnotationUuid(getAnnotationUuid());
		return b;
	}
}
