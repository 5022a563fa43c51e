/*
 * Keeps the current page's note widgets in step with stored notes. onLoadNotes removes every
 * tracked widget from the parent, queries notes for user, book and page, and adds one
 * NoteWidgetElementView per note. Widgets are built only when the parent also implements
 * IRecordParent. A request to show a note that arrives before initialize is stored, and that
 * note's widget is shown during initialize's load. open() without arguments adds an editor whose
 * onAdd callback adds and tracks the new note's widget.
 */
package com.galvovex.dps.view.eduactionrecord.loader;

import android.content.Context;
import android.view.View;

import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.listener.IReaderLayout;
import com.galvovex.dps.view.eduactionrecord.listener.IRecordLoader;
import com.galvovex.dps.view.eduactionrecord.listener.IRecordParent;
import com.galvovex.dps.view.notewidget.INoteWidgetChanged;
import com.galvovex.dps.view.notewidget.NoteWidgetElementView;
import com.galvovex.dps.view.notewidget.NoteWidgetView;

import java.util.ArrayList;
import java.util.List;

public class NoteWidgetLoader implements IRecordLoader,IReaderLayout {

	/**
	 * Widgets this loader added to the parent; onLoadNotes rebuilds it, open adds to it and remove
	 * drops from it.
	 */
	private List<NoteWidgetElementView> listNoteWidget = new ArrayList<NoteWidgetElementView>();
	private Context mContext;
	private RecordLoader mRecordLoader;
	/**
	 * Pending request to show mCurrentRecord's widget, honoured and cleared by the next load that
	 * finds a note with the same id.
	 */
	private boolean isAutoInitNoteWidget = false;
	private EducationRecord mCurrentRecord;
	private boolean isInit = false;

	public NoteWidgetLoader(Context context, RecordLoader recordLoader) {
		this.mRecordLoader = recordLoader;
		this.mContext = context;
	}

	/**
	 * Returns the live list itself, so callers' changes affect this loader.
	 */
	public List<NoteWidgetElementView> getListNoteWidget() {
		return listNoteWidget;
	}

	@Override
	public void loadRecord() {
		onLoadNotes();
	}

	@Override
	public void clearRecord() {

	}

	@Override
	public void refreshRecord() {
		onLoadNotes();
	}

	/**
	 * After initialize, shows the tracked widget whose note id matches, else builds, adds, shows
	 * and tracks a new widget using the note's own page number. Before initialize it only stores
	 * the note for onLoadNotes.
	 */
	public void open(EducationRecord eRecord) {
		if (isInit) {
			boolean isHaveRecord = false;
			for (NoteWidgetElementView eView : listNoteWidget) {
				if (eView.getmNote().getId().equals(eRecord.getId())) {
					isHaveRecord = true;
					eView.showNoteWidgetView();
					break;
				}
			}
			if (!isHaveRecord) {
				if (mRecordLoader.mParent instanceof IRecordParent) {
					NoteWidgetElementView noteElementView = new NoteWidgetElementView(
							mContext, eRecord, eRecord.getPageNum(),
							((IRecordParent) mRecordLoader.mParent));
					mRecordLoader.mParent.addView(noteElementView);
					noteElementView.showNoteWidgetView();
					listNoteWidget.add(noteElementView);
				}
			}
		} else {
			isAutoInitNoteWidget = true;
			mCurrentRecord = eRecord;
		}
	}

	private void onLoadNotes() {
		List<EducationRecord> listEducationRecords = new ArrayList<EducationRecord>();
		listEducationRecords = getCurrentPageNotes();
		// Old widgets come off the parent before the list is cleared, so a reload does not leave
		// duplicates behind.
		if (listNoteWidget != null && listNoteWidget.size() > 0) {
			for (NoteWidgetElementView noteView : listNoteWidget) {
				mRecordLoader.mParent.removeView(noteView);
			}
		}
		listNoteWidget.clear();
		if (listEducationRecords != null && listEducationRecords.size() > 0
				&& (mRecordLoader.mParent instanceof IRecordParent)) {
			for (EducationRecord note : listEducationRecords) {
				NoteWidgetElementView noteElementView = new NoteWidgetElementView(
						mContext, note,
						mRecordLoader.mPageNum,
						((IRecordParent) mRecordLoader.mParent));

				// Only the widget matching the pending note is shown; the flag is cleared then
				// while mCurrentRecord is kept.
				if (isAutoInitNoteWidget && mCurrentRecord != null
						&& mCurrentRecord.getId().equals(note.getId())) {
					noteElementView.showNoteWidgetView();
					isAutoInitNoteWidget = false;
				}

				mRecordLoader.mParent.addView(noteElementView);
				listNoteWidget.add(noteElementView);
			}
		}
	}

	/**
	 * Adds a NoteWidgetView editor for a new note on the current page, only after initialize and
	 * when the parent implements IRecordParent. Closing removes the editor; a note added through
	 * it gets its own element widget, tracked in listNoteWidget.
	 */
	public void open() {
		if (mRecordLoader.mParent instanceof IRecordParent && isInit) {
			NoteWidgetView view = new NoteWidgetView(mContext, "-1",
					mRecordLoader.mPageNum, (IRecordParent) mRecordLoader.mParent);
			mRecordLoader.mParent.addView(view);
			view.setOnNoteChanged(new INoteWidgetChanged() {
				@Override
				public void onUpdate(int x, int y, EducationRecord note) {
				}

				@Override
				public void onDelete() {
				}

				@Override
				public void onClose(View view) {
					mRecordLoader.mParent.removeView(view);
				}

				@Override
				public void onAdd(EducationRecord note) {
					NoteWidgetElementView element = new NoteWidgetElementView(
							mContext, note,
							mRecordLoader.mPageNum,
							(IRecordParent) mRecordLoader.mParent);
					mRecordLoader.mParent.addView(element);
					listNoteWidget.add(element);
				}
			});
		}
	}

	/**
	 * The query record from getRecordInstance(99) carries user, book and page; the manager's
	 * result is returned as is and may be null.
	 */
	private List<EducationRecord> getCurrentPageNotes() {
		EducationRecord eRecord = EducationRecordManager
				.getRecordInstance(99);
		eRecord.setBookId(mRecordLoader.mBookid);
		eRecord.setUserId(mRecordLoader.mUserid);
		eRecord.setPageNum(mRecordLoader.mPageNum);
		return EducationRecordManager.getEducationRecordInPage(mContext, eRecord);
	}

	/**
	 * Only stops tracking the widget; it does not remove the widget from the parent.
	 */
	public void remove(NoteWidgetElementView noteWidgetElementView) {
		listNoteWidget.remove(noteWidgetElementView);
	}

	/**
	 * loadRecord runs before isInit is set, so a note stored by an early open is shown in this
	 * first load.
	 */
	@Override
	public void initialize(Page page) {
		loadRecord();
		isInit = true;
	}

	@Override
	public void onRender() {

	}

	@Override
	public void onCreate() {

	}

	@Override
	public void destory() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void releaseResource() {

	}
}
