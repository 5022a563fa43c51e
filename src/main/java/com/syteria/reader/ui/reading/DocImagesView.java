/*
 * Ties the expansion of the active document image to the reading feature's full-image mode flag.
 * Expanding sets the flag, locks interaction, unregisters the top activity's sensor listener and
 * stretches the image to fill the view. Collapsing puts the image back at its original bounds and
 * undoes those steps. While the view is attached, a reading listener watches for the flag being
 * cleared and then deactivates the image, so requestClose only has to clear the flag.
 * mActiveImageExpand records whether the expand path ran, so collapse and the deactivation
 * transform know what to undo.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import com.syteria.core.app.ManagedContext;
import com.syteria.core.ui.TransformView;
import com.syteria.reader.QzApp;
import com.syteria.reader.domain.document.PageAnchor;

public class DocImagesView extends ImagesView {
	
	private final ReadingFeature mReadingFeature;
	/**
	 * True only between an expand and its matching collapse.
	 */
	private boolean mActiveImageExpand = false;
	private final ReadingListener mReadingListener;

	public DocImagesView(Context context) {
		super(context);
		// One listener instance is kept so that the same object can be both added and removed.
		this.mReadingListener = newReadingListener();
		this.mReadingFeature = ManagedContext.of(context).queryFeature(ReadingFeature.class);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Mode changes are observed only while the view is attached, because detaching removes the
		// listener again.
		mReadingFeature.addReadingListener(mReadingListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mReadingFeature.removeReadingListener(mReadingListener);
	}

	@Override
	protected void onActiveImageViewExpand() {
		super.onActiveImageViewExpand();
		mActiveImageExpand = true;

		View child = getActiveImageView();

		// 32: full-image reading mode flag
		mReadingFeature.changeReadingMode(ReadingMode.FLAG_PLAY_DOC_IMAGE, 0);
		// Interaction lock and sensor unregistration are undone, in the same order, at the end of
		// the expanded collapse path.
		mReadingFeature.lockInteraction();
		QzApp.get().getTopActivity().unRegistSensorListener();

		child.setLayoutParams(new TransformView.LayoutParams(
				TransformView.LayoutParams.MATCH_PARENT,
				TransformView.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// A default DrawingTransform drops any earlier offset, so the full-size child sits
		// centred.
		setChildDrawingTransform(child, new TransformView.DrawingTransform());
	}

	@Override
	protected void onActiveImageViewCollapsed() {
		// Collapse can run without a prior expand, and this guard keeps it from unlocking
		// interaction or re-registering sensors that were never changed.
		if (mActiveImageExpand) {
			mActiveImageExpand = false;

			DocImageView imageView = getActiveImageView();
			Rect rtOrigin = imageView.getOriginBounds();
			// The original size is restored at top-left, and the position comes from the transform
			// offset that follows.
			TransformView.LayoutParams lp = new TransformView.LayoutParams(
					rtOrigin.width(), rtOrigin.height(), Gravity.TOP
							| Gravity.LEFT);
			imageView.setLayoutParams(lp);
			setChildDrawingTransform(imageView,
					new TransformView.DrawingTransform(1.0f, rtOrigin.left,
							rtOrigin.top));

			mReadingFeature.unlockInteraction();
			QzApp.get().getTopActivity().registSensorListener();
		}

		super.onActiveImageViewCollapsed();
	}

	@Override
	protected TransformView.DrawingTransform getDeActiveDrawingTransform() {
		Rect rtStart = getActiveImageView().getOriginBounds();

		TransformView.DrawingTransform trans = super.getDeActiveDrawingTransform();
		if (mActiveImageExpand) {
			// For original bounds of 300x200 in a 1080x1920 view, scale = max(0.278, 0.104) =
			// 0.278. That larger ratio shrinks the full-view image back toward the original box.
			float scale = Math.max((rtStart.width() * 1.0f) / getWidth(),
					(rtStart.height() * 1.0f) / getHeight());
			// This is the offset from the view centre to the original centre. A centre at (540,
			// 400) gives deltaX 0 and deltaY -560.
			int deltaX = rtStart.centerX() - getWidth() / 2;
			int deltaY = rtStart.centerY() - getHeight() / 2;

			trans = new TransformView.DrawingTransform(1.0f, deltaX, deltaY, 0.0f, scale, scale);
		}

		return trans;
	}
	
	@Override
	protected void requestClose() {
		// Only the flag is cleared here, and the listener then performs the actual deactivation.
		mReadingFeature.changeReadingMode(0, ReadingMode.FLAG_PLAY_DOC_IMAGE);
	}
	
	@Override
	protected void onDocImageLongPressed(DocImageView docImageView) {
		mReadingFeature.sharePicture(docImageView.getImage(), docImageView.getOriginBounds());
	}
	
	private ReadingListener newReadingListener() {
		return new ReadingListener() {
			@Override
			public void onPaginating(ReadingFeature readingFeature,
					float paginatedProgress) {
				// ignore
			}
			@Override
			public void onPageCountChanged(ReadingFeature readingFeature,
					long pageCount) {
				// ignore
			}
			@Override
			public void onCurrentPageChanged(ReadingFeature readingFeature,
					PageAnchor currentPageAnchorOld,
					PageAnchor currentPageAnchorNew) {
				// ignore
			}
			@Override
			public void onReadingModeChanged(ReadingFeature readingFeature,
					int readingModeOldflags, int readingModeNewflags) {
				
				boolean fullImageOld = ((readingModeOldflags & ReadingMode.FLAG_PLAY_DOC_IMAGE) == ReadingMode.FLAG_PLAY_DOC_IMAGE);
				boolean fullImageNew = ((readingModeNewflags & ReadingMode.FLAG_PLAY_DOC_IMAGE) == ReadingMode.FLAG_PLAY_DOC_IMAGE);
				
				DocImageView activeImageView = getActiveImageView();
				// Acts only when the flag goes from set to cleared while an expanded image is
				// active.
				if(fullImageOld && !fullImageNew && activeImageView != null ) {
					if(activeImageView != null && mActiveImageExpand) {
						deActiveImageView();
					}
				}
			}
		};
	}
	

}
