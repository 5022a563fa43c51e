package com.syteria.reader;

import static com.syteria.reader.EpubFixture.find;
import static com.syteria.reader.EpubFixture.open;
import static com.syteria.reader.EpubFixture.reading;
import static com.syteria.reader.EpubFixture.touch;
import static com.syteria.reader.EpubFixture.writeEpub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.dps.AppHost;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.Comment;
import com.syteria.reader.domain.bookshelf.CommentColorManager;
import com.syteria.reader.domain.document.epub.EpubCharAnchor;
import com.syteria.reader.ui.reading.NavigationTabBarView;
import com.syteria.reader.ui.reading.ReadingFeature;
import com.syteria.reader.ui.reading.ReadingView;
import com.syteria.readerx.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Selecting text in the EPUB reader on the small book EpubFixture writes,
 * opened from the shelf through LoadingActivity: a long press on the page selects, the bar's
 * buttons copy, excerpt, comment and search.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubSelectionJobsTest {
	private AppHost host;
	private Activity reader;
	private ReadingFeature reading;
	private ReadingView view;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		reader = open(host, "eb3", "Tiny", writeEpub("tiny.epub"));
		reading = reading(host);
		view = find(reader.getWindow().getDecorView(), ReadingView.class);
	}

	/** The cell of character col on text line 0 ("One") or 1 ("The first chapter.") of the first page. */
	private Rect cell(int line, int col) {
		Rect[] lines = reading.getTextRects(reading.getCurrentPageDrawable().getTextAnchor());
		int w = lines[0].width() / 3;
		return new Rect(lines[line].left + col * w, lines[line].top, lines[line].left + (col + 1) * w, lines[line].bottom);
	}

	/** Long-presses the first cell, then drags the selection's end handle onto the last cell. */
	private void select(Rect first, Rect last) {
		touch(view, MotionEvent.ACTION_DOWN, first.centerX(), first.centerY());
		host.run(800);
		touch(view, MotionEvent.ACTION_UP, first.centerX(), first.centerY());
		host.run(200);
		Rect handle = reading.getSelectionEndIndicatorBounds();
		touch(view, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY());
		touch(view, MotionEvent.ACTION_MOVE, last.centerX(), last.centerY());
		touch(view, MotionEvent.ACTION_UP, last.centerX(), last.centerY());
		host.run(200);
	}

	/** Taps the shown button with the given label. */
	private void tap(int label) {
		String text = host.app.getString(label);
		for (View v : all(reader.getWindow().getDecorView()))
			if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				host.run(300);
				return;
			}
		throw new AssertionError("no button " + text + " in " + host.texts());
	}

	private static List<View> all(View v) {
		List<View> out = new ArrayList<>();
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The book's comments as the database holds them. */
	private Comment[] savedComments() {
		Book book = reading.getReadingBook();
		book.reloadAnnotationsWhenDatabaseChanged();
		List<Comment> comments = new ArrayList<>();
		for (Annotation a : book.getAnnotations())
			if (a instanceof Comment)
				comments.add((Comment) a);
		return comments.toArray(new Comment[0]);
	}

	/** The texts of the navigation's note list. */
	private List<String> noteList() {
		reading.showNavigation();
		host.run(500);
		find(reader.getWindow().getDecorView(), NavigationTabBarView.class).selectTab(2);
		host.run(300);
		return host.texts();
	}

	/** A selected word is copied to the clipboard, and the selection closes. */
	@Test
	public void copiesTheSelectedWord() {
		select(cell(1, 4), cell(1, 8));
		tap(R.string.reading__selection_bar_view__copy);
		ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("first", clipboard.getText().toString());
		assertEquals(host.app.getString(R.string.reading__copytext__success), AppHost.lastToast());
		assertNull(reading.getSelection());
	}

	/** An excerpt is a highlight of the selected range, kept in the book's database and shown in the note list. */
	@Test
	public void excerptIsSavedAndListed() {
		select(cell(1, 4), cell(1, 8));
		tap(R.string.reading__selection_bar_view__excerpt);
		Comment[] saved = savedComments();
		assertEquals(1, saved.length);
		assertEquals("first", saved[0].getSample());
		assertEquals(new EpubCharAnchor(0, 1, 4), saved[0].getStartAnchor());
		assertEquals(new EpubCharAnchor(0, 1, 9), saved[0].getEndAnchor());
		assertTrue(noteList().contains("first"));
	}

	/** A comment is written in the note dialog, kept with the selected text and shown in the note list. */
	@Test
	public void commentIsSavedAndListed() {
		select(cell(1, 10), cell(1, 16));
		tap(R.string.reading__selection_bar_view__comment);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("chapter", ((TextView) dialog.findViewById(com.syteria.readercore.R.id.reading__addnotedlg_view__sample)).getText().toString());
		((EditText) dialog.findViewById(com.syteria.readercore.R.id.reading__addnotedlg_view__note)).setText("a note");
		dialog.findViewById(com.syteria.readercore.R.id.reading__addnotedlg_view__save).performClick();
		host.run(300);
		Comment[] saved = savedComments();
		assertEquals(1, saved.length);
		assertEquals("chapter", saved[0].getSample());
		assertEquals("a note", saved[0].getNoteText());
		List<String> list = noteList();
		assertTrue(list.toString(), list.contains("chapter") && list.contains("a note"));
	}

	/** Search from the selection looks the selected word up in the book and lists where it stands. */
	@Test
	public void searchesTheSelectedWord() {
		select(cell(1, 4), cell(1, 8));
		tap(R.string.reading__selection_bar_view__search);
		host.run(1000);
		assertTrue(reading.isSearchBarShowing());
		List<String> texts = host.texts();
		assertTrue(texts.toString(), texts.contains("first") && texts.contains("The first chapter."));
	}

	/** Draws the page once, as the screen does before a finger can tap what it shows, then taps it at (x, y). */
	private void tapAt(int x, int y) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		EpubFixture.tap(reader, x, y);
		host.run(100);
	}

	/** Excerpts "first", then taps the highlight: the annotation's bar opens. */
	private Dialog openHighlight() {
		select(cell(1, 4), cell(1, 8));
		tap(R.string.reading__selection_bar_view__excerpt);
		Rect hit = cell(1, 6);
		tapAt(hit.centerX(), hit.centerY());
		return ShadowDialog.getLatestDialog();
	}

	/** A tapped highlight takes the colour of the swatch chosen on its bar, in the database too. */
	@Test
	public void highlightColourIsChanged() {
		Dialog bar = openHighlight();
		int before = savedComments()[0].getHighlightColor();
		bar.findViewById(R.id.reading__annotation_edit_view__color3).performClick();
		host.run(100);
		assertEquals(CommentColorManager.get().mColors[2], savedComments()[0].getHighlightColor());
		assertNotEquals(before, savedComments()[0].getHighlightColor());
	}

	/** The eraser on a tapped highlight's bar removes it from the database and the note list. */
	@Test
	public void highlightIsErased() {
		openHighlight().findViewById(R.id.reading__annotation_edit_view__eraser).performClick();
		host.run(100);
		assertEquals(0, savedComments().length);
		assertFalse(noteList().contains("first"));
	}

	/** A tap on a comment's marker, drawn after the end of its text, shows the comment's text. */
	@Test
	public void tappedCommentShowsItsText() {
		select(cell(1, 10), cell(1, 16));
		tap(R.string.reading__selection_bar_view__comment);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(com.syteria.readercore.R.id.reading__addnotedlg_view__note)).setText("a note");
		dialog.findViewById(com.syteria.readercore.R.id.reading__addnotedlg_view__save).performClick();
		host.run(100);
		Rect end = cell(1, 16);
		tapAt(end.right + 12, end.centerY());
		assertTrue(host.texts().toString(), host.texts().contains("a note"));
	}

	/** A selection dragged from one paragraph into the next takes both, a line break between them. */
	@Test
	public void selectionAcrossParagraphsTakesBoth() {
		select(cell(0, 0), cell(1, 2));
		tap(R.string.reading__selection_bar_view__copy);
		ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("One\nThe", clipboard.getText().toString());
	}

	/** The menu's tools button selects the page's first paragraph, whole, and shows the selection bar. */
	@Test
	public void toolsButtonSelectsTheFirstParagraph() {
		reading.requestMenu();
		host.run(800);
		reader.findViewById(com.syteria.readercore.R.id.reading__reading_menu_bottom_view__tools).performClick();
		host.run(300);
		tap(R.string.reading__selection_bar_view__copy);
		ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("One", clipboard.getText().toString());
	}
}
