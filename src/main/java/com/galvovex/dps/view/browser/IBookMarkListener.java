/*
 * Callback handed to the bookmark popup; the activity answers by rewriting the bookmark file.
 */
package com.galvovex.dps.view.browser;

public interface IBookMarkListener {
	public void removeBookMark();
}
