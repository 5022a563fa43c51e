/*
 * Shows a footnote popup, with at most one open at a time. showNote(PageDrawable, Point) hit-tests
 * the page's footnotes, while showNote(Footnote, Rect) shows a given note directly. Both go
 * through showNoteTextWindow, which locks the reading feature's visibility and passes a callback
 * that unlocks it.
 */
package com.syteria.reader.ui.reading;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

import com.syteria.reader.domain.document.Footnote;
import com.syteria.reader.domain.document.PageDrawable;

public class BookNote {

	private final Activity mActivity;
	private final ReadingFeature mReadingFeature;
	private NoteTextWindow mNoteTextWindow;
	public BookNote(Activity activity, ReadingFeature readingFeature) {
		mActivity = activity;
		mReadingFeature = readingFeature;
	}
	
	public boolean showNote(PageDrawable drawable, Point point) {
		// While a popup is open, the tap is reported as handled and no second popup opens.
		if (mNoteTextWindow != null && mNoteTextWindow.isShowing()){
			return true;
		}
		
		
		int NUM = drawable.getFootnoteCount();
		for (int i = 0; i < NUM; i++) {
			Footnote note = drawable.getFootnote(i);
			Rect bounds = new Rect(drawable.getFootnoteBounds(i));
			
			final int OFFSET = 20;
			// A negative inset grows the hit area by 20px per side, so bounds (100,100,140,120)
			// become (80,80,160,140). The first footnote whose grown rect holds the point wins,
			// and the grown rect is what the popup receives.
			bounds.inset(-OFFSET, -OFFSET);
			if (bounds.contains(point.x, point.y)) {
				showNoteTextWindow(note, bounds);
				return true;
			}
		}
		return false;
	}
	

	private void showNoteTextWindow(Footnote note, Rect bounds) {
		mReadingFeature.lockVisible();
		mNoteTextWindow = new NoteTextWindow(mActivity, mReadingFeature,
			new Runnable() {
				@Override
				public void run() {
					mReadingFeature.unlockVisible();
				}
			});
		mNoteTextWindow.show(bounds, note);
	}
	
	public void showNote(Footnote note, Rect bounds) {
		if (mNoteTextWindow != null && mNoteTextWindow.isShowing()){
			return;
		}
		showNoteTextWindow(note, bounds);
	}
	
}
