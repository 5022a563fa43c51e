package com.velrevio;

/**
 * One hit of a text search: the paragraph that holds the text and that paragraph's text.
 */
public class SearchResult {
	public final int paragraphIndex;
	public final String text;

	public SearchResult(int paragraphIndex, String text) {
		this.paragraphIndex = paragraphIndex;
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
