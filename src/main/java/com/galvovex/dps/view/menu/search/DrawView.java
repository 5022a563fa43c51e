package com.galvovex.dps.view.menu.search;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.dps.core.readerpage.ReaderActivity;

/**
 * Highlight of one search match on the page: a translucent box at the match's place.
 */
public class DrawView extends View {
	private final Paint paint = new Paint();

	public DrawView(ReaderActivity context, Box box) {
		super(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight());
		lp.leftMargin = box.getLeftMargin();
		lp.topMargin = box.getTopMargin();
		setLayoutParams(lp);
		paint.setColor(Color.argb(90, 255, 200, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
}
