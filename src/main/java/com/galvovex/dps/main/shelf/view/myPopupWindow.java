/*
 * A PopupWindow that adds no behaviour; its constructor passes the content view, size and
 * focusability unchanged to PopupWindow.
 */
package com.galvovex.dps.main.shelf.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The shelf's function menu window.
 */
public class myPopupWindow extends PopupWindow {

	public myPopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}
}
