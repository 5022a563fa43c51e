/*
 * Manages a text selection on one reading canvas: a first touch picks the text under the finger
 * and sets up start and end handles, and later touches grab one handle and drag it to resize the
 * range. All hit-testing, text rectangles, handle bounds and page layout come from the
 * ReadingFeature. This class keeps the selected anchor, the two points that span it, which handle
 * is being dragged, and the anchor before the last change. hitTestText is the touch entry point.
 * updateIndicatorStatus compares the current and previous anchors so the dragged handle can swap
 * roles when the two handles cross.
 */
package com.syteria.reader.ui.reading;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.TextAnchor;

/** 文字选择管理器 */
public class TextSelectionAssistant {

	/**
	 * Source of every hit test, text rectangle, handle bound, layout and font size used here; this
	 * class only keeps selection state on top of it.
	 */
	private final ReadingFeature mReadingFeature;
	private final int mAssistantIndex;  // 画布索引
	
	//文本选中范围的锚点
	private TextAnchor mTextAnchor;
	//文本选中高亮显示头部的锚点，`HEADER_DRAGGED`的时候，这个mStartPoint就变化了，
	//`FOOTER_DRAGGED`的时候，这个mStartPoint就是指一个固定的点
	private Point mStartPoint;
	//文本选中高亮显示尾部的锚点，`HEADER_DRAGGED`的时候，这个mEndPoint就是指一个固定的点
	private Point mEndPoint;
	//命中选中框的点,静止不拖动它的时候,就是`IDLE`
	private IndicatorStatus mIndicatorStatus = IndicatorStatus.IDLE;
	/**
	 * Gallery that the first tap landed in, or -1 for none; while it is 0 or more, range hit tests
	 * are run inside that gallery only.
	 */
	private int mHitTestGalleryIndex = -1;
	
	//锚点变更前的值,在拖动选择区域的选中的时候和之前的`anchor`不一致的情况下从`HEADER_DRAGGED`变为FOOTER_DRAGGED状态
	private TextAnchor mOldTextAnchor;  
	
	/**
	 * Which selection handle the current gesture is moving, chosen on ACTION_DOWN by
	 * hitTestIndicator.
	 */
	public enum IndicatorStatus {
		/** 静止不拖动它的时候,就是`IDLE` */
		IDLE,
		/** 选择的头部的点 */
		HEADER_DRAGGED,
		/** 选择的尾部的点 */
		FOOTER_DRAGGED,
	}

	public TextSelectionAssistant(final ReadingFeature readingFeature, final int assistantIndex) {
		mReadingFeature = readingFeature;
		mAssistantIndex = assistantIndex;
	}

	/**
	 * 命中测试文字
	 * 
	 * @param action 如果isAvailable(), 手指落下时调用`hitTestIndicator`, 否则调用`hitTestTextWhenIndicatorMoved`
	 */
	public boolean hitTestText(final int x, final int y, final int action, final View canvas) {
		boolean hitTestGoon = true;  //返回值
		if (!isAvailable()) { // 判断是否需要命中选中框的点
			mTextAnchor = mReadingFeature.hitTestText(x, y);  //命中测试文字锚点
			Log.e("xmf", "mTextAnchor.isEmpty():"+mTextAnchor.isEmpty()+"  mTextAnchor start:"+mTextAnchor.getStartAnchor()
					+"  mTextAnchor end:"+mTextAnchor.getEndAnchor());
			// Old and new anchors start out equal, so the first updateIndicatorStatus call sees no
			// crossing.
			mOldTextAnchor = mTextAnchor;
			mHitTestGalleryIndex = mReadingFeature.hitTestGallery(mTextAnchor);
			final Rect rects[] = mReadingFeature.getTextRects(mTextAnchor);  //获取范围组成的`Rect`
			Log.e("xmf", "rects null:"+(rects == null)+ "  rect length="+(rects == null ? 0 : rects.length));
			if (rects == null || rects.length == 0) {
				hitTestGoon = false;
			} else {
				// The handle bounds are read after setSelection, so they describe this new
				// selection.
				mReadingFeature.setSelection(mTextAnchor);
				Rect rectHeader = mReadingFeature.getSelectionStartIndicatorBounds();
				Rect rectFooter = mReadingFeature.getSelectionEndIndicatorBounds();
				// Start is taken at the bottom-centre of the start handle and end at the
				// top-centre of the end handle, the same convention used in updateIndicatorStatus
				// and hitTestIndicator.
				mStartPoint = new Point(rectHeader.centerX(), rectHeader.bottom);
				mEndPoint = new Point(rectFooter.centerX(), rectFooter.top);
				Log.e("xmf", "mStartPoint mEndPoint 赋值:"+mStartPoint.toString()+"   mEndPoint:"+mEndPoint.toString());
			}
		} else if (action==MotionEvent.ACTION_DOWN) {  // 如果手指落下
			hitTestGoon = hitTestIndicator(x, y, canvas);
		} else {
			// A move or up event with no handle grabbed ends the gesture by returning false.
			if (mIndicatorStatus == IndicatorStatus.IDLE) {
				hitTestGoon = false;
			} else {
				hitTestTextWhenIndicatorMoved(new Point(x, y), action);
			}
		}

		return hitTestGoon; // 是否继续命中测试文字
	}
	
