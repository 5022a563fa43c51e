/*
 * Callback with one method that signals a finished screenshot.
 */
package com.galvovex.dps.view.screenshot;

public interface IScreenShotListener {
	public void shotFinish();
}
