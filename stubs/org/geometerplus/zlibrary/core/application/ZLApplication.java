/*
 * Stand-in for the outside reader library (FBReader-style, not served): the application object
 * that keeps the reader's actions by id and runs them, and the widget that shows the text.
 */
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.view.ZLViewWidget;

public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private final HashMap<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
	private ZLViewWidget myViewWidget;

	protected ZLApplication() {
		ourInstance = this;
	}

	public final void setViewWidget(ZLViewWidget widget) {
		myViewWidget = widget;
	}

	public final ZLViewWidget getViewWidget() {
		return myViewWidget;
	}

	public final void addAction(String actionId, ZLAction action) {
		myIdToActionMap.put(actionId, action);
	}

	/** Runs the action of that id when it is enabled; false when there is none or it is not. */
	public final boolean runAction(String actionId, Object... params) {
		final ZLAction action = myIdToActionMap.get(actionId);
		if (action == null || !action.isEnabled()) {
			return false;
		}
		action.run(params);
		return true;
	}

	public static abstract class ZLAction {
		public boolean isEnabled() {
			return true;
		}

		protected abstract void run(Object... params);
	}
}
