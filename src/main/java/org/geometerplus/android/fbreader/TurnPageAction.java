/*
 * Jumps the text view to the page given as the first parameter, then refreshes the menu progress;
 * disabled while the activity's menu is shown.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class TurnPageAction extends FBAndroidAction {
	
	FBReader mActivity;

	TurnPageAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
        mActivity = baseActivity;
	}

    @Override
    public boolean isEnabled() {
    	
        return !mActivity.isMenuShow();
    }

    @Override
    protected void run(Object ... params) {
		// params[0] must be a non-null Integer, or the cast and unboxing throw.
		Reader.getTextView().gotoPage((Integer)params[0]);
		BaseActivity.setupMenuProgress(true);
    } 

}
