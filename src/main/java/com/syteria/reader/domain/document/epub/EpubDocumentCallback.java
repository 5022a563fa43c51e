/*
 * Host hooks that save and restore page tables, keyed by document, open parameters and layout
 * parameters, and that refresh a manifest.
 */
package com.syteria.reader.domain.document.epub;

public interface EpubDocumentCallback
{

	public void savePaginationResult(EpubDocument document, EpubOpenParams openParams, EpubLayoutParams layoutParams, long[][] pageTables);

	public long[][] restorePaginationResult(EpubDocument document, EpubOpenParams openParams, EpubLayoutParams layoutParams);

	public void refreshManifest(EpubManifest epubManifest);

}
