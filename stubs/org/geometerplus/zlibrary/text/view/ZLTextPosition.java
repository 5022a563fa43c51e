/*
 * Stand-in for the outside reader library (FBReader-style, not served): a place in the text as
 * paragraph, element (character offset in the paragraph) and char index.
 */
package org.geometerplus.zlibrary.text.view;

public class ZLTextPosition {
	private final int myParagraphIndex;
	private final int myElementIndex;
	private final int myCharIndex;

	public ZLTextPosition(int paragraphIndex, int elementIndex, int charIndex) {
		myParagraphIndex = paragraphIndex;
		myElementIndex = elementIndex;
		myCharIndex = charIndex;
	}

	public int getParagraphIndex() {
		return myParagraphIndex;
	}

	public int getElementIndex() {
		return myElementIndex;
	}

	public int getCharIndex() {
		return myCharIndex;
	}
}
