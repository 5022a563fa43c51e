/* Stand-in for the outside reader library (FBReader-style, not served): the frame of a popup panel. */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SimplePopupWindow extends LinearLayout {
	public SimplePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
