/*
 * Sets the base text style's line space option to the value given at construction, then clears
 * text caches and resets and repaints the view so the new spacing takes effect.
 */
package org.geometerplus.android.fbreader;

import android.util.Log;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

class ChangeLineSpaceAction extends FBAction {
	private final int myDelta;
	ChangeLineSpaceAction(FBReaderApp fbreader, int delta) {
		super(fbreader);
		myDelta = delta;
	}

	protected void run(Object ... params) {
		final ZLIntegerRangeOption option =
			ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption;
		Log.d("lineSpace", "default line Space=" + option.getValue());
		// The stored value replaces the option outright and is not added to the current spacing.
		option.setValue(myDelta);
		Reader.clearTextCaches();
		Reader.getViewWidget().reset();
		Reader.getViewWidget().repaint();
	}
}
