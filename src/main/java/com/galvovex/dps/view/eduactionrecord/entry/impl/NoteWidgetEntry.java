/*
 * Note widget record type that adds one text content field, with a getter and setter, to
 * EducationRecord.
 */
package com.galvovex.dps.view.eduactionrecord.entry.impl;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

public class NoteWidgetEntry extends EducationRecord {

	private String Content;

	public NoteWidgetEntry(String id) {
		super(id);
	}
	
	public NoteWidgetEntry() {
		super();
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

}