	public TextAnchor getTextAnchor() {
		return mTextAnchor;
	}
	
	public Point getStartPoint() {
		return mStartPoint;
	}
	
	public Point getEndPoint() {
		return mEndPoint;
	}

	public boolean isIdleStatus() {
		return mIndicatorStatus == IndicatorStatus.IDLE;
	}
	
	/**
	 * A selection exists only once all three are set, which makes later touches go to the handle
	 * logic instead of picking new text.
	 */
	public boolean isAvailable() {
		return mTextAnchor != null && mStartPoint != null && mEndPoint != null;
	}

	/**
	 * 更新选中框状态
	 */
	public void updateIndicatorStatus() {
		Rect rectHeader = mReadingFeature.getSelectionStartIndicatorBounds();
		Rect rectFooter = mReadingFeature.getSelectionEndIndicatorBounds();
		
		// Nothing is compared without both anchors; in that case mOldTextAnchor is also left
		// unchanged.
		if (mTextAnchor == null || mTextAnchor.isEmpty() || mOldTextAnchor == null || mOldTextAnchor.isEmpty())
			return;
		
		if (mIndicatorStatus == IndicatorStatus.HEADER_DRAGGED) {
			// Detects a start handle dragged past the end: with old range 10–20 and new range
			// 20–25, end 25 is after 20 and start 20 is at least 20, so the end handle becomes the
			// dragged one and both points are reset from the handle bounds.
			if (mTextAnchor.getEndAnchor().isAfter(mOldTextAnchor.getEndAnchor()) &&
					mTextAnchor.getStartAnchor().isAfterOrEqual(mOldTextAnchor.getEndAnchor())) {
				mIndicatorStatus = IndicatorStatus.FOOTER_DRAGGED;
				mStartPoint = new Point(rectHeader.centerX(), rectHeader.bottom);
				mEndPoint = new Point(rectFooter.centerX(), rectFooter.top);
			} else {
				mStartPoint = new Point(rectHeader.centerX(), rectHeader.bottom);
			}
		} else if (mIndicatorStatus == IndicatorStatus.FOOTER_DRAGGED) {
			// Mirror case for an end handle dragged before the start, which turns the gesture into
			// a start-handle drag.
			if (mTextAnchor.getStartAnchor().isBefore(mOldTextAnchor.getStartAnchor()) &&
					mTextAnchor.getEndAnchor().isBeforeOrEqual(mOldTextAnchor.getStartAnchor())) {
				mIndicatorStatus = IndicatorStatus.HEADER_DRAGGED;
				mStartPoint = new Point(rectHeader.centerX(), rectHeader.bottom);
				mEndPoint = new Point(rectFooter.centerX(), rectFooter.top);
			} else {
				mEndPoint = new Point(rectFooter.centerX(), rectFooter.top);
			}
		}
		mOldTextAnchor = mTextAnchor;
	}

