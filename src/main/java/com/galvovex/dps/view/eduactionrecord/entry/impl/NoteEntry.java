/*
 * Note record type that adds nothing to EducationRecord beyond its two constructors.
 */
package com.galvovex.dps.view.eduactionrecord.entry.impl;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

public class NoteEntry extends EducationRecord {
	
	public NoteEntry(String id) {
		super(id);
	}

	public NoteEntry() {
		super();
	}
}
