/*
 * Describes a file type that accepts a file only when its extension is empty and lists the ePub
 * MIME types as its own.
 */
package org.geometerplus.zlibrary.core.filetypes;

import java.util.List;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.MimeType;

class FileTypeEpubDirectory extends FileType {
	FileTypeEpubDirectory() {
		super("ePubDirectory");
	} 

	@Override 
	public boolean acceptsFile(ZLFile file)
	{
		String ext = file.getExtension();
		// Calling equalsIgnoreCase on the constant makes a null extension return false instead of
		// throwing.
		return "".equalsIgnoreCase(ext);
	}

	@Override 
	public List<MimeType> mimeTypes()
	{ 
		return MimeType.TYPES_EPUB; 
	}

	@Override
	public MimeType mimeType(ZLFile file)
	{
		String ext = file.getExtension();
		// Only an "epub" extension, in any letter case, maps to the ePub zip type; null or any
		// other extension yields MimeType.NULL, and rawMimeType below follows the same rule with
		// plain zip.
		return "epub".equalsIgnoreCase(ext) ? MimeType.APP_EPUB_ZIP : MimeType.NULL;
	}

	@Override
	public MimeType rawMimeType(ZLFile file)
	{
		String ext = file.getExtension();
		return "epub".equalsIgnoreCase(ext) ?
				MimeType.APP_ZIP : MimeType.NULL;
	}

	@Override
	public String defaultExtension(MimeType mime)
	{ 
		return "";
	}
}
