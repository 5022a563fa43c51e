package com.galvovex.dps.core.openflow.view;

import android.content.Context;
import android.widget.Gallery;

/**
 * The cover-flow page picker: a horizontal strip of page covers, the selected one centred.
 */
public class CoverFlowView extends Gallery {

	public CoverFlowView(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}
}
