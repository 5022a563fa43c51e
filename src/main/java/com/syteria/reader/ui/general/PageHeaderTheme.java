/*
 * Describes how a page header looks: its background, height and which buttons it carries.
 */
package com.syteria.reader.ui.general;

import android.graphics.drawable.Drawable;

public interface PageHeaderTheme {

	Drawable getHeaderBackground();

	int getHeaderHeight();

	boolean hasBackButton();

	boolean hasCloseButton();

}
