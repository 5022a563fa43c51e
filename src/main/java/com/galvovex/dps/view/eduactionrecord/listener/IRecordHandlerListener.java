/*
 * Callbacks a caller implements to hear when a record is created, saved or cancelled.
 */
package com.galvovex.dps.view.eduactionrecord.listener;

public interface IRecordHandlerListener {

	public void recordCreated();
	public void recordSaved();
	public void recordCancle();
}
