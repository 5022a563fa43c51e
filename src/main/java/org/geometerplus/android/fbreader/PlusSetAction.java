/*
 * Action bound to an activity and reader whose run does nothing.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class PlusSetAction extends FBAndroidAction {
	PlusSetAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	protected void run(Object ... params) {
	}
}
