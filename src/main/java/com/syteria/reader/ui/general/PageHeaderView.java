/*
 * Header view that, when built, takes its background from the ReaderFeature found in the
 * surrounding managed context. If that context has no such feature, the background HeaderView set
 * up stays in place.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;

import com.syteria.core.app.ManagedContext;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.reader.ReaderFeature;

public class PageHeaderView extends HeaderView {

	public PageHeaderView(Context context) {
		this(context, null);
	}

	public PageHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		ManagedContextBase ctx = ManagedContext.of(context);
		ReaderFeature feat = ctx.queryFeature(ReaderFeature.class);
		if (feat != null) {
			setBackgroundDrawable(feat.getHeaderBackground());
		}
	}

}
