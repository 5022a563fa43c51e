/*
 * Saves the current text selection as a note and clears the selection. If params[0] is a Bookmark,
 * that note's stored selection and bookmark are moved to the current selection and the bookmark is
 * saved. On success, a Note with the same data is sent to the reader listener on a background
 * thread. Otherwise params[0] is cast to a String, a new selection record of type 4 is saved, and
 * an invisible bookmark with the snippet, that string and the record id is added.
 */
package org.geometerplus.android.fbreader;

import com.velrevio.LinksRerader;
import com.velrevio.Note;

import org.geometerplus.android.fbreader.libraryService.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BooksDatabase;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.library.BookSelection;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class SaveNoteAction extends FBAndroidAction {
	SaveNoteAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	protected void run(Object... params) {
		Object bean = params[0];
		final Bookmark bm;
		final BookSelection bs;
		FBView fbview = Reader.getTextView();
		String mySelcetedText  = fbview.getSelectedText();// 获取选择的文字
		ZLTextPosition endPosition = fbview.getSelectionEndPosition();
		int sentence = endPosition.getParagraphIndex(); // 句子

		int sentencesChar = endPosition.getElementIndex();
		ZLTextPosition position = fbview.getSelectionStartPosition();
		
		if (bean instanceof Bookmark) {

			bm = (Bookmark) (bean);
			bs =  SQLiteBooksDatabase.Instance().getBookSelectionById(bm.getMyId());
  
			// The end index adds to the start element index only the ASCII letters, digits and CJK
			// ideographs of the selection. Example: start element 3 and the selection "Hi, 你好!"
			// keep "Hi你好", so the index is 3+4=7.
			String mySelcetedText_new = mySelcetedText.replaceAll("(?i)[^a-zA-Z0-9\u4E00-\u9FA5]", "");
			bs.setMyIndex(position.getElementIndex()+mySelcetedText_new.length());
			bs.setMyEndParagraphIndex(sentence);
			bs.setMyEndElementIndex(sentencesChar);
			bs.update();
			bm.ParagraphIndex = position.getParagraphIndex();
			bm.ElementIndex = position.getElementIndex();
			bm.CharIndex = position.getCharIndex();

			if (BooksDatabase.Instance().saveBookmark2(bm)) {
				final Bookmark bm2=bm;
				final BookSelection bs1 = bs;
				// The listener call runs off the calling thread, and any exception there is only
				// printed, so a failed send leaves the local save in place.
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							Note note = new Note();
							note.setUid(bm2.Uid);
							note.setParagraphIndex(String.valueOf(bs1.ParagraphIndex));
							note.setElementIndex(String.valueOf(bs1.ElementIndex));
							note.setCharIndex(String.valueOf(bs1.CharIndex));
							note.setEndParagraphIndex(String.valueOf(bs1.getMyEndParagraphIndex()));
							note.setEndElementIndex(String.valueOf(bs1.getMyEndElementIndex()));
							note.setEndIndex(String.valueOf(bs1.getMyIndex()));
							note.setType("andriod");
							note.setNoteString(bm2.getOriginalText());
							note.setWriteString(bm2.getText());
							note.setCreateTimestamp(String.valueOf(bm2.CreationTimestamp));
							((FBReaderApp) FBReaderApp.Instance()).getReaderListener().saveNote(note);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			}
		} else {
			bs = new BookSelection(LinksRerader.bookID,LinksRerader.bookID, fbview.getSelectionStartPosition(), sentence, sentencesChar,
					mySelcetedText,"4");
				bs.save();
		    ZLTextPosition startPosition = fbview.getSelectionStartPosition();
            if (startPosition!= null) {
            	
				Reader.addInvisibleBookmark2(fbview.getSelectedSnippet(),(String)params[0],bs.getMyId() );
			}
		}
		 
	  

     

		fbview.clearSelection();
	}
}
