/*
 * Stand-in for the outside reader library (FBReader-style, not served): the reader application
 * with the open book, its text view, its stored position, bookmarks and the host's note listener.
 */
package org.geometerplus.fbreader.fbreader;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrevio.LinksReaderListener;
import com.velrevio.Note;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BooksDatabase;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.options.PageTurningOptions;
import org.geometerplus.fbreader.library.BookSelection;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLFileMark;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public final class FBReaderApp extends ZLApplication {
	public final FBView BookTextView;
	public final PageTurningOptions PageTurningOptions = new PageTurningOptions();
	public BookModel Model;
	/** The host's id of the open book, under which its bookmarks and selections are kept. */
	public String BookId;
	private final Context myContext;
	private LinksReaderListener myListener;

	public FBReaderApp(Context context) {
		myContext = context;
		BookTextView = new FBView(this, context);
	}

	public void openBook(Book book, String bookId) throws IOException {
		BookId = bookId;
		Model = BookModel.load(book);
		BookTextView.setModel(Model.getTextModel());
		final String[] position = prefs().getString("position." + BookId, "0,0").split(",");
		BookTextView.gotoPosition(Integer.parseInt(position[0]), Integer.parseInt(position[1]), 0);
	}

	private SharedPreferences prefs() {
		return myContext.getSharedPreferences("fbreader", Context.MODE_PRIVATE);
	}

	public FBView getTextView() {
		return BookTextView;
	}

	public void showBookTextView() {
		final ZLViewWidget widget = getViewWidget();
		if (widget != null) {
			widget.reset();
			widget.repaint();
		}
	}

	public void clearTextCaches() {
		BookTextView.resetTextStyle();
	}

	/** The last TOC entry that starts at or before the current page. */
	public TOCTree getCurrentTOCElement() {
		final int paragraph = BookTextView.getStartCursor().getParagraphIndex();
		TOCTree current = null;
		for (TOCTree tree = Model.TOCTree; tree != null; ) {
			TOCTree next = null;
			for (TOCTree child : tree.subtrees()) {
				if (child.getReference().ParagraphIndex <= paragraph) {
					current = next = child;
				}
			}
			tree = next;
		}
		return current;
	}

	public List<ZLFileMark> getFileMarkList() {
		return Model.FileMarks;
	}

	public void storePosition() {
		final ZLTextPosition start = BookTextView.getStartCursor();
		prefs().edit().putString("position." + BookId, start.getParagraphIndex() + "," + start.getElementIndex()).commit();
	}

	/** Keeps the current page's start as a bookmark without a note. */
	public void addInvisibleBookmark() {
		final ZLTextPosition start = BookTextView.getStartCursor();
		BooksDatabase.Instance().saveBookmark(new Bookmark(BookId, UUID.randomUUID().toString(), "", "",
			start, System.currentTimeMillis(), -1));
	}

	/** Keeps a note on the selection (or the page start): its text, the selected snippet and the selection's id. */
	public void addInvisibleBookmark2(String snippet, String text, long selectionId) {
		ZLTextPosition start = BookTextView.getSelectionStartPosition();
		if (start == null) {
			start = BookTextView.getStartCursor();
		}
		BooksDatabase.Instance().saveBookmark(new Bookmark(BookId, UUID.randomUUID().toString(), snippet, text,
			start, System.currentTimeMillis(), selectionId));
	}

	public void registerListener(LinksReaderListener listener) {
		myListener = listener;
	}

	public LinksReaderListener getReaderListener() {
		return myListener;
	}

	/** Takes in the listener's notes that the database does not hold yet (by uid). */
	public void synNote() {
		if (myListener == null || myListener.getNoteList() == null) {
			return;
		}
		for (Note note : myListener.getNoteList()) {
			if (note.getUid() == null || BooksDatabase.Instance().hasBookmark(note.getUid())) {
				continue;
			}
			final ZLTextPosition start = new ZLTextPosition(number(note.getParagraphIndex()),
				number(note.getElementIndex()), number(note.getCharIndex()));
			final BookSelection selection = new BookSelection(BookId, BookId, start, number(note.getEndParagraphIndex()),
				number(note.getEndElementIndex()), note.getNoteString(), note.getLineColor());
			selection.setMyIndex(number(note.getEndIndex()));
			selection.save();
			BooksDatabase.Instance().saveBookmark(new Bookmark(BookId, note.getUid(), note.getNoteString(),
				note.getWriteString(), start, time(note.getCreateTimestamp()), selection.getMyId()));
		}
	}

	private static int number(String text) {
		return (int) time(text);
	}

	private static long time(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
