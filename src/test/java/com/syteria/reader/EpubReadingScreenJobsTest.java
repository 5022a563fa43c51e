package com.syteria.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.reader.ui.reading.ReadingFeature;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The EPUB reader's screen (issue 13) as the app starts it: a book of type 2 on the shelf opened
 * through LoadingActivity, which starts QzMainActivity on the small EPUB the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReadingScreenJobsTest {
	private AppHost host;
	private File epub;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// a phone with its card in: the reader refuses to open a book without one
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		epub = new File(host.app.getFilesDir(), "e1.epub");
		String[] entries = new String[] {
				"mimetype", "application/epub+zip",
				"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
						+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
						+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
						+ "</rootfiles></container>",
				"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
						+ "version=\"2.0\"><manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
				"OEBPS/c1.xhtml", "<html><body><h1>One</h1><p>The first chapter.</p></body></html>",
				"OEBPS/c2.xhtml", "<html><body><h1>Two</h1><p>The second chapter.</p></body></html>" };
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(epub))) {
			for (int i = 0; i < entries.length; i += 2) {
				zos.putNextEntry(new ZipEntry(entries[i]));
				zos.write(entries[i + 1].getBytes("UTF-8"));
				zos.closeEntry();
			}
		}
		TextBook book = new TextBook();
		book.setTextBookId("eb1");
		book.setTextBookName("Tiny");
		book.setBookType(2);
		new TextBookSQLiteDatabase(host.app).insertTextBook(book);
		host.app.getSharedPreferences("data", 0).edit().putString("user_id", "u1").commit();
	}

	/**
	 * Lets the given time pass as a phone's screen does it: a frame drawn every 16 ms, so the page
	 * that scrolls in is drawn (and rendered) on its way, the queued work run in between.
	 */
	private static void frames(Activity activity, long millis) {
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
				Math.max(1, activity.getWindow().getDecorView().getWidth()),
				Math.max(1, activity.getWindow().getDecorView().getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			activity.getWindow().getDecorView().draw(canvas);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		}
	}

	private Activity reader;

	/** Opens the book from the shelf as LoadingActivity does for type 2; the reader's feature. */
	private ReadingFeature openBook() {
		host.open(new Intent(host.app, LoadingActivity.class).putExtra("bookID", "eb1").putExtra("FILEDATA",
				epub.getPath()));
		reader = host.runUntil(QzMainActivity.class, 3000);
		assertTrue(reader instanceof QzMainActivity);
		host.run(500);
		return ((ManagedContextBase) host.app).queryFeature(ReadingFeature.class);
	}

	/** Opening from the shelf shows the first page; pages turn forward and back; leaving saves the progress. */
	@Test
	public void opensPagesThroughAndSavesProgressOnExit() {
		ReadingFeature reading = openBook();
		assertEquals(0, reading.getCurrentPageIndex());
		assertTrue(reading.getCurrentPageDrawable().getTextContent().startsWith("One"));

		reading.pageDown();
		frames(reader, 600);
		assertEquals(1, reading.getCurrentPageIndex());
		assertTrue(reading.getCurrentPageDrawable().getTextContent().startsWith("Two"));
		reading.pageUp();
		frames(reader, 600);
		assertEquals(0, reading.getCurrentPageIndex());

		reading.pageDown();
		frames(reader, 600);
		assertEquals(1, reading.getCurrentPageIndex());
		// Back leaves the reader; its exit hook from LoadingActivity writes the progress and closes the loading screen
		reader.onBackPressed();
		host.run(1000);
		String progress = new TextBookSQLiteDatabase(host.app).getTextBookById("eb1").getReadProgress();
		// the last of the two pages: the whole book read
		assertEquals("0,100.00", progress);
		assertTrue(host.top() == null || !(host.top() instanceof LoadingActivity));
	}
}
