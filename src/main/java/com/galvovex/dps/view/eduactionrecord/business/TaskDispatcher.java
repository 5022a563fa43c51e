/*
 * Maps a numeric record type to a storage handler and to a new record object of the matching
 * class. Every call builds new objects, and nothing is cached. The two switches do not cover the
 * same types: 6 has a record class but no handler, so save and delete return false for it. Types 8
 * and 9 share ProgressBusiness.
 */
package com.galvovex.dps.view.eduactionrecord.business;

import com.galvovex.dps.view.eduactionrecord.business.impl.AnnotationBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.HandWriteRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.NoteBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.NoteWidgetBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.ProgressBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.RecordAudioBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.RecordScreenBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.ScreenCaptureBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.VideoOrAudioBusiness;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.AnnotationEntry;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteEntry;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteWidgetEntry;
import com.galvovex.dps.view.eduactionrecord.entry.impl.RecordAudioEntry;
import com.galvovex.dps.view.eduactionrecord.entry.impl.RecordScreenEntry;
import com.galvovex.dps.view.eduactionrecord.entry.impl.ScreenCaptureEntry;

import java.util.UUID;

/**
 * 说明：任务分发器
 */
public class TaskDispatcher {
	/**
	 * 说明：获取不同类型记录的任务分配操作
	 * @param eRecord
	 * @return
	 */
	public static IEduactionRecordBusiness getTaskHandler (EducationRecord eRecord) {
		// Stays null for any type without a case, and the caller receives that null.
		IEduactionRecordBusiness mRecordTask = null;
		// Only this number picks the handler; the record's own class plays no part.
		int mType = eRecord.getRecordType();
		switch(mType) {
		case 1:
			mRecordTask = new VideoOrAudioBusiness();
			break;
		case 2:
			mRecordTask = new ScreenCaptureBusiness();
			break;
		case 3:
			mRecordTask = new AnnotationBusiness();
			break;
		case 4:
			mRecordTask = new RecordScreenBusiness();
			break;
		case 7:
			mRecordTask = new NoteBusiness();
			break;
		case 8:
			mRecordTask = new ProgressBusiness();
			break;
		case 9:
			// Type 9 uses the same handler as 8.
			mRecordTask = new ProgressBusiness();
			break;
		case 21:
			mRecordTask = new RecordAudioBusiness();
			break;
		case 22:
			mRecordTask = new HandWriteRecordBusiness();
			break;
		case 99:
			mRecordTask = new NoteWidgetBusiness();
			break;
		default:
			break;
		}
		return mRecordTask;
	}
	
	/**
	 * 说明：获取EducationRecord的实例
	 * @param recordType
	 * @return
	 */
	public static EducationRecord getEducationRecordInstance(int recordType) {
		// The id is generated before the switch, so each call gives the new record a new random
		// UUID.
		String id = UUID.randomUUID().toString();
		EducationRecord mRecord = null;
		switch(recordType) {
		case 1:
			// Types 1, 6, 8, 9 and 22 get the plain EducationRecord class; the others get their
			// own subclass.
			mRecord = new EducationRecord(id);
			break;
		case 21:
			mRecord = new RecordAudioEntry(id);
			break;
		case 2:
			mRecord = new ScreenCaptureEntry(id);
			break;
		case 3:
			mRecord = new AnnotationEntry(id);
			break;
		case 4:
			mRecord = new RecordScreenEntry(id);
			break;
		case 6:
			mRecord = new EducationRecord(id);
			break;
		case 7:
			mRecord = new NoteEntry(id);
			break;
		case 99:
			mRecord = new NoteWidgetEntry(id);
			break;
		case 22:
			mRecord = new EducationRecord(id);
			break;
		case 8:
			mRecord = new EducationRecord(id);
			break;
		case 9:
			mRecord = new EducationRecord(id);
			break;
		default:
			break;
		}
		// The recordType must have a case above. Otherwise mRecord is still null here, and this
		// call throws a NullPointerException.
		mRecord.setRecordType(recordType);
		return mRecord;
	}
}
