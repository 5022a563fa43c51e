/*
 * Draws, at the touch point, a snapshot of the source view around the content point, clipped to a
 * mask shape and overlaid with a frame bitmap. setSourceView and setPoint supply the inputs, and
 * onDraw composes everything into one reusable offscreen bitmap. Nothing is drawn until a source
 * view and a touch point have been set.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.syteria.core.ui.UiUtils;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.readercore.R;

public class MagnifierView extends View {

	private View mSourceView;
	private Point mTouchPoint;
	private Point mContentPoint;

	private final Bitmap mMagnifierBitmap = BitmapUtils.decodeResource(getContext(), R.drawable.reading__shared__magnifier);
	private final Bitmap mMaskBitmap = BitmapUtils.decodeResource(getContext(), R.drawable.reading__shared__magnifier_mask);
	private final Bitmap mViewportBitmap = BitmapUtils.safeCreateBitmap(mMagnifierBitmap.getWidth(), mMagnifierBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	/**
	 * Size of the source region that is copied and centred inside the frame bitmap.
	 */
	private final int mViewportWidth = UiUtils.dip2px(getContext(), 115);
	private final int mViewportHeight = UiUtils.dip2px(getContext(), 100);
	private final Canvas mViewportCanvas = new Canvas(mViewportBitmap);
	private final Paint mViewportPaint = new Paint();

	public MagnifierView(Context context) {
		super(context);
		// DST_IN keeps the snapshot already drawn only where the mask is opaque.
		mViewportPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setPoint(Point contentPoint, Point touchPoint) {

		mContentPoint = contentPoint;
		mTouchPoint = touchPoint;
	}

	public void setSourceView(View sourceView) {

		if (sourceView != null) {
			mSourceView = sourceView;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if ((mSourceView != null) && (mTouchPoint != null)) {
			// The region is clamped inside the source view. Example: content x of 30 with a
			// viewport 115 px wide gives 30 - 57 = -27, which is clamped to 0.
			int vpx = Math.max(0, Math.min(mContentPoint.x - mViewportWidth / 2, mSourceView.getWidth() - mViewportWidth));
			int vpy = Math.max(0, Math.min(mContentPoint.y - mViewportHeight / 2, mSourceView.getHeight() - mViewportHeight));
			// flip the magnifier below the touch point when there is no room above it
			int bms = mTouchPoint.y - mMagnifierBitmap.getHeight() >= 0 ? 0 : 1;
			int bpx = Math.max(0, Math.min(mTouchPoint.x - mMagnifierBitmap.getWidth() / 2, mSourceView.getWidth() - mMagnifierBitmap.getWidth()));
			int bpy = (bms == 0 ? (mTouchPoint.y - mMagnifierBitmap.getHeight()) : (mTouchPoint.y));

			// Clearing first stops pixels from the previous frame surviving outside the mask.
			mViewportBitmap.eraseColor(0);
			mViewportCanvas.save();
			{
				mViewportCanvas.translate((mMagnifierBitmap.getWidth() - mViewportWidth) / 2, (mMagnifierBitmap.getHeight() - mViewportHeight) / 2);
				mViewportCanvas.translate(-vpx, -vpy);
				mSourceView.draw(mViewportCanvas);
				mViewportCanvas.translate(vpx, vpy);
			}
			mViewportCanvas.restore();

			mViewportCanvas.save();
			{
				// When flipped, only the mask and the frame are mirrored vertically; the snapshot
				// drawn before them stays upright.
				if (bms != 0) {
					mViewportCanvas.translate(0, mMagnifierBitmap.getHeight());
					mViewportCanvas.scale(1, -1);
				}
				mViewportCanvas.drawBitmap(mMaskBitmap, 0, 0, mViewportPaint);
				mViewportCanvas.drawBitmap(mMagnifierBitmap, 0, 0, null);
			}
			mViewportCanvas.restore();

			canvas.drawBitmap(mViewportBitmap, bpx, bpy, null);
		}
	}

}
