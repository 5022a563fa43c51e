/*
 * A Feature that exposes a Theme; ModalPagesController implements it.
 */
package com.syteria.reader.ui;

import com.syteria.core.app.Feature;

public interface ThemeFeature extends Feature
{
	Theme getTheme();
}
