/*
 * Callback for added or removed grid entries; the activity's implementation saves both lists.
 */
package com.galvovex.dps.view.browser;

public interface IItemMarkListener {

	public void addBookItem(BookMark bookMark);

	public void removeBookItem();
}
