/* Stand-in for the outside reader library (FBReader-style, not served): a panel shown over the reader's text. */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public abstract class PopupPanel {
	protected SimplePopupWindow myWindow;
	protected FBReader myActivity;
	protected RelativeLayout myRoot;

	/**
	 * The reader argument is ignored here, unlike FBReader, where the panel registers itself with
	 * the application by id.
	 */
	protected PopupPanel(FBReaderApp fbreader) {
	}

	public abstract String getId();

	public abstract void createControlPanel(FBReader activity, RelativeLayout root);

	protected abstract void update();

	public final void setPanelInfo(FBReader activity, RelativeLayout root) {
		myActivity = activity;
		myRoot = root;
	}

	protected void show_() {
		if (myActivity != null) {
			createControlPanel(myActivity, myRoot);
		}
		if (myWindow != null) {
			myWindow.setVisibility(View.VISIBLE);
			update();
		}
	}

	protected void hide_() {
		if (myWindow != null) {
			myWindow.setVisibility(View.GONE);
		}
	}
}
