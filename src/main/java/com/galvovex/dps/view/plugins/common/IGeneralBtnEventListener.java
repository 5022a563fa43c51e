/*
 * Callback for a general button press, given only its direction.
 */
package com.galvovex.dps.view.plugins.common;

public interface IGeneralBtnEventListener {

	public void generalButtonClick(boolean isForward);
	
}
