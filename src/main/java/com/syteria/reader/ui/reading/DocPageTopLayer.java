/*
 * Draws a battery gauge and a clock along the bottom outer padding of the reading page. Broadcast
 * receivers are registered when the view attaches and unregistered when it detaches. They feed
 * battery level and minute ticks into two drawables and request a redraw. draw() then places both
 * drawables in the padding band, but only when a document is present and its layout leaves room.
 */
package com.syteria.reader.ui.reading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.syteria.core.ui.UiUtils;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.ui.general.TextDrawable;

public class DocPageTopLayer extends FrameLayout {

	private final TextDrawable mTimeDrawable;

	private final BatteryDrawable mBatteryDrawable;

	private final DocPresenter mDocPresenter;

	/**
	 * Read only in draw(), so a change shows on the next redraw.
	 */
	private boolean mShowStatus = true;

	public DocPageTopLayer(Context context, DocPresenter docPresenter) {
		super(context);
		mDocPresenter = docPresenter;
		mBatteryDrawable = new BatteryDrawable(getContext());
		mTimeDrawable = new TextDrawable(getContext());
		mTimeDrawable.getPaint().setSubpixelText(true);
		// Converts 14dp to pixels for the current screen density.
		mTimeDrawable.getPaint().setTextSize(UiUtils.dip2px(getContext(), 14.0f));
		mTimeDrawable.getPaint().setAntiAlias(true);
		mTimeDrawable.setGravity(Gravity.TOP | Gravity.LEFT);
		Typeface mNumTypeface = ReaderEnv.get().getAppNumFontFace();
		mTimeDrawable.getPaint().setTypeface(mNumTypeface);
		// A ViewGroup skips its own drawing by default, so without this the overridden draw()
		// would never paint the status.
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
	}

	public void setStatusColor(int color) {
		mTimeDrawable.getPaint().setColor(color);
		mBatteryDrawable.setColor(color);
		invalidate();
	}

	public void setShowStatus(boolean showStatus) {
		mShowStatus = showStatus;
	}

	private final BroadcastReceiver mBatteryBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) { // 电池状态变化
				// A missing level extra is treated as 0.
				int power = intent.getIntExtra("level", 0);
				refreshBattery(power);
			}
		}
	};

	private final BroadcastReceiver mTimeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's contents are ignored and the clock is read again.
			refreshTime(getSystemTime());
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Each receiver registered in onAttachedToWindow is removed here so the context does not
		// keep a reference to this view.
		getContext().unregisterReceiver(mBatteryBroadcastReceiver);
		getContext().unregisterReceiver(mTimeBroadcastReceiver);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives as soon as
		// the receiver is registered.
		getContext().registerReceiver(mBatteryBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		getContext().registerReceiver(mTimeBroadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		// ACTION_TIME_TICK only fires at the next minute change, so the time is filled in right
		// away.
		refreshTime(getSystemTime());
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mShowStatus && mDocPresenter != null && mDocPresenter.getDocument() != null) {
			Document doc = mDocPresenter.getDocument();
			// Nothing is drawn for fixed layouts, or when the bottom padding is shorter than the
			// status height.
			if (doc.getLayoutParams().isFixed() || doc.getLayoutParams().mPageOuterPadding.bottom < doc.getRenderParams().mStatusHeight) {
				return;
			}
			Rect pageOuterPadding = mDocPresenter.getDocument().getLayoutParams().mPageOuterPadding;
			// With a height of 1000, no view padding and a bottom outer padding of 40, the top
			// edge is 960 minus 1dp and the bottom edge is 1000.
			Rect batteryRect = new Rect(getPaddingLeft() + pageOuterPadding.left, getHeight() - getPaddingBottom() - pageOuterPadding.bottom - UiUtils.dip2px(getContext(), 1.0f),
					getPaddingLeft() + pageOuterPadding.left + mBatteryDrawable.getIntrinsicWidth(), getHeight() - getPaddingBottom());
			// The time area begins 8dp to the right of the battery and runs to the right padding
			// edge, without the battery's extra 1dp.
			Rect timeRect = new Rect((batteryRect.right + UiUtils.dip2px(getContext(), 8.0f)), getHeight() - getPaddingBottom() - pageOuterPadding.bottom, getWidth()
					- getPaddingRight() - pageOuterPadding.right, getHeight() - getPaddingBottom());
			mBatteryDrawable.setBounds(batteryRect);
			mBatteryDrawable.draw(canvas);
			mTimeDrawable.setBounds(timeRect);
			mTimeDrawable.draw(canvas);
		}
	}

	protected void refreshTime(String time) {
		mTimeDrawable.setText(getSystemTime());
		invalidate();
	}

	protected void refreshBattery(int power) {
		mBatteryDrawable.setPower(power);
		invalidate();
	}

	private String getSystemTime() {
		String timeString;
		// Follows the user's 24-hour setting; the 12-hour pattern shows no AM/PM marker.
		if (DateFormat.is24HourFormat(getContext())) {
			timeString = (String) DateFormat.format("kk:mm", System.currentTimeMillis());
		} else {
			timeString = (String) DateFormat.format("hh:mm", System.currentTimeMillis());
		}
		return timeString;
	}
}
