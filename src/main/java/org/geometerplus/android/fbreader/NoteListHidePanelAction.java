/*
 * Action that hides the note list panel of the activity it was built with.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class NoteListHidePanelAction extends FBAndroidAction {
	NoteListHidePanelAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	protected void run(Object ... params) {
		BaseActivity.hideNoteListPanel();
	}
}
