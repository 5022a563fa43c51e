/* Stand-in for the outside reader library (FBReader-style, not served): the book's text as paragraphs. */
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.List;

public final class ZLTextModel {
	private final ArrayList<String> myParagraphs;

	public ZLTextModel(List<String> paragraphs) {
		myParagraphs = new ArrayList<String>(paragraphs);
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public String getParagraphText(int index) {
		return myParagraphs.get(index);
	}
}
