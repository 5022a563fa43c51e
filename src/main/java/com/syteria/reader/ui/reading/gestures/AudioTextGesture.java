/*
 * Turns a tap on a ready page into playback of the audio-text span drawn under the finger. The
 * TapGesture delegate reports taps, and only while the current page is ready. hitTestAudioText
 * then finds the page under the tap and gathers that page's audio spans from its start and end
 * chapters. It tests their screen rects against the point and passes the hit result to
 * skipNextDetecting.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.domain.document.AudioText;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.domain.document.epub.EpubCharAnchor;
import com.syteria.reader.domain.document.epub.EpubDocument;
import com.syteria.reader.ui.reading.DocPageView;
import com.syteria.reader.ui.reading.ReadingFeature;

import java.util.LinkedList;
import java.util.List;

public class AudioTextGesture extends ViewGesture {

	private final TapGesture mTapGesture = new TapGesture();
	private final ReadingFeature mReadingFeature;

	public AudioTextGesture(ReadingFeature readingFeature) {
		mReadingFeature = readingFeature;
	}

	@Override
	protected void doRestart(View view, boolean toStart) {
		mTapGesture.restart(view, toStart);
	}

	@Override
	protected void doDetect(final View view, MotionEvent event, boolean intercepting, final GestureListener mainListener) {
		if (mReadingFeature.getCurrentPage().isReady()) {
			mTapGesture.detect(view, event, intercepting, new TapGesture.GestureListener() {
				@Override
				public void onTouchDown(View view, PointF point) {
				}

				@Override
				public void onTap(ViewGesture gesture, View view, PointF point) {
					skipNextDetecting(hitTestAudioText(view, mainListener, point));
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

	private boolean hitTestAudioText(View view, GestureListener mainListener, PointF point) {
		// The tap point is truncated to ints. A missing or not-ready page returns false, so the
		// tap is not marked as handled.
		DocPageView hitPage = mReadingFeature.hitTestPageView((int) point.x, (int) point.y);
		if (hitPage == null || !hitPage.isReady()) {
			return false;
		}
		List<AudioText> audioTexts = new LinkedList<AudioText>();
		// These casts assume an EPUB document with EpubCharAnchor page anchors; any other type
		// throws ClassCastException.
		EpubDocument doc = (EpubDocument) mReadingFeature.getDocument();
		TextAnchor pageAnchor = hitPage.getPageDrawable().getTextAnchor();
		EpubCharAnchor startAnchor = (EpubCharAnchor) pageAnchor.getStartAnchor();
		int chapter = startAnchor.getChapterIndex();
		// Only spans whose anchors overlap the page's own anchor are kept, so spans elsewhere in
		// the chapter are ignored.
		AudioText[] chpAudioTxt = doc.getAudioTexts(chapter);
		for (AudioText audioTxt : chpAudioTxt) {
			if (pageAnchor.intersects(audioTxt.getTextAnchor())) {
				audioTexts.add(audioTxt);
			}
		}
		EpubCharAnchor endAnchor = (EpubCharAnchor) pageAnchor.getEndAnchor();
		// A page that crosses a chapter boundary also needs the end chapter's spans. For example,
		// a page running from chapter 3 into chapter 4 queries both. Only the start and end
		// chapters are queried.
		if (endAnchor.getChapterIndex() != startAnchor.getChapterIndex()) {
			chapter = endAnchor.getChapterIndex();
			chpAudioTxt = doc.getAudioTexts(chapter);
			for (AudioText audioTxt : chpAudioTxt) {
				if (pageAnchor.intersects(audioTxt.getTextAnchor())) {
					audioTexts.add(audioTxt);
				}
			}
		}
		// Candidates are tested in the order they were collected, and the first rect containing
		// the point wins. Spans with null or empty rects are skipped, so such spans never play.
		for (AudioText audioTxt : audioTexts) {
			Rect[] rects = mReadingFeature.getTextRects(audioTxt.getTextAnchor());
			if (rects != null && rects.length > 0) {
				for (Rect rect : rects) {
					if (rect.contains((int) point.x, (int) point.y)) {
						mReadingFeature.playAudioText(audioTxt.getTextAnchor(), true);
						return true;
					}
				}
			}
		}
		return false;
	}
}
