/*
 * Declares a callback that receives a Controller once a cell switch finishes.
 */
package com.syteria.reader.ui.surfing;

import com.syteria.core.app.Controller;

public interface HomeCtrlSwitchCellCallBack {
	public void onSwitchCellFinished(Controller ctrl);
}
