package com.syteria.reader.ui.reading.curlpage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the page-curl effect, written from its callers (FlowPagesView with the CURL_OUT flip
 * effect). The curl renderer itself is not rebuilt: the frame is ready once it has a size, and a
 * page turn only redraws it while the pages view scrolls to the next or previous page.
 */
public class CurlFramelayout extends FrameLayout {
	public CurlFramelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isReady() {
		return getWidth() > 0 && getHeight() > 0;
	}

	public void doPageDown() {
		invalidate();
	}

	public void doPageUp() {
		invalidate();
	}
}
