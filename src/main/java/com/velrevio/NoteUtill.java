/*
 * Moves the reader to a position given as a file-mark index plus an offset, working through the
 * global FBReaderApp.
 */
package com.velrevio;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.model.ZLFileMark;

public class NoteUtill {
	
	/**
	 * Takes the starting paragraph of the chosen file mark and adds an invisible bookmark before
	 * the jump. It then shows the book view and stores the new position.
	 */
	public static void gotoIosPosition(int fileIndex,int offset) {		
		 FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance(); 
		 ZLFileMark fzm = fbreader.getFileMarkList().get(fileIndex); 
		 int startParaIndex = fzm.ParagraphIndex;
		 fbreader.getTextView();
		 fbreader.addInvisibleBookmark();
		 fbreader.BookTextView.gotoTargetPosition(startParaIndex,offset);
          
		fbreader.showBookTextView();
		fbreader.storePosition();

	 }
}
