/*
 * Declares a feature that gives page headers a height and a background drawable.
 */
package com.syteria.reader.ui.theme;

import android.graphics.drawable.Drawable;

import com.syteria.core.app.Feature;

public interface PageHeaderStyle extends Feature {
	int getHeaderHeight();
	Drawable getHeaderBackground();
}
