package com.syteria.domain;

import com.syteria.util.PublicFunc;

public class FileTypeRecognizer {
	public static enum FileType {
		UNSUPPORTED,
		TXT,
		EPUB,
		PDF
	}
	
	/**
	 * The extension match ignores case, so "a.EPUB" and "a.epub" both give EPUB.
	 */
	public static FileType getFileType(final String filePath) {
		String ext = PublicFunc.getFileExt(filePath);
		if (ext != null) {
			if (ext.equalsIgnoreCase("epub"))
				return FileType.EPUB;
		}
		return FileType.EPUB;
	}
}
