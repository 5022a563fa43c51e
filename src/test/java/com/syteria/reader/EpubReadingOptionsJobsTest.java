package com.syteria.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.platformstub.PlatformServer;
import com.google.gson.JsonObject;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.reader.domain.document.DocRenderParams;
import com.syteria.reader.ui.reading.PageAnimationMode;
import com.syteria.reader.ui.reading.PageFlippingEffect;
import com.syteria.reader.ui.reading.ReadingCorrectErrorController;
import com.syteria.reader.ui.reading.ReadingFeature;
import com.syteria.reader.ui.reading.ReadingSlideModeChangeController;
import com.syteria.reader.ui.reading.ReadingTheme;
import com.syteria.reader.ui.reading.TypesettingStyle;
import com.syteria.readercore.R;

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
 * The EPUB reader's reading options (issue 13) on a book opened from the shelf through
 * LoadingActivity, as EpubReadingScreenJobsTest opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReadingOptionsJobsTest {
	private AppHost host;
	private File epub;
	private Activity reader;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		epub = new File(host.app.getFilesDir(), "e2.epub");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 40; i++)
			body.append("<p>Paragraph ").append(i).append(" of the long chapter, which is written long enough to fill a few lines.</p>");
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
				"OEBPS/c1.xhtml", "<html><body><h1>One</h1>" + body + "</body></html>",
				"OEBPS/c2.xhtml", "<html><body><h1>Two</h1><p>The second chapter.</p></body></html>" };
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(epub))) {
			for (int i = 0; i < entries.length; i += 2) {
				zos.putNextEntry(new ZipEntry(entries[i]));
				zos.write(entries[i + 1].getBytes("UTF-8"));
				zos.closeEntry();
			}
		}
		TextBook book = new TextBook();
		book.setTextBookId("eb2");
		book.setTextBookName("Long");
		book.setBookType(2);
		new TextBookSQLiteDatabase(host.app).insertTextBook(book);
		host.app.getSharedPreferences("data", 0).edit().putString("user_id", "u1").commit();
	}

	/** Frames drawn every 16 ms, the queued work run in between (pages render only when drawn). */
	private void frames(long millis) {
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
				Math.max(1, reader.getWindow().getDecorView().getWidth()),
				Math.max(1, reader.getWindow().getDecorView().getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			reader.getWindow().getDecorView().draw(canvas);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		}
	}

	/** The page count once the book's layout is paginated (-1 while it is not), waiting up to two seconds. */
	private int pageCount(ReadingFeature reading) {
		for (int i = 0; i < 20 && reading.getPageCount() < 0; i++)
			frames(100);
		return reading.getPageCount();
	}

	private ReadingFeature openBook() {
		host.open(new Intent(host.app, LoadingActivity.class).putExtra("bookID", "eb2").putExtra("FILEDATA",
				epub.getPath()));
		reader = host.runUntil(QzMainActivity.class, 3000);
		assertTrue(reader instanceof QzMainActivity);
		host.run(500);
		return ((ManagedContextBase) host.app).queryFeature(ReadingFeature.class);
	}

	/** A larger font lays the book out again on more pages; tighter lines on fewer. */
	@Test
	public void fontSizeAndLineSpacingLayTheBookOutAgain() {
		ReadingFeature reading = openBook();
		int before = pageCount(reading);
		assertTrue(before > 2);
		assertTrue(reading.zoomIn());
		frames(300);
		int larger = pageCount(reading);
		assertTrue("pages " + before + " -> " + larger, larger > before);
		assertEquals(0, reading.getCurrentPageIndex());

		// the options screen's "tight" button: the style is stored, then applied
		reading.getPrefs().setTypesettingStyle(TypesettingStyle.TIGHT);
		reading.getPrefs().commit();
		reading.applyTypesetting();
		frames(300);
		int tight = pageCount(reading);
		assertTrue("pages " + larger + " -> " + tight, tight < larger);
	}

	/** Night mode and a dark theme redraw the shown page with their rendering (dimmed, or for dark pages). */
	@Test
	public void nightModeAndThemeRedrawThePage() {
		ReadingFeature reading = openBook();
		DocRenderParams day = reading.getCurrentPageDrawable().getRenderParams();
		assertEquals(1f, day.mNightAlpha, 0f);
		assertFalse(day.mOptimizeForNight);
		reading.setNightMode(true);
		frames(300);
		DocRenderParams night = reading.getCurrentPageDrawable().getRenderParams();
		assertEquals(0.2f, night.mNightAlpha, 0f);
		assertTrue(night.mOptimizeForNight);

		// a theme turns night mode off; this one is dark
		reading.setReadingTheme(ReadingTheme.THEME3);
		frames(300);
		assertFalse(reading.inNightMode());
		DocRenderParams dark = reading.getCurrentPageDrawable().getRenderParams();
		assertEquals(1f, dark.mNightAlpha, 0f);
		assertTrue(dark.mOptimizeForNight);
	}

	/** The flip mode chosen on its screen is kept, and pages still turn with the curl. */
	@Test
	public void curlFlipModeIsKeptAndTurnsPages() {
		ReadingFeature reading = openBook();
		ReadingSlideModeChangeController modes = new ReadingSlideModeChangeController((ManagedContextBase) reader);
		modes.getContentView().findViewById(R.id.reading__reading_options_view__typesetting_curl).performClick();
		assertEquals(PageFlippingEffect.CURL_OUT, reading.getPageFlippingEffect());
		assertEquals(PageAnimationMode.CURL_OUT, reading.getPrefs().getPageAnimationMode());
		frames(200);
		reading.pageDown();
		frames(800);
		assertEquals(1, reading.getCurrentPageIndex());
	}

	/** Seeking to a page shows it. */
	@Test
	public void seeksToAPage() {
		ReadingFeature reading = openBook();
		int count = pageCount(reading);
		reading.gotoPage(count - 2);
		frames(300);
		assertEquals(count - 2, reading.getCurrentPageIndex());
	}

	/** A text error reported from the reader reaches the server with the book, chapter, text and remark. */
	@Test
	public void reportsATextErrorToTheServer() {
		openBook();
		ManagedContextBase context = (ManagedContextBase) reader;
		ReadingCorrectErrorController form = new ReadingCorrectErrorController(context, "Paragraph 3", "One");
		context.queryFeature(ReaderFeature.class).pushHalfPageSmoothly(form, null);
		frames(300);
		((EditText) form.getContentView().findViewById(R.id.correct_error_edittext)).setText("typo in the third");
		form.getContentView().findViewById(R.id.correct_error_submit).performClick();
		for (int i = 0; i < 30 && PlatformServer.uploads("feedback").isEmpty(); i++)
			frames(100);
		JsonObject sent = PlatformServer.uploads("feedback").get(0);
		assertEquals("u1", sent.get("userId").getAsString());
		assertEquals("eb2", sent.get("resourceUuid").getAsString());
		assertEquals("One", sent.get("title").getAsString());
		assertEquals("Paragraph 3", sent.get("content").getAsString());
		assertEquals("typo in the third", sent.get("feedbackContent").getAsString());
	}
}
