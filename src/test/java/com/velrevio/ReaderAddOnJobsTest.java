/*
 * Robolectric tests that open a book in two ways and then drive the FBReader activity and the
 * FBReaderApp it works with. One way clicks MainActivity's first button; the other builds a
 * password-protected zip and passes it through LinksRerader, OpenActivity and a bound OpenService.
 * Both hand the intent they capture to start. The tests then act through named actions, simulated
 * touches on the page widget and buttons found by label. They check results through shared
 * singletons: FBReaderApp.Instance, SQLiteBooksDatabase.Instance, ReaderGlobal and LinksRerader's
 * static fields. A book must be started before any other helper is used.
 */
package com.velrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrevio.activity.LInksNoteActivity;
import com.velrevio.activity.LInksNoteEditActivity;
import com.velrevio.activity.OpenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.geometerplus.android.fbreader.AudioService;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.SQLiteBooksDatabase;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.zenvovel.util.PageUtill;

/**
 * The reader add-ons over the reader library stand-in: a book opened as the demo launcher or the
 * password flow (OpenActivity, OpenService) opens it, then font size and line space, page turns,
 * notes, selection underline and search, audio and the table of contents.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderAddOnJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The tests call this only after start has set up an FBReader activity, so the singleton
	 * belongs to the book just opened.
	 */
	private static FBReaderApp reader() {
		return (FBReaderApp) FBReaderApp.Instance();
	}

	private static FBReader start(Intent intent) {
		// Failing here shows that the launch went somewhere other than the reader, before any
		// later step depends on it.
		assertEquals(FBReader.class.getName(), intent.getComponent().getClassName());
		FBReader reader = Robolectric.buildActivity(FBReader.class, intent).setup().get();
		// Resetting the font and choosing the small line space gives every test the same layout,
		// whatever an earlier test left in the shared style. Page totals and the y positions from
		// line() rely on this.
		reader().runAction("resetFontAction");
		reader().runAction("lineSpaceSmallAction");
		return reader;
	}

	/** The demo launcher's first button: the asset f8.epub. */
	private static FBReader openAssetBook() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first child of the content view holds the launcher's buttons, and child 0 is the
		// first of them. getNextStartedActivity only captures the intent; start runs it.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(0).performClick();
		return start(shadowOf(main).getNextStartedActivity());
	}

	private static void write(File file, String text) throws Exception {
		// Parent folders are made first so nested paths such as META-INF/container.xml can be
		// written. UTF-8 keeps the Chinese text intact.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** A password-protected EPUB the test writes, opened through LinksRerader, OpenActivity and OpenService. */
	private FBReader openLockedBook() throws Exception {
		File dir = new File(app.getCacheDir(), "locked");
		// The folder holds a mimetype, a container pointing to OPS/book.opf, a one-item spine and
		// a page with a heading, a paragraph and an audio element. The audio test taps that
		// element.
		write(new File(dir, "mimetype"), "application/epub+zip");
		write(new File(dir, "META-INF/container.xml"), "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>");
		write(new File(dir, "OPS/book.opf"), "<package><manifest><item id=\"a\" href=\"a.html\"/></manifest>"
				+ "<spine><itemref idref=\"a\"/></spine></package>");
		write(new File(dir, "OPS/a.html"), "<html><body><h1>密码书</h1><p>只有口令才能打开。</p><audio src=\"song.mp3\"></audio></body></html>");
		write(new File(dir, "OPS/song.mp3"), "ID3 song");
		File locked = new File(app.getCacheDir(), "locked.zip");
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword("secret");
		// Without this flag the entries would sit under a top-level "locked/" folder, and the
		// book's paths would not match.
		parameters.setIncludeRootFolder(false);
		new ZipFile(locked).addFolder(dir.getPath(), parameters);

		OpenService service = Robolectric.buildService(OpenService.class).create().get();
		// Registering the service's binder makes a bindService call for OpenService connect to
		// this in-process instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenService.class), service.onBind(new Intent()));
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The arguments are the path, title, id "7" and the zip password. The first test checks
		// that the id ends up in bookPath as d7.epub.
		LinksRerader.openBookPath(main, locked.getPath(), "locked", "7", "secret");
		OpenActivity opening = Robolectric.buildActivity(OpenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Intent reader = null;
		// Each pass runs the main looper's posted tasks and then looks for a started reader. The
		// sleep gives time to any work that is not on the main looper. After 500 passes, about
		// five seconds of sleep, the assertion below fails.
		for (int i = 0; i < 500 && reader == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			reader = shadowOf(opening).getNextStartedActivity();
			if (reader == null) {
				Thread.sleep(10);
			}
		}
		assertNotNull("the reader is started once the book is opened", reader);
		return start(reader);
	}

	private static View widget(FBReader reader) {
		// This is the content view's first child's first child: the view that draws pages and
		// receives the touches.
		return ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** The middle of that line of the page as the widget draws it. */
	private static float line(View widget, int line) {
		return (line + 0.5f) * ZLTextView.lineHeight() * widget.getWidth() / ZLTextView.PAGE_WIDTH;
	}

	private static void touch(View view, float x, float y, long millis) {
		// Both events share the down time, and the up event is stamped millis later. The tests use
		// 600 for a long press that selects and 50 for a tap.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static Button button(View root, String text) {
		// A depth-first search that returns the first Button whose text equals the label, or null
		// if there is none. Callers click the result directly, so a missing label ends in a
		// NullPointerException.
		if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button found = button(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int page(FBReader reader) {
		return reader().BookTextView.pagePosition().Current;
	}

	@Test
	public void opensPasswordProtectedBookThroughOpenService() throws Exception {
		FBReader reader = openLockedBook();
		assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "d7.epub").getPath(), LinksRerader.bookPath);
		assertEquals("7", LinksRerader.bookID);
		// The heading becomes the first table-of-contents entry, and the paragraph after it is
		// paragraph 1, so paragraph 0 is the heading.
		assertEquals("密码书", reader().Model.TOCTree.subtrees().get(0).getText());
		assertEquals("只有口令才能打开。", reader().BookTextView.getModel().getParagraphText(1));
	}

	@Test
	public void fontSizeStaysWithinItsRangeAndLineSpaceRepaginates() {
		FBReader reader = openAssetBook();
		FBReaderApp app = reader();
		// The page total at the reset size is the baseline for each comparison below.
		int pages = app.BookTextView.pagePosition().Total;
		assertTrue(app.runAction("increaseFontAction"));
		app.runAction("increaseFontAction");
		// Two steps from the reset size reach 54. The third step is refused with a toast and
		// leaves 54, so 54 is the upper limit.
		assertEquals(54, ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
		assertTrue(app.BookTextView.pagePosition().Total > pages);
		app.runAction("increaseFontAction");
		assertEquals("字体已经最大", ShadowToast.getTextOfLatestToast());
		assertEquals(54, ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
		app.runAction("resetFontAction");
		assertEquals(pages, app.BookTextView.pagePosition().Total);
		app.runAction("lineSpaceLargeAction");
		assertEquals(20, ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption.getValue());
		assertTrue(app.BookTextView.pagePosition().Total > pages);
		// This restores the small line space for the shared style. start also sets it again for
		// each test.
		app.runAction("lineSpaceSmallAction");
	}

	@Test
	public void turnsAndSeeksPagesUnlessTheMenuIsShown() {
		FBReader reader = openAssetBook();
		FBReaderApp app = reader();
		assertTrue(app.BookTextView.pagePosition().Total >= 4);
		// The argument is a page count. The page mark from PageUtill is checked to agree with the
		// view's own position.
		app.runAction("turnPageAction", 3);
		assertEquals(3, page(reader));
		assertEquals(3, PageUtill.getCurPageMark(app.BookTextView).pageNo);
		app.runAction("seekBarNextPageAction");
		assertEquals(4, page(reader));
		// With arguments (10, 10) the seek bar's previous action still goes back exactly one page,
		// from 4 to 3.
		app.runAction("seekBarPreviousPageAction", 10, 10);
		assertEquals(3, page(reader));
		View widget = widget(reader);
		// A tap 5 pixels from the right edge turns forward, and one 5 pixels from the left turns
		// back.
		touch(widget, widget.getWidth() - 5, 20, 50);
		assertEquals(4, page(reader));
		touch(widget, 5, 20, 50);
		assertEquals(3, page(reader));
		int chapter2 = app.Model.TOCTree.subtrees().get(1).getReference().ParagraphIndex;
		app.runAction("turnPositionAction", chapter2);
		// After the jump, the shown page spans the chapter's first paragraph: its start is at or
		// before it and its end is at or after it.
		assertTrue(app.BookTextView.getStartCursor().getParagraphIndex() <= chapter2);
		assertTrue(app.BookTextView.getEndCursor().getParagraphIndex() >= chapter2);

		app.runAction("plusLeiseAction");
		assertTrue(reader.isMenuShow());
		int before = page(reader);
		// While the menu is shown the turn is refused, it returns false, and the page stays the
		// same.
		assertFalse(app.runAction("turnPageAction", 1));
		assertEquals(before, page(reader));
	}

	@Test
	public void savesListsAndEditsANoteOnASelection() {
		FBReader reader = openAssetBook();
		View widget = widget(reader);
		// A long press on the heading's line selects the whole heading.
		touch(widget, widget.getWidth() / 2, line(widget, 0), 600);
		String selected = reader().BookTextView.getSelectedText();
		assertEquals("第一章 茶", selected);
		button(reader.findViewById(android.R.id.content), "笔记").performClick();
		Intent noteIntent = shadowOf(reader).getNextStartedActivity();
		LInksNoteActivity note = Robolectric.buildActivity(LInksNoteActivity.class, noteIntent).setup().get();
		assertEquals(selected, ((TextView) note.findViewById(org.geometerplus.zlibrary.ui.android.R.id.note_text)).getText().toString());
		((EditText) note.findViewById(org.geometerplus.zlibrary.ui.android.R.id.et_content)).setText("好茶");
		note.findViewById(org.geometerplus.zlibrary.ui.android.R.id.img_dl).performClick();
		assertTrue(note.isFinishing());
		// Robolectric does not deliver the note activity's result back by itself, so the test
		// hands it to the reader explicitly.
		shadowOf(reader).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());

		// Once the line has a note, a short tap on it opens the note list panel instead of the
		// menu. The table-of-contents test shows the menu opening on a line with no note.
		touch(widget, widget.getWidth() / 2, line(widget, 0), 50);
		ListView notes = (ListView) reader.findViewById(org.geometerplus.zlibrary.ui.android.R.id.note_list_view);
		assertEquals(View.VISIBLE, reader.findViewById(org.geometerplus.zlibrary.ui.android.R.id.NoteList).getVisibility());
		assertEquals(1, notes.getAdapter().getCount());
		// getView builds the row directly from the adapter, without laying out the list.
		View item = notes.getAdapter().getView(0, null, notes);
		assertEquals("好茶", ((TextView) item.findViewById(org.geometerplus.zlibrary.ui.android.R.id.notetext)).getText().toString());
		assertEquals(selected, ((TextView) item.findViewById(org.geometerplus.zlibrary.ui.android.R.id.orgtext)).getText().toString());

		item.performClick();
		LInksNoteEditActivity edit = Robolectric.buildActivity(LInksNoteEditActivity.class,
				shadowOf(reader).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(org.geometerplus.zlibrary.ui.android.R.id.et_content)).setText("好茶，再品");
		edit.findViewById(org.geometerplus.zlibrary.ui.android.R.id.img_dl).performClick();
		// The edit is checked in the database under paragraph 0, where the heading's note is
		// stored.
		assertEquals("好茶，再品", SQLiteBooksDatabase.Instance().getBookmarkList("f8.epub", 0, true).get(0).getText());
		reader().runAction("noteListHidePanelAction");
		assertEquals(View.GONE, reader.findViewById(org.geometerplus.zlibrary.ui.android.R.id.NoteList).getVisibility());
	}

	@Test
	public void underlinesASelectionInAStyleAndRestylesIt() {
		FBReader reader = openAssetBook();
		View widget = widget(reader);
		touch(widget, widget.getWidth() / 2, line(widget, 1), 600);
		int paragraph = reader().BookTextView.getSelectionStartPosition().getParagraphIndex();
		// The style grid is the third child of the note button's parent. Grid position 2 is stored
		// as LineColor "3", and position 6 as "7".
		GridView styles = (GridView) ((ViewGroup) button(reader.findViewById(android.R.id.content), "笔记").getParent()).getChildAt(2);
		styles.performItemClick(null, 2, 2);
		long id = SQLiteBooksDatabase.Instance().selectionIdAt("f8.epub", paragraph);
		assertTrue(id > 0);
		assertEquals("3", SQLiteBooksDatabase.Instance().getBookSelectionById(id).LineColor);
		// Choosing a style saves the underline and clears the selection.
		assertEquals(null, reader().BookTextView.getSelectionStartPosition());

		touch(widget, widget.getWidth() / 2, line(widget, 1), 600);
		// A second long press on the underlined text selects the stored underline by its id.
		// Restyling then updates the same row rather than adding one.
		assertEquals(id, reader().BookTextView.getMySelectionId());
		styles.performItemClick(null, 6, 6);
		assertEquals(id, SQLiteBooksDatabase.Instance().selectionIdAt("f8.epub", paragraph));
		assertEquals("7", SQLiteBooksDatabase.Instance().getBookSelectionById(id).LineColor);
	}

	@Test
	public void searchesTheSelectedTextAndTurnsToAHit() {
		FBReader reader = openAssetBook();
		FBReaderApp app = reader();
		View widget = widget(reader);
		touch(widget, widget.getWidth() / 2, line(widget, 2), 600);
		String selected = app.BookTextView.getSelectedText();
		int paragraph = app.BookTextView.getSelectionStartPosition().getParagraphIndex();
		button(reader.findViewById(android.R.id.content), "搜索").performClick();
		// Moving to page 4 first means that landing on page 1 proves the hit's jump.
		app.runAction("turnPageAction", 4);
		// The search activity is started from the application context, so its intent is read from
		// the application's shadow.
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TextSearchActivity results = Robolectric.buildActivity(TextSearchActivity.class, search).setup().get();
		assertEquals(selected, search.getStringExtra("text"));
		assertEquals(1, ReaderGlobal.getSearchResultList().size());
		assertEquals(paragraph, ReaderGlobal.getSearchResultList().get(0).paragraphIndex);
		ListView hits = (ListView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
		hits.performItemClick(null, 0, 0);
		assertEquals(1, page(reader));
		assertTrue(results.isFinishing());
	}

	@Test
	public void tappedAudioElementPlaysItsFileUntilStopped() throws Exception {
		FBReader reader = openLockedBook();
		View widget = widget(reader);
		touch(widget, widget.getWidth() / 2, line(widget, 2), 50);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Services started earlier for OpenService are skipped until the next started service is
		// found.
		while (started.getComponent().getClassName().equals(OpenService.class.getName())) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
		File audio = new File(started.getStringExtra("url"));
		// The file the service is given has the same length as the bytes written into the
		// encrypted zip.
		assertEquals("ID3 song".length(), audio.length());
		reader().runAction("stopAudioAction");
		assertEquals(AudioService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void tableOfContentsOpensAChapterAndCloses() {
		FBReader reader = openAssetBook();
		FBReaderApp app = reader();
		View widget = widget(reader);
		// A short tap on a line with no note shows the menu.
		touch(widget, widget.getWidth() / 2, line(widget, 0), 50);
		assertTrue(reader.isMenuShow());
		button(reader.findViewById(android.R.id.content), "目录").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView toc = (ListView) reader.findViewById(android.R.id.list);
		assertEquals(2, toc.getAdapter().getCount());
		toc.performItemClick(null, 0, 0);
		// Clicking the first entry expands it, which adds its two children to the shown list.
		assertEquals(4, toc.getAdapter().getCount());
		int chapter2 = app.Model.TOCTree.subtrees().get(1).getReference().ParagraphIndex;
		toc.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 3 leads to the second chapter: after the jump the page ends at or after that
		// chapter's first paragraph.
		assertTrue(app.BookTextView.getEndCursor().getParagraphIndex() >= chapter2);
		assertEquals(app.BookTextView.pagePosition().Total, PageUtill.calcPageTotalPageNo(app.BookTextView));
		assertFalse(reader.isMenuShow());
		// Opening a chapter hides the menu and removes the list from the view tree.
		assertEquals(null, reader.findViewById(android.R.id.list));
	}

	@Test
	public void sharesThePageThroughTheLaunchersShareAction() {
		FBReader reader = openAssetBook();
		reader().runAction("plusLeiseAction");
		button(reader.findViewById(android.R.id.content), "分享").performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The share action writes the page as page.png in the cache folder. With no selection, the
		// popup's selected-text field stays empty.
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png").length() > 0);
		assertEquals("", ((TextView) popup.getContentView().findViewById(org.geometerplus.zlibrary.ui.android.R.id.txtSelect)).getText().toString());
	}

	@Test
	public void capturesThePageIntoTheCropView() {
		FBReader reader = openAssetBook();
		reader().runAction("plusLeiseAction");
		reader().runAction("plusSnapAction");
		assertFalse(reader.isMenuShow());
		// The crop view appears only after the main looper has run 300 ms of posted work.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, reader.findViewById(org.geometerplus.zlibrary.ui.android.R.id.cropImageView).getVisibility());
	}

	@Test
	public void takesInTheHostsNotesAndHandsItEditedNotes() throws Exception {
		FBReader reader = openAssetBook();
		FBReaderApp app = reader();
		final List<Note> saved = new CopyOnWriteArrayList<Note>();
		final Note hostNote = new Note();
		hostNote.setUid("u1");
		hostNote.setParagraphIndex("3");
		hostNote.setElementIndex("0");
		hostNote.setNoteString("原文");
		hostNote.setWriteString("主机笔记");
		hostNote.setCreateTimestamp("1700000000000");
		// The listener supplies one note at paragraph 3, element 0, and records every note the
		// reader saves back.
		LinksRerader.registerListener(new LinksReaderListener() {
			@Override
			public List<Note> getNoteList() {
				return Collections.singletonList(hostNote);
			}

			@Override
			public String saveNote(Note note) {
				saved.add(note);
				return note.getUid();
			}
		});
		LinksRerader.synNote();
		// Syncing twice still leaves one bookmark at paragraph 3, so a second sync of the same
		// note adds nothing.
		LinksRerader.synNote();
		assertEquals(1, SQLiteBooksDatabase.Instance().getBookmarkList("f8.epub", 3, true).size());

		int line = 0;
		// Entry [0] of each page line is compared with the paragraph index 3, to find the line
		// that shows the note's paragraph. This assumes paragraph 3 is on the first page.
		while (app.BookTextView.pageLines().get(line)[0] != 3) {
			line++;
		}
		View widget = widget(reader);
		touch(widget, widget.getWidth() / 2, line(widget, line), 600);
		button(reader.findViewById(android.R.id.content), "笔记").performClick();
		Intent noteIntent = shadowOf(reader).getNextStartedActivity();
		LInksNoteActivity note = Robolectric.buildActivity(LInksNoteActivity.class, noteIntent).setup().get();
		// The note screen opens already holding the host's note text.
		assertEquals("主机笔记", ((EditText) note.findViewById(org.geometerplus.zlibrary.ui.android.R.id.et_content)).getText().toString());
		((EditText) note.findViewById(org.geometerplus.zlibrary.ui.android.R.id.et_content)).setText("改过的笔记");
		note.findViewById(org.geometerplus.zlibrary.ui.android.R.id.img_dl).performClick();
		shadowOf(reader).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
		// The save reaches the listener through a list that is safe to read across threads. The
		// test waits up to 200 passes of 10 ms for it.
		for (int i = 0; i < 200 && saved.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals("u1", saved.get(0).getUid());
		assertEquals("改过的笔记", saved.get(0).getWriteString());
		// The edited note keeps the host's uid and paragraph, so the host can match it to its own
		// record.
		assertEquals("3", saved.get(0).getParagraphIndex());
		assertEquals("改过的笔记", SQLiteBooksDatabase.Instance().getBookmarkList("f8.epub", 3, true).get(0).getText());
	}

	@Test
	public void unpackedBookWithATrialRateShowsOnlyItsShare() throws Exception {
		File dir = new File(app.getFilesDir(), "book");
		// This unpacked book has no mimetype file. Its container points straight to content.opf at
		// the folder root.
		write(new File(dir, "META-INF/container.xml"), "<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>");
		write(new File(dir, "content.opf"), "<package><manifest><item id=\"a\" href=\"a.html\"/></manifest>"
				+ "<spine><itemref idref=\"a\"/></spine></package>");
		write(new File(dir, "a.html"), "<html><body><p>一</p><p>二</p><p>三</p><p>四</p><p>五</p><p>六</p></body></html>");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A rate of 0.5 on six paragraphs leaves 6 × 0.5 = 3, so the last paragraph kept is the
		// third, at index 2.
		LinksRerader.openDirectoryRate(main, dir.getPath(), "book", "dir", 0.5f);
		FBReader reader = start(shadowOf(main).getNextStartedActivity());
		assertEquals(3, reader().BookTextView.getModel().getParagraphsNumber());
		assertEquals("三", reader().BookTextView.getModel().getParagraphText(2));
	}
}
