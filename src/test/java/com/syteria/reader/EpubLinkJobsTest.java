package com.syteria.reader;

import static com.syteria.reader.EpubFixture.find;
import static com.syteria.reader.EpubFixture.frames;
import static com.syteria.reader.EpubFixture.open;
import static com.syteria.reader.EpubFixture.reading;
import static com.syteria.reader.EpubFixture.writeEpub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.syteria.reader.domain.document.epub.EpubCharAnchor;
import com.syteria.reader.domain.document.epub.EpubEngineHelper;
import com.syteria.reader.ui.reading.FloatingWindow;
import com.syteria.reader.ui.reading.NavigationTabBarView;
import com.syteria.reader.ui.reading.ReadingFeature;
import com.syteria.reader.ui.reading.ReadingView;
import com.syteria.readerx.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Links, footnotes, edge taps and the contents in the EPUB reader:
 * the book opened from the shelf through LoadingActivity, a finger tapping the reading view where the
 * kernel laid the text.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubLinkJobsTest {
	private AppHost host;
	private Activity reader;
	private ReadingFeature reading;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// the sample book with chapters that link and hold a note (EPUB 3 noteref and aside)
		String c1 = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
				+ "<p><a href=\"c2.xhtml#s\">Go to two</a></p><p><a href=\"http://books.example/more\">On the web</a></p>"
				+ "<p>A word<a epub:type=\"noteref\" href=\"#n1\">1</a> with a note.</p>"
				+ "<aside epub:type=\"footnote\" id=\"n1\"><p>The note's own text.</p></aside></body></html>";
		StringBuilder c2 = new StringBuilder("<html><body><h1>Two</h1>");
		for (int i = 0; i < 60; i++) {
			c2.append("<p>Filler ").append(i).append(".</p>");
		}
		c2.append("<h2 id=\"s\">Section</h2><p>After the anchor.</p></body></html>");
		reader = open(host, "el1", "Links", writeEpub("links.epub", "OEBPS/c1.xhtml", c1, "OEBPS/c2.xhtml", c2.toString()));
		reading = reading(host);
	}

	/** Taps the reading view on the middle of the characters [from, to) of paragraph para of the first chapter. */
	private void tap(int para, int from, int to) {
		Rect r = reading.getCurrentPageDrawable().getTextRects(EpubEngineHelper.getTextAnchor(
				new EpubCharAnchor(0, para, from), new EpubCharAnchor(0, para, to)))[0];
		EpubFixture.tap(reader, r.centerX(), r.centerY());
		host.run(800);
	}

	@Test
	public void internalLinkJumpsToItsAnchorInTheOtherChapter() {
		assertTrue(reading.getCurrentPageDrawable().getTextContent().startsWith("Go to two"));
		tap(0, 0, 9);
		String page = reading.getCurrentPageDrawable().getTextContent();
		assertTrue(page, page.contains("Section\nAfter the anchor."));
	}

	@Test
	public void webLinkOpensTheReadersBrowser() {
		tap(1, 0, 10);
		WebView web = find(reader.getWindow().getDecorView(), WebView.class);
		assertEquals("http://books.example/more", shadowOf(web).getLastLoadedUrl());
	}

	/** A footnote shows its note; a tap beside it closes it, and a link tapped next still jumps. */
	@Test
	public void footnoteReferenceShowsItsNote() {
		tap(2, 6, 7);
		Dialog note = ShadowDialog.getLatestDialog();
		assertTrue(note instanceof FloatingWindow && note.isShowing());
		assertEquals("The note's own text.", find(note.getWindow().getDecorView(), TextView.class).getText().toString());
		EpubFixture.touch(note.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, -10, -10);
		EpubFixture.touch(note.getWindow().getDecorView(), MotionEvent.ACTION_UP, -10, -10);
		assertFalse(note.isShowing());
		tap(0, 0, 9);
		assertTrue(reading.getCurrentPageDrawable().getTextContent().contains("After the anchor."));
	}

	/** Three taps in a row on the page's right edge turn three pages; one Back leaves and writes the progress. */
	@Test
	public void edgeTapsTurnAPageEachAndBackLeaves() {
		View page = find(reader.getWindow().getDecorView(), ReadingView.class);
		for (int turned = 1; turned <= 3; turned++) {
			EpubFixture.tap(reader, page.getWidth() * 0.9f, page.getHeight() / 2f);
			frames(reader, 800);
			assertEquals(turned, reading.getCurrentPageIndex());
		}
		reader.onBackPressed();
		host.run(1000);
		assertTrue(reader.isFinishing());
		assertEquals("0,100.00", new TextBookSQLiteDatabase(host.app).getTextBookById("el1").getReadProgress());
	}

	/** The menu's contents, on the bookmarks tab of a book with none, say so in the list's place. */
	@Test
	public void bookmarksTabWithNoneShowsItsEmptyView() {
		openContents();
		find(reader.getWindow().getDecorView(), NavigationTabBarView.class).getTabView(1).performClick();
		frames(reader, 800);
		View none = reader.getWindow().getDecorView().findViewById(R.id.reading__bookmark_empty_view__no_bookmark);
		assertTrue(none != null && none.isShown() && none.getHeight() > 0);
	}

	/**
	 * A tap in the middle opens the menu; its contents show each title in a row with the number of its
	 * page once the book is paginated, and a row tapped jumps to that page.
	 */
	@Test
	public void contentsRowShowsItsTitleAndPageAndJumps() {
		openContents();
		frames(reader, 1000);
		ArrayList<View> rows = new ArrayList<View>();
		reader.getWindow().getDecorView().findViewsWithText(rows, "Two & more", View.FIND_VIEWS_WITH_TEXT);
		View title = rows.get(0);
		assertTrue(title.isShown() && title.getHeight() > 0);
		TextView pageNum = ((View) title.getParent()).findViewById(R.id.reading__toc_item_view__page_num);
		assertTrue(pageNum.isShown());
		String shownPage = pageNum.getText().toString();
		int[] at = new int[2];
		title.getLocationInWindow(at);
		EpubFixture.touch(reader.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		EpubFixture.touch(reader.getWindow().getDecorView(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
		frames(reader, 1000);
		assertTrue(reading.getCurrentPageDrawable().getTextContent().contains("After the anchor."));
		assertEquals(String.valueOf(reading.getCurrentPageIndex() + 1), shownPage);
	}

	/** A tap in the middle of the page opens the menu, whose navigation button opens the contents. */
	private void openContents() {
		View page = find(reader.getWindow().getDecorView(), ReadingView.class);
		EpubFixture.tap(reader, page.getWidth() / 2f, page.getHeight() / 2f);
		frames(reader, 800);
		reader.findViewById(R.id.reading__reading_menu_bottom_view__navigation).performClick();
		frames(reader, 800);
	}

	/** A finger lifts off where the view shows on the screen. */
	private void press(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		EpubFixture.touch(reader.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
		EpubFixture.touch(reader.getWindow().getDecorView(), MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
		frames(reader, 800);
	}

	/** Opens the menu and presses its bookmark button; the number of marks the page has then. */
	private int toggleBookmark() {
		reading.requestMenu();
		frames(reader, 800);
		press(reader.findViewById(com.syteria.readercore.R.id.reading__reading_menu_view__bookmark));
		return reading.getBookmarksInCurrentPage().size();
	}

	/** The menu's bookmark button marks the page, and the next time unmarks it, saying so each time. */
	@Test
	public void menuBookmarkButtonMarksThePageAndUnmarksIt() {
		assertEquals(1, toggleBookmark());
		assertEquals("\u6210\u529f\u6dfb\u52a0\u4e66\u7b7e", AppHost.lastToast());
		assertEquals(0, toggleBookmark());
		assertEquals("\u6210\u529f\u79fb\u9664\u4e66\u7b7e", AppHost.lastToast());
	}

	/** The menu's next-chapter button, where it shows, turns to the next entry of the contents (c2.xhtml#s). */
	@Test
	public void nextChapterButtonShowsTheNextChapter() {
		reading.requestMenu();
		frames(reader, 800);
		press(reader.findViewById(com.syteria.readercore.R.id.reading__seek_page_view__next_chapter));
		String page = reading.getCurrentPageDrawable().getTextContent();
		assertTrue(page, page.contains("Section\nAfter the anchor."));
	}
}
