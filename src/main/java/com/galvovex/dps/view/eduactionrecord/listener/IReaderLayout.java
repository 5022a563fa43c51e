/*
 * Lifecycle callbacks for a page overlay: set up with a page, then render, create, pause, resume,
 * destroy and release resources.
 */
package com.galvovex.dps.view.eduactionrecord.listener;

import com.galvovex.cebx.internal.domain.journal.model.Page;

public interface IReaderLayout {
	public void initialize(Page page);

	public void onRender();

	public void onCreate();
	
	public void destory();

	public void onPause();

	public void onResume();
	
	public void releaseResource();
}
