/*
 * Serializable snapshot of a table-of-contents entry: its title, chapter index and child entries,
 * all empty or 0 by default.
 */
package com.syteria.reader.domain.document.epub;

import java.io.Serializable;

public class EpubContentEntryData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String mTitle = "";
	public long mChapterIndex = 0;
	public EpubContentEntryData[] mChildEntries = new EpubContentEntryData[0];

}
