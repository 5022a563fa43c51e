// Stand-in for the PDF viewer library's layout helper (not served).
package org.briledex.utils;

import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {
	/** Makes the view fill its parent. */
	public static void fillInParent(View parent, View view) {
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
