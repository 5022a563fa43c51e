package com.galvovex.dps.view.plugins.hylnk;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web page plug-in's WebView. While the page drags one of its elements (setDragging(true),
 * called from the page's script), the touches stay with the WebView and do not turn the page.
 */
public class PageTurnerWebView extends WebView {

	private boolean dragging;

	public PageTurnerWebView(Context context) {
		super(context);
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragging && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
}
