/*
 * Starts an animated page turn, next or previous as fixed at construction, in the reader's view
 * widget. The action is enabled only when finger scrolling is set to tap or tap-and-flick.
 * Direction is right-to-left when horizontal turning is on and upward otherwise, and speed comes
 * from the page-turning options.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.options.PageTurningOptions;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class SeekBarPageAction extends FBAction {
    private final boolean myForward;
    
    FBReader mActivity;
	
    public SeekBarPageAction(FBReader baseActivity, FBReaderApp fbreader, boolean forward) {
        super(fbreader);
        myForward = forward;
        mActivity = baseActivity;
    }

    @Override
    public boolean isEnabled() {
        final PageTurningOptions.FingerScrollingType type = Reader.PageTurningOptions.FingerScrolling.getValue();
        return
            type == PageTurningOptions.FingerScrollingType.byTap ||
            type == PageTurningOptions.FingerScrollingType.byTapAndFlick;
    }

    @Override
    protected void run(Object ... params) {
        final PageTurningOptions preferences = Reader.PageTurningOptions;
        // Exactly two Integer parameters become the x and y start point of the animation, for
        // example (120, 400) from a tap. Any other shape, including no parameters, a third
        // argument or a non-Integer value, takes the coordinate-free branch, so the casts below
        // cannot fail.
        if (params.length == 2 &&
        	params[0] instanceof Integer &&
        	params[1] instanceof Integer) {
            final int x = (Integer)params[0];
            final int y = (Integer)params[1];
            Reader.getViewWidget().startAnimatedScrolling(
                    myForward ? ZLViewEnums.PageIndex.next : ZLViewEnums.PageIndex.previous,
                    x,
                    y,
                    preferences.Horizontal.getValue() ? ZLViewEnums.Direction.rightToLeft : ZLViewEnums.Direction.up,
                    preferences.AnimationSpeed.getValue()
                    	);
        } else {
            Reader.getViewWidget().startAnimatedScrolling(
                    myForward ? ZLViewEnums.PageIndex.next : ZLViewEnums.PageIndex.previous,
                    preferences.Horizontal.getValue() ? ZLViewEnums.Direction.rightToLeft : ZLViewEnums.Direction.up,
                    preferences.AnimationSpeed.getValue()
                    );
        }
        
    }
}
