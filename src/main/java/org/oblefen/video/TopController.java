/*
 * A top control bar that stretches across the width of its parent, at a fixed height of 66 pixels
 * on tablets and 40 otherwise. It starts invisible, with its lock, title and list buttons hidden.
 * Touch and trackball events on it do not show it directly; they ask the linked BarController to
 * show with a 5000 timeout, so that controller decides when the bars appear. It also turns device
 * orientation values in EXIF form into an activity screen-orientation constant.
 */
package org.oblefen.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.ExifInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

/**
 * 视频顶部控制条
 */
public class TopController extends PluginFrameLayout {

	private static final int FADE_OUT = 200;

	private static final int MODE_NUMORL = 100;
	private static final int MODE_REPEATER_PREPARING = 101;
	private static final int MODE_REPEATER = 102;
	private static final String TAG = "TopController";

	private Context mContext;
	private BarController controller;// 控制条
	private LinearLayout mLiLayout;

	/**
	 * Static, so every instance shares it. VideoActivity's fling handler ignores flings while it
	 * is true.
	 */
	public static boolean lockScreen = false;
	private ImageButton mLockBtn;
	private ImageButton mReturnBtn;
	private ImageButton mListBtn;// 列表按钮
	private TextView mTitle;// 标题

	/**
	 * Timeout passed to BarController.show() on every touch, trackball event or show() with no
	 * argument.
	 */
	private static final int sDefaultTimeout = 5000;
	/**
	 * Set only through setScreenExifOrientation(); it stays UNSPECIFIED until the first call.
	 */
	private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	public TopController(Context context, BarController baseController) {
		super(context);
		mContext = context;
		controller = baseController;
		// Sets this bar's own size before its inflated content is added.
		setLayout();
		mLiLayout = (LinearLayout) (LayoutInflater.from(context).inflate(
				R.layout.video_control_top, null));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
		mLiLayout.setLayoutParams(layoutParams);
		addView(mLiLayout);

		mReturnBtn = (ImageButton) mLiLayout.findViewById(R.id.video_return);
		mReturnBtn.setOnClickListener(btnOnClickListener);
		mLockBtn = (ImageButton) mLiLayout.findViewById(R.id.video_lock_screen);
		mLockBtn.setOnClickListener(btnOnClickListener);
		mTitle = (TextView) mLiLayout.findViewById(R.id.video_title);
		mListBtn = (ImageButton) mLiLayout.findViewById(R.id.video_list);
		mListBtn.setOnClickListener(btnOnClickListener);

		mLockBtn.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
		mListBtn.setVisibility(View.GONE);

		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * The height goes to LayoutParams as raw pixels, not scaled by screen density.
	 */
	private void setLayout() {
		int height = 66;
		if (!DPSApplication.isPad) {
			height = 40;
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, height, Gravity.LEFT);
		this.setLayoutParams(layoutParams);
	}

	private OnClickListener btnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the touch, so it never reaches the views beneath the bar.
		show(sDefaultTimeout);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		// Returning false leaves trackball events free to reach other handlers after the show
		// request.
		return false;
	}

	public void show() {
		show(sDefaultTimeout);
	}

	public void show(int timeout) {
		controller.show(timeout);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setListBtn(Integer resId) {
		// resId is unboxed here, so a null argument throws NullPointerException.
		mListBtn.setImageResource(resId);
	}

	/**
	 * Example: a sensor angle of 270 in VideoActivity gives ORIENTATION_NORMAL, which maps to
	 * SCREEN_ORIENTATION_LANDSCAPE. Any value outside the four cases, ORIENTATION_UNDEFINED
	 * included, falls back to UNSPECIFIED.
	 */
	public void setScreenExifOrientation(int exifOrientation) {
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			break;
		default:
			mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			break;
		}
	}
}