	/** 获取被拖动选中框的位置 */
	public Point getDraggedIndicatorPoint() {
		final DocPageLayout pageLayout = mReadingFeature.getPageLayout();
		final Rect rectHeader = mReadingFeature.getSelectionStartIndicatorBounds();
		final Rect rectFooter = mReadingFeature.getSelectionEndIndicatorBounds();

		final Point point = new Point();
		if (mIndicatorStatus == IndicatorStatus.HEADER_DRAGGED) {
			// In left-to-right and top-to-bottom layouts the start handle point is its centre, in
			// other layouts its left edge.
			point.x = (pageLayout == DocPageLayout.LEFT_TO_RIGHT || pageLayout == DocPageLayout.TOP_TO_BOTTOM) ?
					rectHeader.centerX() : rectHeader.left;
			point.y = rectHeader.bottom;
		} else {
			point.x = rectFooter.centerX();
			// The end handle point sits one font size above the handle's top edge in left-to-right
			// and top-to-bottom layouts, and above its bottom edge otherwise.
			point.y = ((pageLayout == DocPageLayout.LEFT_TO_RIGHT || pageLayout == DocPageLayout.TOP_TO_BOTTOM) ?
					rectFooter.top : rectFooter.bottom) - mReadingFeature.getFontSize();
		}
		
		return point;
	}
	
	/**
	 * 获取选择的区域
	 */
	public Rect[] getHitTestInfectionRects() {
		// Returns the first and last rows of the selection, stretched up and down by the taller
		// handle so that a touch on a handle still falls inside them.
		Rect rects[] = new Rect[2];
		final Rect rowRects[] = mReadingFeature.getTextRects(mTextAnchor);
		if (rowRects != null && rowRects.length > 0) {
			rects[0] = rowRects[0];
			rects[rects.length - 1] = rowRects[rowRects.length - 1];
		} else {
			// With no rows both slots hold one shared empty Rect, so both stretches below apply to
			// it; the same sharing happens when there is a single row.
			rects[0] = rects[1] = new Rect();
		}
		Rect rectHeader = mReadingFeature.getSelectionStartIndicatorBounds();
		Rect rectFooter = mReadingFeature.getSelectionEndIndicatorBounds();
		// For example, handle heights of 40 and 36 give 40, so a first row whose top is 200 is
		// widened to 160.
		final int indicatorHeight = Math.max(rectHeader.height(), rectFooter.height());
		rects[0].top -= indicatorHeight;
		rects[1].bottom += indicatorHeight;
		return rects;
	}
	
	/**
	 * 拖动选择框时候的命中测试
	 */
	public void hitTestTextWhenPointChanged(final Point pt) {
		if (mIndicatorStatus == IndicatorStatus.HEADER_DRAGGED) {
			// Only the dragged end takes the new point; the other end stays fixed and the whole
			// range is hit-tested again between them.
			mStartPoint = pt;
		} else if (mIndicatorStatus == IndicatorStatus.FOOTER_DRAGGED) {
			mEndPoint = pt;
		}
		mOldTextAnchor = mTextAnchor;
		mTextAnchor = hitTestText(mStartPoint.x, mStartPoint.y, mEndPoint.x, mEndPoint.y);
	}
	
	/**
	 * Sets both points and the dragged handle from outside, then re-tests the range between the
	 * points.
	 */
	public void HitTestText(final Point startPoint, final Point endPoint, final IndicatorStatus indicatorStatus) {
		mStartPoint = startPoint;
		mEndPoint = endPoint;
		mIndicatorStatus = indicatorStatus;
		mOldTextAnchor = mTextAnchor;
		mTextAnchor = hitTestText(mStartPoint.x, mStartPoint.y, mEndPoint.x, mEndPoint.y);
	}

	public int getAssistantIndex() {
		return mAssistantIndex;
	}

