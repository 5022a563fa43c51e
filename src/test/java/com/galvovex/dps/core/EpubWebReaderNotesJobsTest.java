/*
 * Drives the EPUB reader's notes, search and inline video by playing its page script: each test
 * calls the page view's JavaScript interface with the JSON the script would send, then checks the
 * URL Java last loaded back into the page, the note database, a dialog or the screen that opened.
 * open() must run first in every test, since it sets host, reader and page; it writes the
 * two-chapter book, counts the chapters and reports every chapter view's width so the book is
 * fully laid out. message and highlights build the script's messages. leave() runs after every
 * test and backs out of the reader.
 */
package com.galvovex.dps.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galvovex.dps.core.EpubActivityJobsTest.countChapters;
import static com.galvovex.dps.core.EpubActivityJobsTest.laidOut;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblefen.EpubWebReaderJobsTest;
import org.oblefen.EpubWebView30;
import org.oblefen.NotEditActivity;
import org.oblefen.db.NoteRecord;
import org.oblefen.db.NoteRecordSQLiteDatabase;
import org.oblefen.video.EpubVideoView;
import org.oblefen.video.VideoActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The EPUB web reader's notes, search and video, opened as EpubActivityJobsTest opens it. The
 * test plays the page's script: it calls the page's JavaScript interface as the script does and
 * checks what Java sends back to the page or keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubWebReaderNotesJobsTest {

	/**
	 * Set only by open(); notes() reads this host's database, so it fails if called before open().
	 */
	private AppHost host;
	private EpubActivity reader;
	/**
	 * The current chapter's page view, read only after every view has reported its width; tests
	 * send their script messages here.
	 */
	private EpubWebView30 page;

	/** The page menu's top bar is shared by every reader until the reader is left. */
	@After
	public void leave() {
		// The reader is null when a test fails before open(); a reader that is already finishing
		// needs no back press.
		if (reader != null && !reader.isFinishing()) {
			reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** Opens the two-chapter book with openEpubBook's extras; the page-counting script runs through it. */
	private void open() throws Exception {
		host = new AppHost();
		File epub = new File(host.app.getFilesDir(), "b.epub");
		EpubWebReaderJobsTest.write(epub);
		// These keys match the extras below and the user and book that notes() queries.
		host.app.getSharedPreferences("data", 0).edit().putString("user_id", "u1").putString("bookID", "e1").commit();
		Intent intent = new Intent(host.app, EpubActivity.class);
		intent.putExtra("bookID", "e1");
		intent.putExtra("bookPath", epub.getPath());
		intent.putExtra("passport", "");
		intent.putExtra("isEpub", true);
		reader = (EpubActivity) host.open(intent);
		// Runs the host's queued work so the reader has built its page views before the counting
		// script plays.
		host.run(500);
		countChapters(host, reader);
		// each chapter's page view loaded: its script reports its width
		for (EpubWebView30 view : finds(reader.getEpubPageView(), EpubWebView30.class)) {
			laidOut(view);
			shadowOf(view).getWebViewClient().onPageFinished(view, view.getCurrentResourceUri().toString());
			view.setScrollWidth("update", "100");
		}
		// The queued work runs once for all views; only then is the current view taken.
		host.run(800);
		page = reader.getEpubPageView().getCurrentWebView();
	}

	/** The script's message: type and op named, content URL-encoded JSON. */
	private static String message(String type, String op, JSONObject content) throws Exception {
		// Builds {"type":{"value":type},"content":{"value":encoded}}, adding "op":{"value":op}
		// only when op is not null, so message("shownoteref", null, c) carries no op key.
		JSONObject json = new JSONObject().put("type", new JSONObject().put("value", type))
				.put("content", new JSONObject().put("value", URLEncoder.encode(content.toString(), "UTF-8")));
		if (op != null) {
			json.put("op", new JSONObject().put("value", op));
		}
		return json.toString();
	}

	/** The page's highlights as the script reports them after a change: the page's whole note set. */
	private static String highlights(String op, String mark) throws Exception {
		// With a null mark, founderNotes is an empty object, which reports a page with no
		// highlights left; otherwise it holds one entry, "ele0", whose value is itself a JSON
		// string.
		JSONObject notes = new JSONObject();
		if (mark != null) {
			notes.put("ele0", new JSONObject().put("index", "0").put("cls", "highlight red1").put("mark", mark)
					.put("createtime", "1765800000000").put("htContent", "one").put("htParContent", "one two three")
					.put("htStartIndex", "0").put("left", "10").put("top", "20").toString());
		}
		// founderNotes is URL-encoded here and then again inside message, so the script's notes
		// arrive encoded twice.
		return message("highLightsref", op, new JSONObject().put("htColor", "red").put("serializedHighlights",
				"type:textContent|0$3$0$highlight red1$").put("founderNotes", URLEncoder.encode(notes.toString(), "UTF-8")));
	}

	/**
	 * Opens the database anew on each call, so each read sees what was saved so far.
	 */
	private List<NoteRecord> notes() {
		return new NoteRecordSQLiteDatabase(host.app).getAllNotes("u1", "e1");
	}

	@Test
	public void noteOnASelectionIsWrittenInTheEditorAndSaved() throws Exception {
		open();
		// the script's answer to the selection menu's note item
		page.setJsonData(message("shownoteref", null, new JSONObject().put("modifyNoteType", "add")
				.put("cls", "highlight red1").put("htContent", "one").put("htParContent", "one two three")
				.put("htStartIndex", "0").put("left", "10").put("top", "20").put("width", "30").put("height", "20")));
		// Waits until the note editor is the top screen, failing after 1000 ms.
		NotEditActivity editor = (NotEditActivity) host.runUntil(NotEditActivity.class, 1000);
		((EditText) editor.findViewById(R.id.not_text)).setText("remember this");
		editor.findViewById(R.id.over).performClick();
		host.run(300);
		// Finishing the editor only sends the text to the page; the database gets the note when
		// the script reports the highlight back below.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:setNoteToCurrentHL("));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("remember this"));

		page.setJsonData(highlights("addnote", "remember this")); // the script reports the noted highlight
		assertEquals(1, notes().size());
		assertEquals("remember this", notes().get(0).getMark());
		assertEquals(reader.getBook().getChapterUri(0).toString(), notes().get(0).getUri());
	}

	@Test
	public void notesTabListsTheNoteAndDeletingTheHighlightRemovesIt() throws Exception {
		open();
		page.setJsonData(highlights("addnote", "remember this"));
		// the drawer's notes tab (Robolectric's TabHost keeps no tab indicators to tap)
		((TabHost) reader.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Three");
		host.run(300);
		// The notes tab's fragment is found by the same tag; its first ListView holds the note
		// rows.
		ListView list = finds(reader.getSupportFragmentManager().findFragmentByTag("Three").getView(), ListView.class).get(0);
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row to read.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("remember this", ((TextView) row.findViewById(R.id.notbook)).getText().toString());

		// The script reports the page's whole note set, so an empty set means the note is gone;
		// the database then answers null, not an empty list.
		page.setJsonData(highlights("delhl", null)); // the highlight deleted on the page
		assertNull(notes());
	}

	@Test
	public void searchIsSentToThePagesAndAResultJumpsToItsPage() throws Exception {
		open();
		reader.showMenu(200);
		reader.findViewById(R.id.btn_search).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText word = (EditText) dialog.findViewById(R.id.et_topmenu_search);
		word.setText("two");
		// Fires the keyboard's search action, as pressing its search key does.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// every chapter's page view is asked; the second chapter's answers
		EpubWebView30 second = null;
		for (EpubWebView30 view : finds(reader.getEpubPageView(), EpubWebView30.class)) {
			assertEquals("javascript:window.JsonData.setJsSearchDataToJava(getResFromSearch('two'));",
					shadowOf(view).getLastLoadedUrl());
			// The second chapter's view is found by its resource URI; if none matches, second
			// stays null and the call below throws.
			if (view.getCurrentResourceUri().equals(reader.getBook().getChapterUri(1))) {
				second = view;
			}
		}
		// startIndex 4 is where "two" begins in "one two three".
		second.setJsSearchDataToJava("[{\"text\":\"one two three\",\"startIndex\":\"4\",\"left\":\"10\",\"top\":\"0\"}]");
		host.run(200);
		ListView results = (ListView) dialog.findViewById(R.id.lv_result);
		assertEquals(1, results.getAdapter().getCount());
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("one two three", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		// Choosing the result closes the dialog and turns to the chapter at index 1.
		results.performItemClick(row, 0, 0);
		host.run(300);
		assertFalse(dialog.isShowing());
		assertEquals(1, reader.getCurrentWebPageIndex());
	}

	@Test
	public void pageVideoGoesFullScreenInThePlayerScreen() throws Exception {
		open();
		// The page's relative "../Video/v.mp4" must resolve to this file, whose absolute path the
		// player screen is expected to receive.
		File video = new File(Constant.TEXTBOOK_EPUBPATH + "/e1/v.mp4");
		video.getParentFile().mkdirs();
		video.createNewFile();
		page.playVideo(10, 10, "../Video/v.mp4", ""); // the script's findVideo, for the page's video
		host.run(400);
		// The first video view anywhere in the reader's main layout is the inline player.
		EpubVideoView inline = finds(reader.getMainLayout(), EpubVideoView.class).get(0);
		assertEquals(View.VISIBLE, inline.getVisibility());

		assertTrue(clickText(inline, "全屏")); // the inline player's full-screen button
		// Waits until the player screen is on top, failing after 1000 ms.
		VideoActivity player = (VideoActivity) host.runUntil(VideoActivity.class, 1000);
		assertEquals(video.getAbsolutePath(), player.getIntent().getStringExtra("video_url"));
	}

	/**
	 * Depth-first, parents before children; a matching view's children are not searched, and an
	 * empty list comes back when nothing matches, so callers using get(0) then throw.
	 */
	private static <T> List<T> finds(View view, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		if (cls.isInstance(view)) {
			out.add(cls.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(finds(((ViewGroup) view).getChildAt(i), cls));
			}
		}
		return out;
	}

	/**
	 * Clicks the first TextView, buttons included, whose text equals text exactly; if its click is
	 * not handled, the search goes on through later siblings, and false means no match was
	 * clicked.
	 */
	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
