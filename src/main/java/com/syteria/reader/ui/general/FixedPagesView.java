package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pages view of fixed-layout documents, written from its callers (ReadingFeature,
 * ReadingController), which use only its page scale type; no document type of this reader shows
 * fixed pages yet, so it adds nothing to PagesView.
 */
public abstract class FixedPagesView extends PagesView {

	/** How a fixed page is scaled into the view. */
	public enum PageScaleType { MATCH_INSIDE, MATCH_WIDTH }

	public FixedPagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
