package com.galvovex.dps.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.view.KeyEvent;
import android.view.View;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.founderreader.R;

import java.io.File;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.oblefen.EpubPageView;
import org.oblefen.EpubWebReaderJobsTest;
import org.oblefen.EpubWebView30;
import org.oblefen.LoadingWebView;
import org.oblefen.db.BookSettings;
import org.oblefen.db.BookSettingsSQLiteDatabase;
import org.robolectric.RobolectricTestRunner;

/**
 * The EPUB web reader opened as the shelf's loading screen opens it (LoadingActivity.openEpubBook's
 * extras), on the two-chapter book of EpubWebReaderJobsTest. The WebView's page engine is the
 * host's part: the test gives each page view its laid-out size and plays the reader's swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubActivityJobsTest {

	private AppHost host;
	private EpubActivity reader;

	/** Leaves the reader as the user does: its page menu is shared by every reader until then. */
	@After
	public void leave() {
		if (reader != null && !reader.isFinishing()) {
			reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** Opens the book with the extras of openEpubBook, after the loading screen's "data" entries. */
	private EpubActivity open() throws Exception {
		host = new AppHost();
		File epub = new File(host.app.getFilesDir(), "b.epub");
		EpubWebReaderJobsTest.write(epub);
		host.app.getSharedPreferences("data", 0).edit().putString("user_id", "u1").putString("bookID", "e1").commit();
		Intent intent = new Intent(host.app, EpubActivity.class);
		intent.putExtra("bookID", "e1");
		intent.putExtra("bookPath", epub.getPath());
		intent.putExtra("passport", "");
		intent.putExtra("isEpub", true);
		reader = (EpubActivity) host.open(intent);
		host.run(500);
		return reader;
	}

	/** Robolectric's WebView leaves its frame to the engine: gives it the size its parent measured. */
	static void laidOut(View web) {
		web.setRight(web.getMeasuredWidth());
		web.setBottom(web.getMeasuredHeight());
	}

	/** The page-counting view's script: each chapter loaded, its scroll width reported. */
	static void countChapters(AppHost host, EpubActivity reader) {
		LoadingWebView counter = reader.getLoadingWebView();
		laidOut(counter);
		for (int i = 0; i < 2; i++) {
			shadowOf(counter).getWebViewClient().onPageFinished(counter, reader.getBook().getChapterUri(i).toString());
			counter.setScrollWidth("update", "100");
			host.run(200);
		}
	}

	@Test
	public void swipePastAChapterEndShowsTheNextChapter() throws Exception {
		EpubActivity reader = open();
		EpubPageView pages = reader.getEpubPageView();
		EpubWebView30 first = pages.getCurrentWebView();
		assertEquals(reader.getBook().getChapterUri(0).toString(), shadowOf(first).getLastLoadedUrl());

		laidOut(first);
		long t = SystemClock.uptimeMillis();
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 100, 0));
		host.run(300);

		EpubWebView30 second = pages.getCurrentWebView();
		assertNotSame(first, second);
		assertEquals(1, reader.getCurrentWebPageIndex());
		assertEquals(reader.getBook().getChapterUri(1).toString(), shadowOf(second).getLastLoadedUrl());
	}

	@Test
	public void linkToAChapterWithoutAnAnchorShowsThatChapter() throws Exception {
		EpubActivity reader = open();
		countChapters(host, reader);
		EpubWebView30 page = reader.getEpubPageView().getCurrentWebView();
		laidOut(page);
		// the script's message for a tap on a link to the second chapter's file, with no '#'
		String href = URLEncoder.encode(new JSONObject().put("href", "ch2.xhtml").toString(), "UTF-8");
		page.setJsonData(new JSONObject().put("type", new JSONObject().put("value", "linkref"))
				.put("content", new JSONObject().put("value", href)).toString());
		host.run(300);
		assertEquals(1, reader.getCurrentWebPageIndex());
	}

	@Test
	public void fontSizeAndLineHeightAreSavedInTheBookSettings() throws Exception {
		EpubActivity reader = open();
		countChapters(host, reader);
		assertTrue(reader.isSettingUpdated());

		reader.showMenu(200); // the script's tap in the page's middle
		reader.findViewById(R.id.tv_font_incre).performClick();
		reader.findViewById(R.id.btn_lh_four).performClick();
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.run(200);

		BookSettings saved = new BookSettingsSQLiteDatabase(host.app).getBookSettingsByTextBookId("u1", "e1");
		assertEquals(3, saved.getFontSize());
		assertEquals(4, (int) saved.getLineHeight());
	}

	@Test
	public void bookmarkAddedFromTheMenuIsKeptAndRemovedAgain() throws Exception {
		EpubActivity reader = open();
		EpubWebView30 page = reader.getEpubPageView().getCurrentWebView();
		laidOut(page);
		page.setScrollWidth("update", "100"); // the loaded chapter's script reports its width
		host.run(200);
		reader.showMenu(200); // the script's tap in the page's middle
		View mark = reader.findViewById(R.id.btn_mark);
		mark.performClick();
		assertEquals("javascript:window.JsonData.setJsBookMarkDataToJava(setEpubBookMark(0));",
				shadowOf(page).getLastLoadedUrl());
		// the script answers with the page's bookmarks
		page.setJsBookMarkDataToJava("[{\"index\":\"0\",\"left\":\"10\",\"content\":\"one\",\"createtime\":\"2026-12-15 12:00\"}]");
		host.run(200);
		assertEquals("one", reader.getAllBookMarks().get(0).getContent());
		assertEquals(1, reader.getLoadingWebView().getAllBookMarks().size());

		mark.performClick(); // the page is marked now: the tap removes its mark
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("removeBookmark("));
		assertNull(reader.getAllBookMarks());
		page.setJsBookMarkDataToJava("[]"); // the script answers with the page's remaining marks: none
		host.run(200);
		assertFalse(reader.ismark());
	}
}
