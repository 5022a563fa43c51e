/*
 * Single-callback exit notification, attached through IDraftView's setOnExitListener.
 */
package com.galvovex.dps.view.newannotation.interfaces;

public interface OnExitListener {
	void onExit();
}
