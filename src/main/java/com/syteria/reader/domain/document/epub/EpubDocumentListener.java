/*
 * Document listener that also reports changes to a chapter's page count and to the number of
 * chapters.
 */
package com.syteria.reader.domain.document.epub;

import com.syteria.reader.domain.document.DocumentListener;

public interface EpubDocumentListener extends DocumentListener
{
	
	public void onChapterPageCountChanged(EpubDocument document, long chapterIndex, long pageCount);
	
	public void onChapterCountChanged(EpubDocument document, long chapterCount);

}
