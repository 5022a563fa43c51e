/*
 * A FrameLayout that adds nothing; it only passes the layout-inflation constructor through to its
 * parent.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ChapterDownloadingView extends FrameLayout{

	public ChapterDownloadingView(Context context, AttributeSet atts){
		super(context, atts);
	}
}
