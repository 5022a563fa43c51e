/*
 * Callbacks for page selection, ongoing slides and the direction of a finished slide.
 */
package com.galvovex.dps.view.plugins.common;

public interface IPageViewEventListener {

	public void onPageSelected();

	public void onPageSlideFinish(boolean isForward);
	
	public void onPageSlideListener();
	
}
