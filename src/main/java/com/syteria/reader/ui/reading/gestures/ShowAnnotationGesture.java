/*
 * Detects a tap on an annotation of the page under the finger and reports it to a listener that
 * implements the nested GestureListener. A TapGesture recognizes the tap. The handler then
 * hit-tests the page view and walks its Comment annotations. For each one it checks first a small
 * note marker at the end of the commented text, then the enlarged text rectangles. The boolean
 * result of that search is passed to skipNextDetecting.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Comment;
import com.syteria.reader.domain.document.CharAnchor;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.domain.document.WritingDirection;
import com.syteria.reader.ui.reading.DocPageView;
import com.syteria.reader.ui.reading.ReadingFeature;

public class ShowAnnotationGesture extends ViewGesture {
	
	public interface GestureListener extends ViewGesture.GestureListener {
		void onShowAnnotation(ViewGesture gesture, View view, Annotation note, Point point);
		void onShowUserAddNote(ViewGesture gesture, View view, Annotation note, Rect notePos);
	}
	
	private final TapGesture mTapGesture = new TapGesture();
	private final ReadingFeature mReadingFeature;

	public ShowAnnotationGesture(ReadingFeature readingFeature) {
		mReadingFeature = readingFeature;
	}

	@Override
	protected void doRestart(View view, boolean fullRestart) {
		mTapGesture.restart(view, fullRestart);
	}

	@Override
	protected void doDetect(final View view, final MotionEvent ev, boolean firstDetection, final ViewGesture.GestureListener listener) {
		// Without the extended listener there is nobody to report to, so detection stops for this
		// touch.
		if (!(listener instanceof ShowAnnotationGesture.GestureListener)) {
			keepDetecting(false);
			return;
		}

		// Until the current page is ready, events are ignored but detection is not stopped, so
		// later events of the same touch can still be handled.
		if (!mReadingFeature.getCurrentPage().isReady()) {
			return;
		}

		mTapGesture.detect(view, ev, firstDetection, new TapGesture.GestureListener() {

			@Override
			public void onTouchDown(View view, PointF down) {
			}

			@Override
			public void onTouchUp(View view, PointF up) {
			}

			@Override
			public void onTouchCancel(View view, PointF tap) {
			}

			@Override
			public void onTap(ViewGesture gesture, View view, PointF up) {
				skipNextDetecting(showAnnotationCallBack(view,listener,ev));
			}
		});
	}

	private boolean showAnnotationCallBack(View view, final ViewGesture.GestureListener listener, final MotionEvent ev){
		// The raw event coordinates serve both for the page hit test and as the reported tap
		// point.
		DocPageView pageView = mReadingFeature.hitTestPageView((int) ev.getX(), (int) ev.getY());
		if(pageView == null){
			return false;
		} 
		Annotation[] annotations = pageView.getPageComments();
		if(annotations == null || annotations.length == 0){
			return false;
		} 

		if(listener instanceof ShowAnnotationGesture.GestureListener) {
			GestureListener callback = ((ShowAnnotationGesture.GestureListener) listener);
			final Point point = new Point((int) ev.getX(), (int) ev.getY());
			// Annotations are checked in array order and the first hit wins; only Comment
			// instances are considered.
			for (Annotation note : annotations) {
				if (note instanceof Comment) {
					Rect[] bounds = getAnnotationBoundsInCurrentPage((Comment) note);
					// The marker test runs before the bounds test because
					// isPointInAnnotationBounds enlarges the same rectangles in place, which would
					// move the marker.
					if (!TextUtils.isEmpty(((Comment) note).getNoteText())) {
						RectF notePos = isPointInNoteBound(point, bounds, (Comment) note);
						if (notePos != null) {
							// item hit
							callback.onShowUserAddNote(this, pageView, note, mReadingFeature.page2screen(notePos));
							return true;
						}
					}

					if (isPointInAnnotationBounds(point, bounds, note)) {
						// item hit
						callback.onShowAnnotation(this, pageView, note, point);
						return true;
					}
				}
			}
		}

		return false;
	}
	
	private boolean isPointInAnnotationBounds(Point point, Rect[] annotationRect, Annotation note){
		if (annotationRect == null || annotationRect.length <= 0) {
			return false;
		}
		for (Rect r : annotationRect) {
			// enlarge the hit area around each annotation rect
			r.inset(-20, -20);
			if (r.contains(point.x, point.y))
				return true;
		}
		return false;
	}
	
	private RectF isPointInNoteBound(Point point, Rect[] annotationRect, Annotation note){
		if (!(note instanceof Comment)) {
			return null;
		}
		
		if (annotationRect == null || annotationRect.length <= 0) {
			return null;
		}
		
		// The marker hangs off the last rect, the end of the annotated text, as a 50 by 50 box.
		// For left-to-right lines it sits below the bottom, centered on the right edge, so right
		// 300 and bottom 400 give (275,400,325,450). For right-to-left lines it is centered on the
		// left edge instead. Otherwise it lies right of the right edge, centered on the bottom.
		Rect rect = annotationRect[annotationRect.length - 1];
		RectF rectNew;
		if (mReadingFeature.getDocument().getLineDirection() == WritingDirection.LEFT_TO_RIGHT) {
			rectNew = new RectF(rect.right - 25, rect.bottom, rect.right + 25, rect.bottom + 50);
		} else if (mReadingFeature.getDocument().getLineDirection() == WritingDirection.RIGHT_TO_LEFT) {
			rectNew = new RectF(rect.left - 25, rect.bottom, rect.left + 25, rect.bottom + 50);
		} else {
			rectNew = new RectF(rect.right, rect.bottom - 25, rect.right + 50, rect.bottom + 25);
		}
		
		if (rectNew.contains(point.x, point.y))
			return rectNew;

		return null;
	}

	private Rect[] getAnnotationBoundsInCurrentPage(Annotation note) {
		// Both anchors must be CharAnchor instances or the casts throw ClassCastException.
		TextAnchor anchor = mReadingFeature.getDocument().getTextAnchor(
				(CharAnchor) note.getStartAnchor(),
				(CharAnchor) note.getEndAnchor());
		return mReadingFeature.getTextRects(anchor);
	}
}
