// Stand-in for the PDF viewer library's window manager helper (not served): full-screen mode
// through the platform's system UI flags.
package org.briledex.ui.uimanager;

import android.app.Activity;
import android.view.View;

public interface IUIManager {
	IUIManager instance = new IUIManager() {
		@Override
		public void onResume(Activity activity) {
		}

		@Override
		public void onPause(Activity activity) {
		}

		@Override
		public void setFullScreenMode(Activity activity, View view, boolean fullScreen) {
			if (view != null)
				view.setSystemUiVisibility(fullScreen ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE : 0);
		}
	};

	void onResume(Activity activity);

	void onPause(Activity activity);

	void setFullScreenMode(Activity activity, View view, boolean fullScreen);
}
