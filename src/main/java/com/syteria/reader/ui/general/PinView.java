package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The quoted sample text of a note: a label in the reader's face, cut to a few lines.
 */
public class PinView extends QzLabelView {

	public PinView(Context context) {
		this(context, null);
	}

	public PinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(3);
		setEllipsize(android.text.TextUtils.TruncateAt.END);
	}
}
