/*
 * Shared behaviour for the reading menu popups: it sets the subclass's content view to fill its
 * parent, wires the navigation and bookmark buttons, and treats a tap on the content view itself
 * as dismissal. show() runs onActive, which refreshes the bookmark state first; hide() detaches
 * only while the menu is showing. A Runnable passed to requestDetach runs once when detach
 * completes. Subclasses supply the view, the sub-menu display and the sub-menu state.
 */
package com.syteria.reader.ui.reading;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.reader.ReaderFeature;
import com.syteria.reader.UmengManager;
import com.syteria.reader.ui.general.PopupsController;
import com.syteria.readercore.R;

abstract class ReadingMenuBase extends PopupsController {
	/**
	 * Looked up during field initialization, before the constructor body runs, so the click
	 * listeners and refreshUi can use it.
	 */
	protected final ReadingFeature mReadingFeature = getContext().queryFeature(ReadingFeature.class);

	private Runnable mOnDetach = null;
	private final View mBookmarkView;

	public ReadingMenuBase(ManagedContextBase mumContext) {
		super(mumContext);

		// newContentView is abstract, so a subclass override runs here, before that subclass's own
		// fields are initialized.
		setContentView(newContentView());
		getContentView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mBookmarkView = findViewById(R.id.reading__reading_menu_view__bookmark);
		// Clicks on the content view itself, not on child buttons with their own listeners, detach
		// the menu directly.
		getContentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDetachFromStub();
			}
		});


		findViewById(R.id.reading__reading_menu_bottom_view__navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengManager.get().onEvent("V2_READING_TOP_TOOLBUTTON", "Navigation");
				hide();
				mReadingFeature.showNavigation();
			}
		});

		mBookmarkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengManager.get().onEvent("V2_READING_TOP_TOOLBUTTON", "Bookmark");
				hide();
				mReadingFeature.toggleBookmark();
			}
		});
	}

	public void show() {
		onActive(false);
	}

	public void hide() {
		if (isShowing()) {
			onDetachFromStub();
		}
	}

	public boolean isShowing() {
		return (getContentView().getVisibility() == View.VISIBLE);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected boolean onPreviewBack() {
		// Returns false, so the back press is not consumed here, while a sub-menu or the search
		// bar is open.
		if (isSubMenuShowing())
			return false;

		if (mReadingFeature.isSearchBarShowing())
			return false;

		// Back leaves for the bookshelf only on KitKat or newer, without a hardware menu key and
		// with the system bar hidden; every other case returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			boolean hasKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
			if (!hasKey) {
				if (!mReadingFeature.isSystemBarVisible()) {
					// Hide the menu, then return to the bookshelf
					requestDetach(new Runnable() {
						@Override
						public void run() {
							getContext().queryFeature(ReaderFeature.class).goHome(null);
						}
					});
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onActive(boolean firstActive) {
		refreshUi();
		super.onActive(firstActive);
	}

	@Override
	protected void onAttachToStub() {
		super.onAttachToStub();
		mReadingFeature.closeFontMessage();
	}

	@Override
	protected void onDetachFromStub() {
		super.onDetachFromStub();
		// The callback runs once and is then cleared, so a later detach that did not come through
		// requestDetach(Runnable) runs nothing.
		if (mOnDetach != null) {
			mOnDetach.run();
			mOnDetach = null;
		}
	}

	@Override
	protected boolean onBack() {
		requestDetach();
		return true;
	}

	protected abstract View newContentView();

	protected abstract boolean isSubMenuShowing();

	protected abstract void showSubMenu(Controller subMenu, View anchor);

	protected void requestDetach(Runnable onDetach) {
		mOnDetach = onDetach;
		requestDetach();
	}

	protected void refreshUi() {
		mBookmarkView.setSelected(mReadingFeature.getBookmarksInCurrentPage().size() > 0);
	}
}
