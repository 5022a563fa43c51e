/* Stand-in for the outside reader library (FBReader-style, not served): a book file or unpacked book folder. */
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;

public final class ZLFile {
	private final File myFile;

	private ZLFile(File file) {
		myFile = file;
	}

	public static ZLFile createFileByPath(String path) {
		return new ZLFile(new File(path));
	}

	/** Lower-case text after the last dot of the name, "" when there is none. */
	public String getExtension() {
		final String name = myFile.getName();
		final int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}
}
