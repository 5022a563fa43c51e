/*
 * Shows a small popup holding a timer text, anchored below a given view and centred on it. setTime
 * shows the popup when it is hidden and writes the elapsed time as minutes and seconds.
 * dismissChronometer hides it unless the hosting activity is finishing, so the context must be an
 * Activity.
 */
package com.galvovex.dps.view.newannotation.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Chronometer;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 视频批注计时提示框
 *
 */
public class ChronometerPopupWindow {
	
	/**
	 * Sizes go through AndroidUtils.transform and are used both for the popup and for centring it.
	 */
	private static final int WIDTH = AndroidUtils.transform(100);
	private static final int HEIGHT = AndroidUtils.transform(45);
	
	/**
	 * Formats a millisecond count; the GMT zone set in the constructor keeps the local offset out
	 * of the result. Only minutes within an hour show, so 3,660,000 ms formats as 01:00.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
	Context mContext;
	private PopupWindow mChronometerPopupWindow;
	private TextView mChronometer;
	
	public ChronometerPopupWindow(Context cxt) {
		this.mContext = cxt;
		if (mChronometerPopupWindow == null) {
			// 创建计时器
			mChronometer = new Chronometer(mContext);
			mChronometer.setText(R.string.zero);
			mChronometer.setTextSize(25.0f);
			mChronometer.setTextColor(Color.BLUE);
			
			mChronometerPopupWindow = new PopupWindow(mChronometer, WIDTH, HEIGHT);
			mChronometerPopupWindow.setOutsideTouchable(true);
			// Not focusable, so key input stays with the window underneath.
			mChronometerPopupWindow.setFocusable(false);
			mChronometerPopupWindow.update();
		}
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
	}
	
	public void showChronometer(View view) {
		// 显示计时器弹出窗口
		mChronometerPopupWindow.showAsDropDown(view, -(WIDTH / 2) + view.getWidth() / 2, 5);
	}
	
	public void dismissChronometer() {
		// 关闭计时器
		if (mChronometerPopupWindow != null && mChronometerPopupWindow.isShowing()
				&& !((Activity) mContext).isFinishing()) {
			mChronometerPopupWindow.dismiss();
		}
	}
	
	public void setTime(int time, View v) {
		// When the popup is hidden, the text is first reset to 00:00 and the popup is shown under
		// v before the time is written.
		if (!mChronometerPopupWindow.isShowing()) {
			mChronometer.setText(formatter.format(0));
			showChronometer(v);
			mChronometer.setVisibility(View.VISIBLE);
		}
		// time is in milliseconds, so 65000 shows as 01:05.
		mChronometer.setText(formatter.format(time));
	}
	
	public String getTime() {
		// Returns the displayed text, in mm:ss form once setTime has run.
		return mChronometer.getText().toString();
	}
}
