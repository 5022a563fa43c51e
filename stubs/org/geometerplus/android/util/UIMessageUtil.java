/* Stand-in for the outside reader library (FBReader-style, not served): shows an error message by its key. */
package org.geometerplus.android.util;

import android.app.Activity;
import android.widget.Toast;

import org.geometerplus.zlibrary.core.resources.ZLResource;

public final class UIMessageUtil {
	public static void showErrorMessage(Activity activity, String resourceKey) {
		Toast.makeText(activity, ZLResource.resource(resourceKey).getValue(), Toast.LENGTH_SHORT).show();
	}
}