	/**
	 * 判断是否首字符已经选择了
	 */
	public boolean isFirstCharSelected(final Rect rect) {
		// The rect's top-left and bottom-right corners are hit-tested as a range, and the result's
		// start anchor must fall inside the current selection.
		final TextAnchor textAnchor = hitTestText(rect.left, rect.top, rect.right, rect.bottom);
		if (textAnchor != null && !textAnchor.isEmpty() && 
				mTextAnchor != null && !mTextAnchor.isEmpty() &&
				mTextAnchor.contains(textAnchor.getStartAnchor())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否尾字符已经选择了
	 */
	public boolean isLastCharSelected(final Rect rect) {
		final TextAnchor textAnchor = hitTestText(rect.left, rect.top, rect.right, rect.bottom);
		if (textAnchor != null && !textAnchor.isEmpty() && 
				mTextAnchor != null && !mTextAnchor.isEmpty()) {
			final PointAnchor pointAnchor = textAnchor.getEndAnchor();
			// The end anchor counts as selected when it matches the selection's end or lies inside
			// the selection.
			if (pointAnchor.equals(mTextAnchor.getEndAnchor()) || mTextAnchor.contains(pointAnchor)) {
				return true;
			}
		}
		return false;
	}
	    
	/**
	 * 检测点改变时候的命中测试
	 */
	private void hitTestTextWhenIndicatorMoved(final Point pt, final int action) {

		Point newStartPoint;
		Point newEndPoint;
		
		//命中测试

		if (mIndicatorStatus == IndicatorStatus.HEADER_DRAGGED) {
			newStartPoint = new Point(pt.x, pt.y);
			newEndPoint = mEndPoint;
			// Only the moving start point is nudged; the fixed end point is used as it is.
			adjustHitTestPoints(newStartPoint, null);   //调整保存的点之间的关系
			TextAnchor anchor = hitTestText(newStartPoint.x, newStartPoint.y, newEndPoint.x, newEndPoint.y);
			// A drag to a spot with no text is ignored and the previous selection is kept.
			if (anchor.isEmpty()) {
				return;
			} else if (anchor.getEndAnchor().isAfter(mTextAnchor.getEndAnchor()) &&
					anchor.getStartAnchor().isAfterOrEqual(mTextAnchor.getEndAnchor())) {
				// When the new range lies wholly past the current end, the raw touch point is
				// stored without the nudge so updateIndicatorStatus can detect the crossing.
				hitTestTextWhenPointChanged(pt);
				return;
			}
			mStartPoint = newStartPoint;
			mOldTextAnchor = mTextAnchor;
			mTextAnchor = anchor;
			return;
		} else if (mIndicatorStatus == IndicatorStatus.FOOTER_DRAGGED) {
			newStartPoint = mStartPoint;
			newEndPoint = new Point(pt.x, pt.y);
			adjustHitTestPoints(null, newEndPoint);
			TextAnchor anchor = hitTestText(newStartPoint.x, newStartPoint.y, newEndPoint.x, newEndPoint.y);
			// Same handling for the end handle: empty results are ignored and a range wholly
			// before the current start goes to the crossing path.
			if (anchor.isEmpty()) {
				return;
			} else if (anchor.getStartAnchor().isBefore(mTextAnchor.getStartAnchor()) &&
					anchor.getEndAnchor().isBeforeOrEqual(mTextAnchor.getStartAnchor())) {
				hitTestTextWhenPointChanged(pt);
				return;
			}
			mEndPoint = newEndPoint;
			mOldTextAnchor = mTextAnchor;
			mTextAnchor = anchor;
			return;
		}

		// Reached only in IDLE status, where no point is replaced and the current range is simply
		// tested again.
		hitTestTextWhenPointChanged(pt);
	}
	
	/**
	 * 命中测试文字 (有命中的Gallery时在该Gallery内测试, Gallery不存在时返回当前锚点)
	 */
	private TextAnchor hitTestText(final int x0, final int y0, final int x1, final int y1) {
		Log.e("xmf", "hitTestTexthitTestTexthitTestTexthitTestText");
		TextAnchor anchor;
		if (mHitTestGalleryIndex >= 0) {
			final Gallery gallery = mReadingFeature.getGallery(mHitTestGalleryIndex);
			// A recorded gallery that can no longer be fetched leaves the selection unchanged
			// instead of testing the whole page.
			if (gallery != null) {
				anchor = gallery.hitTestText(new Point(x0, y0), new Point(x1, y1));
			} else {
				anchor = mTextAnchor;
			}
		} else {
			anchor = mReadingFeature.hitTestText(x0, y0, x1, y1);
		}
		
		return anchor;
	}
		
	/**
	 * 判断是否命中选择框
	 */
	private boolean hitTestIndicator(final int x, final int y, final View canvas) {
		if (isAvailable()) {
			final Rect rHeader = mReadingFeature.getSelectionStartIndicatorBounds();
			final Rect rFooter = mReadingFeature.getSelectionEndIndicatorBounds();
			// The start handle is tested first, so a touch inside both bounds grabs the start
			// handle.
			if (rHeader.contains(x, y)) {
				mIndicatorStatus = IndicatorStatus.HEADER_DRAGGED;
			} else if (rFooter.contains(x, y)) {
				mIndicatorStatus = IndicatorStatus.FOOTER_DRAGGED;
			} else {
				mIndicatorStatus = IndicatorStatus.IDLE;
				return false;
			}
			
			// Both points are rebuilt from the handle bounds on every grab, which discards any
			// drift from earlier raw touch points.
			mStartPoint = new Point(rHeader.centerX(), rHeader.bottom);
			mEndPoint = new Point(rFooter.centerX(), rFooter.top);
			adjustHitTestPoints(mStartPoint, mEndPoint);
			// adjust FirstLine/LastLine
			if (rHeader.isEmpty()) {
				final DocPageLayout pageLayout = mReadingFeature.getPageLayout();
				// A start handle with empty bounds is replaced by a point one pixel in from the
				// top-left corner of the canvas in left-to-right layout, or the top-right corner
				// otherwise.
				mStartPoint = (pageLayout == DocPageLayout.LEFT_TO_RIGHT) ? 
						new Point(1, 1) : new Point(canvas.getWidth() - 1, 1);
			}
			if (rFooter.isEmpty()) {
				final DocPageLayout pageLayout = mReadingFeature.getPageLayout();
				// An end handle with empty bounds is replaced by the bottom-right corner in
				// left-to-right layout, or the bottom-left corner otherwise.
				mEndPoint = (pageLayout == DocPageLayout.LEFT_TO_RIGHT) ? 
						new Point(canvas.getWidth() - 1, canvas.getHeight() - 1) : new Point(1, canvas.getHeight() - 1);
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * 调整两个点的距离
	 *
	 * @param startPoint 起始点
	 * @param endPoint	 结束点
	 */
	private void adjustHitTestPoints(Point startPoint, Point endPoint) {
		final Rect[] textRects = mReadingFeature.getTextRects(mTextAnchor);
		final DocPageLayout pageLayout = mReadingFeature.getPageLayout();
		// With no text rectangles there is no row size to scale by, so the points are left as they
		// are.
		if (textRects.length < 1) {
			return;
		}

		if (startPoint != null) {  // 如果有起始点，则范围在开始点增加头部箭头的位置
			startPoint.x += 1;
			// In right-to-left layout a row's width stands in for its height when computing the
			// offset.
			startPoint.y += (pageLayout == DocPageLayout.RIGHT_TO_LEFT) ? textRects[0].width() / 3 : textRects[0].height() / 3;
		}
		
		if (endPoint != null) {  // 如果有结束点
			endPoint.x -= 1;
			endPoint.y -= (pageLayout == DocPageLayout.RIGHT_TO_LEFT) ? textRects[textRects.length - 1].width() / 3 : textRects[textRects.length - 1].height() / 3;
		}
	}

}
