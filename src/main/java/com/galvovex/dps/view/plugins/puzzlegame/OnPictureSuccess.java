/*
 * Callback taking a level number and a success flag for a completed picture.
 */
package com.galvovex.dps.view.plugins.puzzlegame;

public interface OnPictureSuccess {
	public void onPictureSuccess(int curLevel, boolean isBarrierSuccess);
}
