/*
 * Stores the current selection, with its end paragraph, end element, text and the string in
 * params[0], as a BookSelection for the current book. It then clears the selection and hides the
 * selection panel. params[0] must be a String or the cast fails.
 */
package org.geometerplus.android.fbreader;

import com.velrevio.LinksRerader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.library.BookSelection;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class SelectionDrawColorLineAction extends FBAndroidAction {
	FBReaderApp app;

	SelectionDrawColorLineAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
		app = fbreader;
	}
 

	protected void run(Object... params) {
		FBView fbview = Reader.getTextView();
		String mySelcetedText  = fbview.getSelectedText();// 获取选择的文字
		ZLTextPosition position2 = fbview.getSelectionEndPosition();
		int sentence = position2.getParagraphIndex(); // 句子
		int sentencesChar = position2.getElementIndex();
		long id =fbview.getMySelectionId();
		
		// An id other than -1 overwrites the record with that id using the new range, text and
		// string; -1 saves a new record instead.
		if (id!=-1) {
			BookSelection bookSelection = new BookSelection(LinksRerader.bookID,LinksRerader.bookID, fbview.getSelectionStartPosition(), sentence, sentencesChar,
					mySelcetedText,(String)params[0]);
			bookSelection.setMyId(id);
			bookSelection.update();
		}else {
			BookSelection bookSelection = new BookSelection(LinksRerader.bookID,LinksRerader.bookID, fbview.getSelectionStartPosition(), sentence, sentencesChar,
					mySelcetedText,(String)params[0]);
			bookSelection.save();
		}
		fbview.clearSelection();	
		BaseActivity.hideSelectionPanel();
	}
}
