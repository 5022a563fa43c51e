package com.syteria.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.reader.ui.reading.ReadingFeature;
import com.syteria.reader.ui.reading.ReadingView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

/**
 * The small EPUB the reader tests write (two chapters, a table of contents), the book on the shelf
 * opened through LoadingActivity, and a finger on the reading view.
 */
final class EpubFixture {

	private static final String[] SAMPLE = {
			"mimetype", "application/epub+zip",
			"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
					+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
					+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
					+ "</rootfiles></container>",
			"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
					+ "version=\"2.0\"><metadata><dc:title xmlns:dc=\"http://purl.org/dc/elements/1.1/\">Tiny</dc:title>"
					+ "</metadata><manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
					+ "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
					+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
					+ "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
			"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
					+ "<navPoint id=\"n1\"><navLabel><text>One</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
					+ "<navPoint id=\"n2\"><navLabel><text>Two &amp; more</text></navLabel><content src=\"c2.xhtml#s\"/>"
					+ "</navPoint></navMap></ncx>",
			"OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1>One</h1>"
					+ "<p>The first chapter.</p></body></html>",
			"OEBPS/c2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1 id=\"s\">Two</h1>"
					+ "<p>The second chapter.</p></body></html>" };

	/** Writes a zip of the names and their texts (or bytes). */
	static void zip(File out, Object[] namesAndTexts) throws Exception {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zos.putNextEntry(new ZipEntry((String) namesAndTexts[i]));
				Object data = namesAndTexts[i + 1];
				zos.write(data instanceof byte[] ? (byte[]) data : ((String) data).getBytes("UTF-8"));
				zos.closeEntry();
			}
		}
	}

	/** Writes the sample book to the app's files as name, the given entries (name, text or bytes) in place of its own or after them. */
	static File writeEpub(String name, Object... entries) throws Exception {
		List<Object> book = new ArrayList<Object>(Arrays.asList(SAMPLE));
		for (int i = 0; i < entries.length; i += 2) {
			int at = book.indexOf(entries[i]);
			if (at < 0) {
				book.addAll(Arrays.asList(entries[i], entries[i + 1]));
			} else {
				book.set(at + 1, entries[i + 1]);
			}
		}
		File epub = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		zip(epub, book.toArray());
		return epub;
	}

	/**
	 * Puts the book on the shelf as type 2 for the signed-in user u1 and opens it from there through
	 * LoadingActivity; the reader.
	 */
	static Activity open(AppHost host, String id, String name, File epub) {
		TextBook book = new TextBook();
		book.setTextBookId(id);
		book.setTextBookName(name);
		book.setBookType(2);
		new TextBookSQLiteDatabase(host.app).insertTextBook(book);
		host.app.getSharedPreferences("data", 0).edit().putString("user_id", "u1").commit();
		host.open(new Intent(host.app, LoadingActivity.class).putExtra("bookID", id).putExtra("FILEDATA", epub.getPath()));
		Activity reader = host.runUntil(QzMainActivity.class, 3000);
		assertTrue(reader instanceof QzMainActivity);
		host.run(500);
		return reader;
	}

	static ReadingFeature reading(AppHost host) {
		return ((ManagedContextBase) host.app).queryFeature(ReadingFeature.class);
	}

	/**
	 * Lets the given time pass as a phone's screen does it: a frame drawn every 16 ms, so the page
	 * that scrolls in is drawn (and rendered) on its way, the queued work run in between.
	 */
	static void frames(Activity activity, long millis) {
		View screen = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
				Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			screen.draw(canvas);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent m = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(m);
		m.recycle();
	}

	/** A finger taps the reader's reading view at (x, y). */
	static void tap(Activity reader, float x, float y) {
		View view = find(reader.getWindow().getDecorView(), ReadingView.class);
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}
}
