/*
 * Host container for note widgets: it exposes the shared RecordLoader, adds or removes child views
 * and reports its size.
 */
package com.galvovex.dps.view.eduactionrecord.listener;

import android.view.View;

import com.galvovex.dps.view.eduactionrecord.loader.RecordLoader;

public interface IRecordParent {
	public RecordLoader getRecordLoader();

	public void addView(View view);

	public void removeView(View view);

	public int getWidth();

	public int getHeight();
}
