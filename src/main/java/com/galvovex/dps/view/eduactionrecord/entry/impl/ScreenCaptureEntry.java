/*
 * Screen capture record type that adds a single Bitmap field, with a getter and setter, to
 * EducationRecord.
 */
package com.galvovex.dps.view.eduactionrecord.entry.impl;

import android.graphics.Bitmap;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

public class ScreenCaptureEntry extends EducationRecord {
	private Bitmap bitmap;
	public ScreenCaptureEntry(String id) {
		super(id);
	}

	public ScreenCaptureEntry() {
		super();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	
}
