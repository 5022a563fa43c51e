/*
 * Stand-in for the outside reader library (FBReader-style, not served): the registered file
 * types beside the EPUB archive, which the book model reads by default.
 */
package org.geometerplus.zlibrary.core.filetypes;

import java.util.Collections;
import java.util.List;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public final class FileTypeCollection {
	public static final FileTypeCollection Instance = new FileTypeCollection();

	private final List<FileType> myTypes = Collections.<FileType>singletonList(new FileTypeEpubDirectory());

	/** The first registered type that accepts the file, or null. */
	public FileType typeForFile(ZLFile file) {
		for (FileType type : myTypes) {
			if (type.acceptsFile(file)) {
				return type;
			}
		}
		return null;
	}
}
