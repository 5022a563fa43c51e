/*
 * Stacks two full-size layers. The first is a top layer holding navigation views at absolute
 * bounds, and the second is the DocImagesView, added after it so that it draws above.
 * addInteractionView feeds both layers, and clean empties both.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DocInteractionView extends FrameLayout {

	private final DocImagesView mImagesView;
	private final InteractionTopLayer mTopLayer;

	public DocInteractionView(Context context) {
		super(context);
		mTopLayer = new InteractionTopLayer(context);
		mImagesView = new DocImagesView(context);
		addView(mTopLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Child order sets drawing order, so the images view added here covers the top layer.
		addView(mImagesView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void addInteractionView(DocImageView imageView, View navigationView, Rect bounds) {
		mImagesView.addDocImageView(imageView);
		// The navigation view is optional, and it is added only when bounds are supplied too.
		if (navigationView != null && bounds != null) {
			mTopLayer.addTopView(navigationView, bounds);
		}
	}

	public void clean() {
		mImagesView.clean();
		mTopLayer.removeAllViews();
	}

	private class InteractionTopLayer extends FrameLayout {

		public InteractionTopLayer(Context context) {
			super(context);
		}

		public void addTopView(View view, Rect bounds) {
			// Top-left gravity plus margins places the view exactly at the bounds' corner.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height(), Gravity.TOP | Gravity.LEFT);
			params.leftMargin = bounds.left;
			params.topMargin = bounds.top;
			// Adding the view in layout with no layout request means it is measured and laid out
			// by hand right after, to the exact bounds.
			this.addViewInLayout(view, getChildCount(), params, true);
			view.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
			view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
		}

	}
}
