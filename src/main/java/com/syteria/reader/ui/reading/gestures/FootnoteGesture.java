/*
 * Opens a footnote popup when the user taps a footnote marker on a ready page. The main listener
 * must implement the nested GestureListener. The tap is rounded and hit-tested on the current page
 * drawable. A returned QzeFootnoteInfo is adapted into a Footnote and sent to onShowFootnote with
 * the note's box, after which skipNextDetecting is set.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.kernel.epublib.QzeFootnoteInfo;
import com.syteria.reader.domain.document.Footnote;
import com.syteria.reader.domain.document.RichTextBlock;
import com.syteria.reader.ui.reading.ReadingFeature;

public class FootnoteGesture extends ViewGesture {

	private final TapGesture mTapGesture = new TapGesture();
	private final ReadingFeature mReadingFeature;

	public FootnoteGesture(ReadingFeature readingFeature) {
		mReadingFeature = readingFeature;
	}

	@Override
	protected void doRestart(View view, boolean toStart) {
		mTapGesture.restart(view, toStart);
	}

	@Override
	protected void doDetect(final View view, MotionEvent event, boolean intercepting, ViewGesture.GestureListener mainListener) {
		if (!(mainListener instanceof GestureListener)) {
			keepDetecting(false);
			return;
		}
		final GestureListener listener = (GestureListener) mainListener;
		if (mReadingFeature.getCurrentPage().isReady()) {
			mTapGesture.detect(view, event, intercepting, new TapGesture.GestureListener() {
				@Override
				public void onTouchDown(View view, PointF point) {
				}

				@Override
				public void onTap(ViewGesture gesture, View view, PointF point) {
					Point tmpPoint = new Point(Math.round(point.x), Math.round(point.y));
					final QzeFootnoteInfo footnoteInfo = mReadingFeature.getCurrentPageDrawable().hitTestFootnote(tmpPoint);
					if (footnoteInfo != null) {
						// The anonymous Footnote adapts the kernel info. The text comes from
						// mFootInfo and the bounds from mFootnoteBox. There is no rich text block,
						// so listeners must handle a null getNoteBlock.
						final Footnote footnote = new Footnote() {

							@Override
							public String getNoteText() {
								return footnoteInfo.mFootInfo;
							}

							@Override
							public RichTextBlock getNoteBlock() {
								return null;
							}

							@Override
							public Rect getNoteBounds() {
								return footnoteInfo.mFootnoteBox.toRect();
							}

							// The setter ignores its argument, so the bounds always reflect the
							// footnote box.
							@Override
							public void setNoteBounds(Rect bounds) {
							}
						};

						Rect rect = footnoteInfo.mFootnoteBox.toRect();
						// The character index is always passed as 0.
						listener.onShowFootnote(footnote, rect, 0);
						skipNextDetecting(true);
					}
				}

				@Override
				public void onTouchUp(View view, PointF point) {
				}

				@Override
				public void onTouchCancel(View view, PointF point) {
				}
			});
		}
	}

	public static interface GestureListener extends ViewGesture.GestureListener {

		void onShowFootnote(Footnote footnote, Rect rect, int charIndex);
	}
}
