package com.syteria.core.ui;

import android.content.Context;
import android.view.Window;

/**
 * A managed dialog that stands above every other managed dialog of its activity.
 */
public class TopLevelDialog extends ManagedDialog {
	private final Window mOwnerWindow;

	public TopLevelDialog(Context context, int theme) {
		this(context, theme, null);
	}

	/** ownerWindow: the window the dialog covers (the activity's), or null. */
	public TopLevelDialog(Context context, int theme, Window ownerWindow) {
		super(context, theme);
		mOwnerWindow = ownerWindow;
	}

	public final Window getOwnerWindow() {
		return mOwnerWindow;
	}

	@Override
	protected int zIndex() {
		return Integer.MAX_VALUE;
	}
}
