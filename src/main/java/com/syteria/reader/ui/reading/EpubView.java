package com.syteria.reader.ui.reading;

import android.content.Context;

import com.syteria.reader.ui.general.PagesView;

/**
 * The reading view of EPUB books: shows the document through its own pages view, which the base
 * class puts into the page frame on loadPages().
 */
public class EpubView extends ReadingView {

	private final DocPagesView mPagesView;

	public EpubView(Context context, OnReadingSizeChangedListener listener) {
		super(context, listener);
		mPagesView = new DocPagesView(context);
	}

	@Override
	public PagesView getShowingPagesView() {
		return mPagesView;
	}
}
