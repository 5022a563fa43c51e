/*
 * Wraps a blue Chronometer in a non-focusable popup that is shown below an anchor view to display
 * elapsed time. start, stop and reStart act on the chronometer whether or not the popup is
 * showing.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.PopupWindow;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

/**
 * 
 * @Title: ChronometerPopupWindow.java
 * @Package com.galvovex.dps.view.annotation
 * @Description: 视频录制的时间显示popupwindow
 * 
 */
public class ChronometerPopupWindow {
	private PopupWindow mChronometerPopupWindow;
	private Chronometer mChronometer;

	private Context mContext;

	/**
	 * Popup size in design units, converted by AndroidUtils.transform once when the class loads.
	 */
	private static final int WIDTH = AndroidUtils.transform(100);
	private static final int HEIGHT = AndroidUtils.transform(45);

	public ChronometerPopupWindow(Context context) {
		mContext = context;
		if (mChronometerPopupWindow == null) {
			mChronometer = new Chronometer(mContext);
			mChronometer.setText(R.string.zero);
			mChronometer.setTextSize(25);
			mChronometer.setTextColor(Color.BLUE);
			mChronometerPopupWindow = new PopupWindow(mChronometer, WIDTH,
					HEIGHT);
			mChronometerPopupWindow.setOutsideTouchable(true);
			mChronometerPopupWindow.setFocusable(false);
			mChronometerPopupWindow.update();
		}
	}

	public void showChronometer(View view) {
		// Shows the popup directly below the anchor view.
		mChronometerPopupWindow.showAsDropDown(view);
	}

	public void dismissChronometer() {
		// The popup is dismissed whenever it is showing, including while the activity is
		// finishing.
		if (mChronometerPopupWindow != null
				&& mChronometerPopupWindow.isShowing()) {
			mChronometerPopupWindow.dismiss();
		}
	}

	/**
	 * 计时器时间设为零
	 */
	public void reStart() {
		// Sets the base to the current time, so the display reads zero from the next tick; it
		// neither starts nor stops counting.
		mChronometer.setBase(SystemClock.elapsedRealtime());
	}

	/**
	 * 计时器暂停计时
	 */
	public void stop() {
		mChronometer.stop();
	}

	/**
	 * 计时器开始计时
	 */
	public void start() {
		mChronometer.start();
	}
}
