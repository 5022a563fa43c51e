/*
 * Callbacks a note editor sends back to its host: position and record after a save, deletion,
 * closing, and creation.
 */
package com.galvovex.dps.view.notewidget;

import android.view.View;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

public interface INoteWidgetChanged {
  public void onUpdate(int x, int y, EducationRecord note);

  public void onDelete();

  public void onClose(View view);

  public void onAdd(EducationRecord note);
}
