/*
 * Interaction controller for EPUB reading whose only change from the base class is building an
 * EpubMenu as its reading menu.
 */
package com.syteria.reader.ui.reading;

import com.syteria.core.app.ManagedContextBase;

public class EpubInteractionController extends ReadingInteractionController {

	public EpubInteractionController(ManagedContextBase mcontext, ReadingFeature feature, ReadingView readingView) {
		super(mcontext, feature, readingView);
	}

	protected ReadingMenuBase newReadingMenu() {
		return new EpubMenu(getContext());
	}
}
