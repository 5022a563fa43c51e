/*
 * Moves the book text view to the start of the paragraph whose index arrives as the first
 * parameter, shows that view, then refreshes menu progress.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class TurnPositionAction extends FBAndroidAction

{
	FBReaderApp app;

	TurnPositionAction(FBReader baseApplication, FBReaderApp fbreader) {
		super(baseApplication, fbreader);
		app = fbreader;
	}

	@Override
	protected void run(Object... params)
	{
		int ParagraphIndex = (Integer) params[0];
		app.BookTextView.gotoPosition(ParagraphIndex, 0, 0);
		app.showBookTextView();
		BaseActivity.setupMenuProgress(true);
	}
}
