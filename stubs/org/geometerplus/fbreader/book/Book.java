/*
 * Stand-in for the outside reader library (FBReader-style, not served): a book file to read. The
 * rate (1 = whole book) is the part of the text a trial reader may see.
 */
package org.geometerplus.fbreader.book;

import java.io.Serializable;

public final class Book implements Serializable {
	public final long Id;
	public final String Path;
	public final String Title;
	public final String Encoding;
	public final String Language;
	private float myRate = 1;

	public Book(long id, String path, String title, String encoding, String language) {
		Id = id;
		Path = path;
		Title = title;
		Encoding = encoding;
		Language = language;
	}

	public void setRate(float rate) {
		myRate = rate;
	}

	public float getRate() {
		return myRate;
	}
}
