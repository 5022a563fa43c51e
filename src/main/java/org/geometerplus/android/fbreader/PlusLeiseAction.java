/*
 * Action that calls showleise with a null argument on the activity captured at construction.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class PlusLeiseAction extends FBAndroidAction{
	 FBReader activity;
	PlusLeiseAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
		activity=baseActivity;
	}

	protected void run(Object ... params) {
		activity.showleise(null);
	}
}
