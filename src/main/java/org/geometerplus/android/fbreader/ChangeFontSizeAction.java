/*
 * Changes the base text style's font size by a fixed step, or resets it, and then lays out and
 * redraws the book text again. The step is fixed when the action is built. run reads the shared
 * font size option and keeps the result between 46 and 54. At either limit it shows a toast and
 * leaves the size unchanged.
 */
package org.geometerplus.android.fbreader;

import android.util.Log;
import android.widget.Toast;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

class ChangeFontSizeAction extends FBAction {
	/**
	 * Amount added to the font size on each run; zero resets the size to 50.
	 */
	private final int myDelta;
	private final int maxSize = 54;
	private final int minSize = 46;
	private FBReader mActivity;
	ChangeFontSizeAction(FBReaderApp fbreader, int delta,FBReader activity) {
		super(fbreader);
		myDelta = delta;
		mActivity = activity;
	}

	protected void run(Object ... params) {
		final ZLIntegerRangeOption option =
			ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
		Log.d("fontSize", "default font size=" + option.getValue());
		
		if (myDelta == 0) {
			option.setValue(50);
		} else {
			// Example: at 52, a step of +4 gives 56, which is above 54, so only the toast appears;
			// a step of +2 gives 54, which is applied.
			int curValue = option.getValue()+myDelta;;
			if (curValue>maxSize) {
				Toast.makeText(mActivity, "字体已经最大", Toast.LENGTH_LONG).show();
				return;
			}else if (curValue<minSize) {
				Toast.makeText(mActivity, "字体已经最小", Toast.LENGTH_LONG).show();
				return;
			}
			option.setValue(option.getValue()+myDelta);
		}
		
		
		final FBReaderApp fbreader = (FBReaderApp)FBReaderApp.Instance();
		// The style reset, cache clear and repaint must follow the option change so that pages are
		// laid out again at the new size.
		fbreader.getTextView().resetTextStyle();
		Reader.clearTextCaches();
		Reader.getViewWidget().repaint();
	}
}
