// Stand-in for the PDF viewer library's page view contract (not served).
package org.ebookdroid.ui.viewer;

import android.view.View;

public interface IView {
	View getView();

	void onDestroy();
}
