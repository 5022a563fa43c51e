/*
 * Stand-in for the outside reader library (FBReader-style, not served): instead of a local web
 * server, a book's media file is copied out of the book into the cache and its path is the url.
 */
package org.geometerplus.android.fbreader.httpd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DataUtil {
	public static final class Connection {
		final String BookPath;
		final File CacheDir;

		public Connection(String bookPath, File cacheDir) {
			BookPath = bookPath;
			CacheDir = cacheDir;
		}
	}

	/** The cached copy of the book's file at path (a path inside the book), or null when it has none. */
	public static String buildUrl(Connection connection, String mime, String path) {
		final File out = new File(connection.CacheDir, "media/" + path);
		try {
			InputStream in;
			ZipFile zip = null;
			if (new File(connection.BookPath).isDirectory()) {
				in = new FileInputStream(new File(connection.BookPath, path));
			} else {
				zip = new ZipFile(connection.BookPath);
				final ZipEntry entry = zip.getEntry(path);
				if (entry == null) {
					zip.close();
					return null;
				}
				in = zip.getInputStream(entry);
			}
			out.getParentFile().mkdirs();
			final OutputStream os = new FileOutputStream(out);
			try {
				final byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					os.write(buffer, 0, n);
				}
			} finally {
				os.close();
				in.close();
				if (zip != null) {
					zip.close();
				}
			}
			return out.getPath();
		} catch (IOException e) {
			return null;
		}
	}
}
