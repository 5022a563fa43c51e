/*
 * Lifecycle contract that NewTextFrameView uses to drive its keyboard and handwriting input views.
 */
package com.galvovex.dps.view.plugins.textframe;

import android.view.View;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

public interface ITextFrame {
	public void init(EducationRecord record);
	public void open(EducationRecord record);
	public void save();
	public void onDestroy();
	public void releaseResource();
	public void setOnClickListener(
			View.OnClickListener onClickViewWithOutLogoListener);

}
