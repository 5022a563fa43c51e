/*
 * Receives the exit and thumbnail clicks forwarded from the host frame.
 */
package com.galvovex.dps.view.plugins.obj3d.view;

public interface IOnClickBtnListener {
	public void onClickExitBtn();
	public void onClickImage();
}
