/*
 * Stand-in for the outside reader library (FBReader-style, not served), a plain renderer: it
 * draws the lines of the current page, scaled from the 480x800 page, and underlines the
 * paragraphs that hold a stored selection. A tap on the left or right third turns the page, a
 * tap in the middle is handed to the tap listener with the paragraph there, and a long press
 * (500 ms) selects that paragraph and tells the listener. Scrolling turns pages at once.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.geometerplus.fbreader.book.BooksDatabase;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ZLAndroidWidget extends View implements ZLViewWidget {
	public interface OnParagraphTapListener {
		void onParagraphTap(int x, int y, int paragraphIndex);

		void onSelectionMade();
	}

	private final FBReaderApp myReader;
	private final OnParagraphTapListener myTapListener;
	private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long myDownTime;

	public ZLAndroidWidget(Context context, FBReaderApp reader, OnParagraphTapListener tapListener) {
		super(context);
		myReader = reader;
		myTapListener = tapListener;
		setBackgroundColor(Color.WHITE);
	}

	private float scale() {
		return getWidth() > 0 ? getWidth() / (float) ZLTextView.PAGE_WIDTH : 1;
	}

	public void initView() {
		reset();
		repaint();
	}

	@Override
	public void reset() {
		postInvalidate();
	}

	@Override
	public void repaint() {
		postInvalidate();
	}

	@Override
	public void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, int x, int y, ZLViewEnums.Direction direction, int speed) {
		startAnimatedScrolling(pageIndex, direction, speed);
	}

	@Override
	public void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, ZLViewEnums.Direction direction, int speed) {
		if (pageIndex != ZLViewEnums.PageIndex.current) {
			myReader.getTextView().turnPage(pageIndex == ZLViewEnums.PageIndex.next);
			myReader.storePosition();
		}
		repaint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float scale = scale();
		final ZLTextView view = myReader.getTextView();
		if (view.getModel() == null) {
			return;
		}
		myPaint.setTextSize(ZLTextView.textSize() * scale);
		float y = ZLTextView.lineHeight() * scale;
		for (int[] line : view.pageLines()) {
			myPaint.setColor(Color.BLACK);
			canvas.drawText(view.getModel().getParagraphText(line[0]), line[1], line[2], 0, y, myPaint);
			if (BooksDatabase.Instance().selectionIdAt(myReader.BookId, line[0]) != -1) {
				myPaint.setColor(Color.RED);
				canvas.drawLine(0, y + 2, (line[2] - line[1]) * ZLTextView.textSize() * scale, y + 2, myPaint);
			}
			y += ZLTextView.lineHeight() * scale;
		}
	}

	private int paragraphAt(float y) {
		final java.util.List<int[]> lines = myReader.getTextView().pageLines();
		if (lines.isEmpty()) {
			return 0;
		}
		final int index = (int) (y / (ZLTextView.lineHeight() * scale()));
		return lines.get(Math.max(0, Math.min(lines.size() - 1, index)))[0];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			myDownTime = event.getEventTime();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			final int paragraph = paragraphAt(event.getY());
			if (event.getEventTime() - myDownTime >= 500) {
				myReader.getTextView().selectParagraph(paragraph);
				myTapListener.onSelectionMade();
				repaint();
			} else if (event.getX() < getWidth() / 3) {
				startAnimatedScrolling(ZLViewEnums.PageIndex.previous, ZLViewEnums.Direction.rightToLeft, 0);
			} else if (event.getX() > getWidth() * 2 / 3) {
				startAnimatedScrolling(ZLViewEnums.PageIndex.next, ZLViewEnums.Direction.rightToLeft, 0);
			} else {
				myTapListener.onParagraphTap((int) event.getX(), (int) event.getY(), paragraph);
			}
		}
		return true;
	}
}
