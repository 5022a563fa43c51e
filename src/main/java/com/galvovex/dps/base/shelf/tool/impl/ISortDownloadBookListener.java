/*
 * Callback with no arguments that asks the listener to sort books.
 */
package com.galvovex.dps.base.shelf.tool.impl;

public interface ISortDownloadBookListener {
	public void sortBook();
}
