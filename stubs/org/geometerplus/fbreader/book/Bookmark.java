/*
 * Stand-in for the outside reader library (FBReader-style, not served): a bookmark or note at a
 * text position; getMyId is the id of the selection it annotates (-1 for none).
 */
package org.geometerplus.fbreader.book;

import java.io.Serializable;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public final class Bookmark implements Serializable {
	private long myBookmarkId = -1;
	public final String BookId;
	public final String Uid;
	public String myOriginalText;
	private String myText;
	public int ParagraphIndex;
	public int ElementIndex;
	public int CharIndex;
	public final long CreationTimestamp;
	private final long mySelectionId;

	public Bookmark(String bookId, String uid, String originalText, String text, ZLTextPosition position,
			long creationTimestamp, long selectionId) {
		BookId = bookId;
		Uid = uid;
		myOriginalText = originalText;
		myText = text;
		ParagraphIndex = position.getParagraphIndex();
		ElementIndex = position.getElementIndex();
		CharIndex = position.getCharIndex();
		CreationTimestamp = creationTimestamp;
		mySelectionId = selectionId;
	}

	public long getId() {
		return myBookmarkId;
	}

	public void setId(long id) {
		myBookmarkId = id;
	}

	public long getMyId() {
		return mySelectionId;
	}

	public String getText() {
		return myText;
	}

	public void setText(String text) {
		myText = text;
	}

	public String getOriginalText() {
		return myOriginalText;
	}
}
