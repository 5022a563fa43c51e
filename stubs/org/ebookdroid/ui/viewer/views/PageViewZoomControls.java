// Stand-in for the PDF viewer library's zoom controls (not served): the stand-in viewer has a
// fixed zoom, so it is an empty bar.
package org.ebookdroid.ui.viewer.views;

import android.content.Context;
import android.widget.LinearLayout;

import org.ebookdroid.core.models.ZoomModel;

public class PageViewZoomControls extends LinearLayout {
	public PageViewZoomControls(Context context, ZoomModel zoomModel) {
		super(context);
	}
}
