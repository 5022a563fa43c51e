// Stand-in for the PDF viewer library's page view (not served): draws the current page fitted to
// the view and passes single and double taps to the viewer activity.
package org.ebookdroid.ui.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.ebookdroid.common.bitmaps.BitmapRef;

public class BaseView extends View implements IView {
	private final ViewerActivityController controller;
	private final GestureDetector gestures;
	private BitmapRef page;

	public BaseView(ViewerActivityController controller) {
		super(controller.getActivity());
		this.controller = controller;
		gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				BaseView.this.controller.getActivity().singleTap(e);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				BaseView.this.controller.getActivity().doubleTap();
				return true;
			}
		});
		setBackgroundColor(Color.GRAY);
		controller.attach(this);
	}

	@Override
	public View getView() {
		return this;
	}

	void pageChanged() {
		page = null;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		pageChanged();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (page == null || page.getBitmap() == null)
			page = controller.getDocumentModel().getCurrentPageImage(controller.getZoomModel().getZoom(), getWidth(), getHeight());
		Bitmap bmp = page == null ? null : page.getBitmap();
		if (bmp != null)
			canvas.drawBitmap(bmp, (getWidth() - bmp.getWidth()) / 2f, (getHeight() - bmp.getHeight()) / 2f, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		return true;
	}

	@Override
	public void onDestroy() {
		page = null;
		controller.close();
	}
}
