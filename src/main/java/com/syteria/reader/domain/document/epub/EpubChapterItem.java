/*
 * Manifest item that stands for one chapter of an EPUB book.
 */
package com.syteria.reader.domain.document.epub;

public class EpubChapterItem extends EpubManifestItem {

	public EpubChapterItem(String id, String pathOnDisk, String uri) {
		super(id, pathOnDisk, uri);
	}
}
