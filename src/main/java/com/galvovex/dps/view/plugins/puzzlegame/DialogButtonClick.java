/*
 * Callback that a puzzle dialog button runs when it is clicked.
 */
package com.galvovex.dps.view.plugins.puzzlegame;

public interface DialogButtonClick {
	public void onButtonClick();
}
