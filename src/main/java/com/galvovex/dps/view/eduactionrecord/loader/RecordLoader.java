/*
 * Holds the page identity and parent view shared by the note, annotation and bookmark loaders,
 * which read its package-private fields directly. Each IRecordLoader and IReaderLayout call is
 * passed to all three in a fixed order: notes, annotations, bookmarks. The sub-loaders are built
 * lazily on first use, each receiving this instance as its source of user, book, page and parent.
 */
package com.galvovex.dps.view.eduactionrecord.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.view.eduactionrecord.listener.IReaderLayout;
import com.galvovex.dps.view.eduactionrecord.listener.IRecordLoader;

public class RecordLoader implements IRecordLoader, IReaderLayout {
	ViewGroup mParent;
	SharedPreferences mSharePreference;
	String mUserid;
	String mBookid;
	NoteWidgetLoader mNoteWidgetLoader;
	AnnotationLoader mAnnotationLoader;
	Page mPage;
	/**
	 * Stays -1 until initialize gets a non-null Page, so loads before that query page -1.
	 */
	int mPageNum = -1;
	BookMarkLoader mBookMarkLoader;
	private Context mContext;

	public RecordLoader(Context context, ViewGroup parent, String userid,
			String bookid) {
		this.mContext = context;
		this.mUserid = userid;
		this.mBookid = bookid;
		this.mParent = parent;

		// Private preferences file named data; AnnotationLoader reads show_annotation from it.
		mSharePreference = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);

	}

	/**
	 * Each getter builds its loader once and then returns the same instance, so forwarded calls
	 * always reach one loader per kind.
	 */
	public NoteWidgetLoader getNoteWidgetLoader() {
		if (mNoteWidgetLoader == null) {
			mNoteWidgetLoader = new NoteWidgetLoader(mContext, this);
		}
		return mNoteWidgetLoader;
	}

	public AnnotationLoader getAnnotationLoader() {
		if (mAnnotationLoader == null) {
			mAnnotationLoader = new AnnotationLoader(mContext, this);
		}
		return mAnnotationLoader;
	}

	public BookMarkLoader getBookMarkLoader() {
		if (mBookMarkLoader == null) {
			mBookMarkLoader = new BookMarkLoader(mContext, this);
		}
		return mBookMarkLoader;
	}

	@Override
	public void loadRecord() {
		getNoteWidgetLoader().loadRecord();
		getAnnotationLoader().loadRecord();
		getBookMarkLoader().loadRecord();
	}

	@Override
	public void clearRecord() {
		getNoteWidgetLoader().clearRecord();
		getAnnotationLoader().clearRecord();
		getBookMarkLoader().clearRecord();
	}

	@Override
	public void refreshRecord() {
		getNoteWidgetLoader().refreshRecord();
		getAnnotationLoader().refreshRecord();
		getBookMarkLoader().refreshRecord();
	}

	@Override
	public void initialize(Page page) {
		// Page and page number are set before the sub-loaders initialize, because their first
		// loadRecord reads both.
		mPage = page;
		if (mPage != null) {
			mPageNum = mPage.getIndex();
		}

		getNoteWidgetLoader().initialize(page);
		getAnnotationLoader().initialize(page);
		getBookMarkLoader().initialize(page);

	}

	@Override
	public void onRender() {
		getNoteWidgetLoader().onRender();
		getAnnotationLoader().onRender();
		getBookMarkLoader().onRender();
	}

	@Override
	public void onCreate() {
		getNoteWidgetLoader().onCreate();
		getAnnotationLoader().onCreate();
		getBookMarkLoader().onCreate();
	}

	@Override
	public void destory() {
		getNoteWidgetLoader().destory();
		getAnnotationLoader().destory();
		getBookMarkLoader().destory();
	}

	@Override
	public void onPause() {
		getNoteWidgetLoader().onPause();
		getAnnotationLoader().onPause();
		getBookMarkLoader().onPause();
	}

	@Override
	public void onResume() {
		getNoteWidgetLoader().onResume();
		getAnnotationLoader().onResume();
		getBookMarkLoader().onResume();
	}

	@Override
	public void releaseResource() {
		getNoteWidgetLoader().releaseResource();
		getAnnotationLoader().releaseResource();
		getBookMarkLoader().releaseResource();
	}

}
