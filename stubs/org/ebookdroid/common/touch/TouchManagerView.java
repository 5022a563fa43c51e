// Stand-in for the PDF viewer library's touch-zone editor view (not served): an empty view.
package org.ebookdroid.common.touch;

import android.view.View;

import org.ebookdroid.ui.viewer.ViewerActivityController;

public class TouchManagerView extends View {
	public TouchManagerView(ViewerActivityController controller) {
		super(controller.getActivity());
	}
}
