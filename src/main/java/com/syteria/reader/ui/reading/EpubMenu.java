/*
 * Reading menu for EPUB books that inflates the EPUB-specific menu layout as its content view and
 * otherwise keeps the base behavior.
 */
package com.syteria.reader.ui.reading;

import android.view.View;

import com.syteria.core.app.ManagedContextBase;
import com.syteria.readercore.R;

class EpubMenu extends ReadingMenu {

	public EpubMenu(ManagedContextBase mcontext) {
		super(mcontext);
	}

	protected View newContentView() {
		return inflate(R.layout.reading__reading_menu_view_epub, null);
	}

	protected void refreshUi() {
		super.refreshUi();
	}
}
