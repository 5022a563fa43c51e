/*
 * Audio recording record type; it only passes the optional id on to EducationRecord.
 */
package com.galvovex.dps.view.eduactionrecord.entry.impl;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

public class RecordAudioEntry extends EducationRecord {

	public RecordAudioEntry(String id) {
		super(id);
	}
	
	public RecordAudioEntry() {
		super();
	}
	
}
