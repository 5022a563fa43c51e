/*
 * A transparent button that covers one rectangle of a page and, when tapped, passes that
 * rectangle's url to a registered listener. initalize sets the frame layout position, size and
 * click handler from the rectangle, so it must run before the view is laid out. release detaches
 * the click handler and the listener and destroys the drawing cache.
 */
package com.galvovex.dps.view.plugins.pointread;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.journal.model.PointReadRect;
import com.galvovex.dps.utils.LogTag;

public class PointReadView extends Button {

	
	/**
	 * Copied from the rectangle in initalize and handed unchanged to the listener on each click.
	 */
	String url;

	public interface PointReadOnClickListener {
		public void onClick(String url);
	}

	private PointReadOnClickListener pointReadOnClickListener;

	public PointReadView(Context context) {
		super(context);
		this.setDrawingCacheEnabled(false);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public void initalize(PointReadRect pointReadRect) {
		
		
		
		url = pointReadRect.getUrl();
		LogTag.i("url", url);

		// Size comes from the rectangle edges, truncated to int; for example, left 10.5 and right
		// 110.9 give a width of 100.
		int width = (int) (pointReadRect.getRight() - pointReadRect.getLeft());
		int height = (int) (pointReadRect.getBottom() - pointReadRect.getTop());

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.LEFT);

		params.leftMargin = (int) pointReadRect.getLeft();
		params.topMargin = (int) pointReadRect.getTop();

		setLayoutParams(params);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The listener is read at click time, so it can be set or cleared after initalize;
				// with none set a tap does nothing.
				if (pointReadOnClickListener != null) {
					pointReadOnClickListener.onClick(url);
				}
			}
		});

	}

	public void release() {

		setOnClickListener(null);

		pointReadOnClickListener = null;

		destroyDrawingCache();
	}

	public PointReadOnClickListener getPointReadOnClickListener() {
		return pointReadOnClickListener;
	}

	public void setPointReadOnClickListener(
			PointReadOnClickListener pointReadOnClickListener) {
		this.pointReadOnClickListener = pointReadOnClickListener;
	}

}
