/*
 * Screen recording record type; it only passes the optional id on to EducationRecord.
 */
package com.galvovex.dps.view.eduactionrecord.entry.impl;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

public class RecordScreenEntry extends EducationRecord {

	public RecordScreenEntry(String id) {
		super(id);
	}
	
	public RecordScreenEntry() {
		super();
	}

}
