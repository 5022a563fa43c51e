package com.syteria.reader;

import static com.syteria.reader.EpubFixture.writeEpub;
import static com.syteria.reader.EpubFixture.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.syteria.examhtml.QzExamActivity;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.Bookmark;
import com.syteria.reader.domain.bookshelf.Bookshelf;
import com.syteria.reader.domain.bookshelf.ReadingPosition;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.FindTextResult;
import com.syteria.reader.domain.document.epub.EpubCharAnchor;
import com.syteria.reader.domain.document.epub.EpubDocument;
import com.syteria.reader.domain.document.epub.EpubDocumentListener;
import com.syteria.reader.domain.document.epub.EpubEngine;
import com.syteria.reader.domain.document.epub.EpubLayoutParams;

import java.io.File;
import java.util.Calendar;

import net.lingala.zip4j.core.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The EPUB reader's jobs that run through Java alone: the bookshelf and its database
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
			EpubEngine.startup(this, ReaderEnv.get());
			Bookshelf.startup(this, ReaderEnv.get());
		}

		@Override
		public Class<? extends Activity> getMainActivityClass() {
			return Activity.class;
		}
	}

	/** Hears what an opened book reports. */
	private static class Events implements EpubDocumentListener {
		boolean opened;
		boolean failed;
		FindTextResult found;

		@Override
		public void onDocOpened(Document d) {
			opened = true;
		}

		@Override
		public void onDocOpenFailed(Document d) {
			failed = true;
		}

		@Override
		public void onDocClosed(Document d) {
		}

		@Override
		public void onPageCountChanged(Document d, long pageCount) {
		}

		@Override
		public void onPaginating(Document d, float progress) {
		}

		@Override
		public void onFindTextCompleted(Document d, FindTextResult result) {
			found = result;
		}

		@Override
		public void onChapterPageCountChanged(EpubDocument d, long chapterIndex, long pageCount) {
		}

		@Override
		public void onChapterCountChanged(EpubDocument d, long chapterCount) {
		}
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); ++i) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	private EpubDocument mOpened = null;

	@After
	public void closeBook() {
		if (mOpened != null) {
			mOpened.close();
		}
	}

	/** Opens the written book through the bookshelf on a page of 600 x 800, as the reader does. */
	private EpubDocument openTinyBook(final Events events) throws Exception {
		return openBook(Bookshelf.get().addLocalBook(writeEpub("tiny.epub").getAbsolutePath()), events);
	}

	private EpubDocument openBook(Book book, final Events events) throws Exception {
		mOpened = (EpubDocument) Bookshelf.get().openBook(book, events);
		// The page size is given at once: without it the pretypesetting thread posts to the main
		// looper without end, and waiting for the open never returns.
		EpubLayoutParams page = new EpubLayoutParams();
		page.mPageWidth = 600;
		page.mPageHeight = 800;
		mOpened.setLayoutParams(page);
		waitFor(() -> events.opened || events.failed);
		assertTrue(events.opened);
		return mOpened;
	}

	@Test
	public void epubOpensWithTheTableOfContentsOfItsOwnFiles() throws Exception {
		EpubDocument doc = openTinyBook(new Events());
		assertEquals(2, doc.getChapterCount());
		ContentEntry[] toc = ((Document) doc).getContentTable().getTopLevelEntries();
		assertEquals(2, toc.length);
		assertEquals("One", toc[0].getTitle());
		assertEquals("Two & more", toc[1].getTitle());
		assertEquals(1, ((com.syteria.reader.domain.document.epub.EpubContentEntry) toc[1]).getChapterIndex());
	}

	@Test
	public void searchFindsTheTextInEveryChapter() throws Exception {
		final Events events = new Events();
		EpubDocument doc = openTinyBook(events);
		doc.findText(null, "chapter.", 5);
		waitFor(() -> events.found != null);
		assertEquals(2, events.found.mMatches.length);
		assertEquals("The second chapter.", events.found.mMatches[1].mSnippetText);
		assertEquals(1, ((EpubCharAnchor) events.found.mMatches[1].mTextAnchor.getStartAnchor()).getChapterIndex());
	}

	@Test
	public void bookmarkIsAddedKeptAndRemoved() throws Exception {
		Book book = Bookshelf.get().addLocalBook(writeEpub("tiny.epub").getAbsolutePath());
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
		Book book = Bookshelf.get().addLocalBook(writeEpub("tiny.epub").getAbsolutePath());
		ReadingPosition position = new ReadingPosition(new EpubCharAnchor(0, 3, 7), -1, 42.5f, null, null);
		Bookshelf.get().updateProgress(book.getItemId(), position);

		// a new bookshelf loads the books from the database
		Bookshelf.startup(RuntimeEnvironment.getApplication(), ReaderEnv.get());
		Book reloaded = Bookshelf.get().getBookById(book.getItemId());
		assertEquals(42.5f, reloaded.getReadingPosition().mPercent, 0.001f);
		assertEquals(new EpubCharAnchor(0, 3, 7), Bookshelf.get().getProgress(book.getItemId()));
	}

	/** The reading time counted when the reader leaves a book is still there after the shelf reloads. */
	@Test
	public void readingTimeIsKeptAcrossShelfReload() throws Exception {
		Book book = Bookshelf.get().addLocalBook(writeEpub("tiny.epub").getAbsolutePath());
		openBook(book, new Events());
		// the book was opened five minutes ago; leaving the reader counts the time
		book.setLastReadingDate(Calendar.getInstance().getTimeInMillis() - 5 * 60 * 1000);
		Bookshelf.get().updateRecords(book);
		assertEquals(5, book.getReadingStatistics().mTotalReadingTime);

		// a new bookshelf loads the books from the database
		Bookshelf.startup(RuntimeEnvironment.getApplication(), ReaderEnv.get());
		assertEquals(5, Bookshelf.get().getBookById(book.getItemId()).getReadingStatistics().mTotalReadingTime);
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
