/*
 * Load, clear and refresh operations for the records shown on one page.
 */
package com.galvovex.dps.view.eduactionrecord.listener;

public interface IRecordLoader {
	public void loadRecord();

	public void clearRecord();

	public void refreshRecord();
}
