package com.syteria.domain;

import com.syteria.util.PublicFunc;

import java.io.File;

public class FileTypeRecognizer {
	public static enum FileType {
		UNSUPPORTED,
		TXT,
		EPUB,
		PDF
	}
	
	/**
	 * The extension match ignores case, so "a.EPUB" and "a.epub" both give EPUB. A directory, such
	 * as a book unpacked into "sdptmp<id>", is read as EPUB too.
	 */
	public static FileType getFileType(final String filePath) {
		String ext = PublicFunc.getFileExt(filePath);
		if (ext != null) {
			if (ext.equalsIgnoreCase("epub"))
				return FileType.EPUB;
		}
		return new File(filePath).isDirectory() ? FileType.EPUB : FileType.UNSUPPORTED;
	}
}
