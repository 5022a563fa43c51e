/*
 * Stand-in for the outside reader library (FBReader-style, not served): the book's text view
 * with a selection. A selection that starts where a stored one starts carries its id.
 */
package org.geometerplus.fbreader.fbreader;

import android.content.Context;

import org.geometerplus.fbreader.book.BooksDatabase;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class FBView extends ZLTextView {
	private final FBReaderApp myReader;
	private ZLTextPosition mySelectionStart;
	private ZLTextPosition mySelectionEnd;
	private long mySelectionId = -1;

	FBView(FBReaderApp reader, Context context) {
		super(context);
		myReader = reader;
	}

	/** Selects the whole paragraph (the long press of the widget). */
	public void selectParagraph(int paragraphIndex) {
		final int length = getModel().getParagraphText(paragraphIndex).length();
		mySelectionStart = new ZLTextPosition(paragraphIndex, 0, 0);
		mySelectionEnd = new ZLTextPosition(paragraphIndex, Math.max(0, length - 1), 0);
		mySelectionId = BooksDatabase.Instance().selectionIdAt(myReader.BookId, paragraphIndex);
	}

	public ZLTextPosition getSelectionStartPosition() {
		return mySelectionStart;
	}

	public ZLTextPosition getSelectionEndPosition() {
		return mySelectionEnd;
	}

	public long getMySelectionId() {
		return mySelectionId;
	}

	public String getSelectedText() {
		if (mySelectionStart == null) {
			return "";
		}
		final StringBuilder text = new StringBuilder();
		for (int p = mySelectionStart.getParagraphIndex(); p <= mySelectionEnd.getParagraphIndex(); p++) {
			final String paragraph = getModel().getParagraphText(p);
			// Element indices serve here as character offsets into the paragraph string, whereas
			// in FBReader they count text elements such as words and spaces.
			final int from = p == mySelectionStart.getParagraphIndex() ? mySelectionStart.getElementIndex() : 0;
			final int to = p == mySelectionEnd.getParagraphIndex() ? mySelectionEnd.getElementIndex() + 1 : paragraph.length();
			text.append(paragraph, Math.min(from, paragraph.length()), Math.min(to, paragraph.length()));
		}
		return text.toString();
	}

	public String getSelectedSnippet() {
		return getSelectedText();
	}

	public void clearSelection() {
		mySelectionStart = null;
		mySelectionEnd = null;
		mySelectionId = -1;
	}
}
