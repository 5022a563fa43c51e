/*
 * Static helper that shows the given text as a short toast; no instances are made.
 */
package com.syteria.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public final class DialogUtil {
	private DialogUtil() {
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
