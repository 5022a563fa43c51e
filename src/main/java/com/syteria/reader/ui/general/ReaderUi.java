/*
 * Static helpers with no state of their own; most pass straight through to UiUtils,
 * ViewConfiguration or InputMethodManager. drawTextLine has its own logic: it ellipsizes the text
 * to the rect's width, measures the resulting line, places that box inside the rect by gravity and
 * draws it with left alignment.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.syteria.core.ui.UiUtils;

/**
 * The reader's view helpers: touch slops and time-outs, keyboard, one-line text drawing, dates.
 */
public final class ReaderUi {
	private ReaderUi() {
	}

	/**
	 * The same pool object as UiUtils.tempPaints.
	 */
	public static final UiUtils.Pool<Paint> tempPaints = UiUtils.tempPaints;

	public static int dip2px(Context context, float dip) {
		return UiUtils.dip2px(context, dip);
	}

	public static int getLongPressTimeout() {
		return ViewConfiguration.getLongPressTimeout();
	}

	public static int getScaledTouchSlop(Context context) {
		return ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public static int getScaledPagingTouchSlop(Context context) {
		return ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	public static int getScaledOverScrollHeight(Context context) {
		// A fixed 60 dp on every device, converted to pixels.
		return dip2px(context, 60);
	}

	public static Rect transformRect(Rect rect, View from, View to) {
		return UiUtils.transformRect(rect, from, to);
	}

	public static void runAfterLayout(View view, Runnable r) {
		UiUtils.runAfterLayout(view, r);
	}

	public static void setBackgroundDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static void requestVirtualKeyboard(Context context, View view) {
		// Focus comes first because the keyboard serves the focused view; SHOW_IMPLICIT marks the
		// request as not explicit, so the system may decline to show it.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideVirtualKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static String formatDate(Context context, long millis) {
		// Date and time in the user's locale settings, joined by one space.
		return DateFormat.getDateFormat(context).format(millis) + " " + DateFormat.getTimeFormat(context).format(millis);
	}

	/** Draws one line of text in the rect, placed by gravity, cut with an ellipsis when too long. */
	public static void drawTextLine(Canvas canvas, String text, RectF rect, int gravity, Paint paint) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Measured with a TextPaint copy of the paint, so the line fits the rect's width with an
		// ellipsis at the end.
		String line = TextUtils.ellipsize(text, new android.text.TextPaint(paint), rect.width(), TextUtils.TruncateAt.END).toString();
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w = (int) Math.ceil(paint.measureText(line));
		// The ascent is negative, so this is the full line height from ascent to descent.
		int h = (int) Math.ceil(fm.descent - fm.ascent);
		Rect outer = new Rect();
		// Rounded outward so the integer rect covers the whole float rect.
		rect.roundOut(outer);
		Rect dst = new Rect();
		Gravity.apply(gravity, w, h, outer, dst);
		Paint.Align align = paint.getTextAlign();
		// Left alignment matches dst.left being the line's left edge; the caller's alignment is
		// restored afterwards.
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(line, dst.left, dst.top - fm.ascent, paint);
		paint.setTextAlign(align);
	}
}
