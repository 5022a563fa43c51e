/*
 * Stand-in for the outside reader library (FBReader-style, not served): a selected stretch of
 * text kept with its underline colour (or kind), from its start position to its end paragraph
 * and element.
 */
package org.geometerplus.fbreader.library;

import org.geometerplus.fbreader.book.BooksDatabase;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public final class BookSelection {
	private long myId = -1;
	public final String BookId;
	public final String Owner;
	public final int ParagraphIndex;
	public final int ElementIndex;
	public final int CharIndex;
	private int myEndParagraphIndex;
	private int myEndElementIndex;
	private int myIndex;
	public final String Text;
	public final String LineColor;

	public BookSelection(String bookId, String owner, ZLTextPosition start, int endParagraphIndex,
			int endElementIndex, String text, String lineColor) {
		BookId = bookId;
		Owner = owner;
		ParagraphIndex = start.getParagraphIndex();
		ElementIndex = start.getElementIndex();
		CharIndex = start.getCharIndex();
		myEndParagraphIndex = endParagraphIndex;
		myEndElementIndex = endElementIndex;
		myIndex = endElementIndex;
		Text = text;
		LineColor = lineColor;
	}

	public void save() {
		myId = BooksDatabase.Instance().saveBookSelection(this);
	}

	public void update() {
		BooksDatabase.Instance().updateBookSelection(this);
	}

	public long getMyId() {
		return myId;
	}

	public void setMyId(long id) {
		myId = id;
	}

	public int getMyIndex() {
		return myIndex;
	}

	public void setMyIndex(int index) {
		myIndex = index;
	}

	public int getMyEndParagraphIndex() {
		return myEndParagraphIndex;
	}

	public void setMyEndParagraphIndex(int index) {
		myEndParagraphIndex = index;
	}

	public int getMyEndElementIndex() {
		return myEndElementIndex;
	}

	public void setMyEndElementIndex(int index) {
		myEndElementIndex = index;
	}
}
