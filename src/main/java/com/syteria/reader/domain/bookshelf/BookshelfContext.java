/*
 * Package-private interface through which shelf items reach shared services: cover and cloud
 * directories, the main and cache databases, the shared lock and lookup of items by id. It also
 * carries callbacks for serial fetches, book task scheduling and change notifications.
 */
package com.syteria.reader.domain.bookshelf;

import com.syteria.reader.common.database.ManagedDatabase;

import java.io.File;

interface BookshelfContext {

	public File getCoverDir();
	
	public File getCloudLocalDir();

	public ManagedDatabase getMainDb();

	public ManagedDatabase getCacheDb();

	public Object getLock();

	public BookshelfItem getBookshelfItem(long itemId);

	public void notifySerialFetchOk(Book book, String enclosure);

	public void notifySerialFetchError(Book book, String enclosure);

	public void scheduleBookTask(Book book);

	public void notifyItemChanged(BookshelfItem item, int changeFlags);
}
