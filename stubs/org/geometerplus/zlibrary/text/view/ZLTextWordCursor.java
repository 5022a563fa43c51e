/* Stand-in for the outside reader library (FBReader-style, not served): a position that knows whether the text ends there. */
package org.geometerplus.zlibrary.text.view;

public final class ZLTextWordCursor extends ZLTextPosition {
	private final boolean myEndOfText;

	public ZLTextWordCursor(int paragraphIndex, int elementIndex, int charIndex, boolean endOfText) {
		super(paragraphIndex, elementIndex, charIndex);
		myEndOfText = endOfText;
	}

	public boolean isEndOfText() {
		return myEndOfText;
	}
}
