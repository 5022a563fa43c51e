package com.syteria.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.syteria.examhtml.QzExamActivity;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.Bookmark;
import com.syteria.reader.domain.bookshelf.Bookshelf;
import com.syteria.reader.domain.bookshelf.ReadingPosition;
import com.syteria.reader.domain.document.epub.EpubCharAnchor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The EPUB reader's jobs (issue 13) that run through Java alone: the bookshelf and its database
 * (bookmarks, reading progress) on a small EPUB the test writes, and the HTML exam from a zip.
 * The reader's Application chain (QzReader) does not compile yet, so the tests start the reader's
 * services the way QzReader.onBackgroundInit does, on a plain QzApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EpubReaderJobsTest.ReaderApp.class)
public class EpubReaderJobsTest {

	/** The reader's application as QzReader makes it, without the screens that do not build yet. */
	public static class ReaderApp extends QzApp {
		@Override
		protected void onBackgroundInit() {
			ReaderEnv.startup(this);
			Bookshelf.startup(this, ReaderEnv.get());
		}

		@Override
		public Class<? extends Activity> getMainActivityClass() {
			return Activity.class;
		}
	}

	private static void zip(File out, String[] namesAndTexts) throws Exception {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zos.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zos.write(namesAndTexts[i + 1].getBytes("UTF-8"));
				zos.closeEntry();
			}
		}
	}

	private static File writeEpub() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File epub = new File(context.getFilesDir(), "tiny.epub");
		zip(epub, new String[] {
				"mimetype", "application/epub+zip",
				"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
						+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
						+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
						+ "</rootfiles></container>",
				"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
						+ "version=\"2.0\"><metadata><dc:title xmlns:dc=\"http://purl.org/dc/elements/1.1/\">Tiny</dc:title>"
						+ "</metadata><manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "</manifest><spine><itemref idref=\"c1\"/></spine></package>",
				"OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1>One</h1>"
						+ "<p>The first chapter.</p></body></html>" });
		return epub;
	}

	@Test
	public void bookmarkIsAddedKeptAndRemoved() throws Exception {
		Book book = Bookshelf.get().addLocalBook(writeEpub().getAbsolutePath());
		assertNotNull(book);

		Bookmark mark = (Bookmark) Annotation.newBookmark(null);
		mark.setBookId(book.getItemId());
		mark.setSample("The first chapter.");
		mark.setStartAnchor(new EpubCharAnchor(0, 1, 0));
		mark.setEndAnchor(new EpubCharAnchor(0, 1, 18));
		book.addAnnotation(mark);

		// read back from the database, not from the book's memory
		book.reloadAnnotationsWhenDatabaseChanged();
		Annotation[] annotations = book.getAnnotations();
		assertEquals(1, annotations.length);
		assertTrue(annotations[0] instanceof Bookmark);
		assertEquals("The first chapter.", annotations[0].getSample());
		assertEquals(new EpubCharAnchor(0, 1, 0), annotations[0].getStartAnchor());

		book.removeAnnotation(annotations[0]);
		book.reloadAnnotationsWhenDatabaseChanged();
		assertEquals(0, book.getAnnotations().length);
	}

	@Test
	public void readingProgressIsSavedAndReadBack() throws Exception {
		Book book = Bookshelf.get().addLocalBook(writeEpub().getAbsolutePath());
		ReadingPosition position = new ReadingPosition(new EpubCharAnchor(0, 3, 7), -1, 42.5f, null, null);
		Bookshelf.get().updateProgress(book.getItemId(), position);

		// a new bookshelf loads the books from the database
		Bookshelf.startup(RuntimeEnvironment.getApplication(), ReaderEnv.get());
		Book reloaded = Bookshelf.get().getBookById(book.getItemId());
		assertEquals(42.5f, reloaded.getReadingPosition().mPercent, 0.001f);
		assertEquals(new EpubCharAnchor(0, 3, 7), Bookshelf.get().getProgress(book.getItemId()));
	}

	@Test
	public void htmlExamFromZipLoadsItsIndexAndClosesOnBackToShelf() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File zip = new File(context.getCacheDir(), "exam.zip");
		zip(zip, new String[] { "exam/index.html", "<html><body><a href=\"x://backToBookShelf\">back</a></body></html>",
				"exam/q.js", "var q = 1;" });
		// unpacked as LoadingActivity does for book type 12
		File dest = new File(context.getExternalCacheDir(), "webexam");
		new ZipFile(zip).extractAll(dest.getPath());

		Intent intent = new Intent(context, QzExamActivity.class).putExtra(QzExamActivity.EXAM_PATH, dest.getPath());
		ActivityController<QzExamActivity> controller = Robolectric.buildActivity(QzExamActivity.class, intent).setup();
		QzExamActivity activity = controller.get();
		WebView webView = (WebView) activity.findViewById(com.syteria.readercore.R.id.WV_webview);
		assertEquals("file://" + new File(dest, "exam/index.html").getAbsolutePath(),
				shadowOf(webView).getLastLoadedUrl());

		// a link that goes back to the bookshelf closes the exam, which deletes the unpacked folder
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "x://backToBookShelf");
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(dest.exists());
	}
}
