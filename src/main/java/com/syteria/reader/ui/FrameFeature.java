/*
 * Contract for a frame that shows controllers as pushed pages, floating pages or popups. Each kind
 * has a plain form and a smooth form that takes an action to run when entry ends, and each call
 * returns a boolean.
 */
package com.syteria.reader.ui;

import com.syteria.core.app.Controller;
import com.syteria.core.app.Feature;
import com.syteria.core.app.Navigating;

public interface FrameFeature extends Feature, Navigating {
	boolean pushPage(Controller controller);
	boolean pushPageSmoothly(Controller controller, Runnable enterEndAction);
	
	boolean pushFloatingPage(Controller controller);
	boolean pushFloatingPageSmoothly(Controller controller, Runnable enterEndAction);
	
	boolean showPopup(Controller controller);
	boolean showPopupSmoothly(Controller controller, Runnable enterEndAction);
	
}
