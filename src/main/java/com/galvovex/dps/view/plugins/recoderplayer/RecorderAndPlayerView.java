/*
 * A transparent popup overlay that holds one ButtonViews panel pinned to the bottom centre. The
 * overlay starts invisible. show makes it visible, and dismiss first resets the panel and then
 * hides it again. The exit listener and release calls are passed through to the panel.
 */
package com.galvovex.dps.view.plugins.recoderplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.popup.AbstractIconView;
import com.galvovex.dps.view.plugins.recoderplayer.views.ButtonViews;

public class RecorderAndPlayerView extends AbstractIconView {
	private final static String TAG = "RecorderAndPlayerView";
	private Context context;
	ButtonViews buttonViews;

	public RecorderAndPlayerView(Context context, String audioParentPath) {
		super(context);
		this.context = context;
		this.setBackgroundColor(Color.parseColor("#00ffffff"));
		initializedView(audioParentPath);
		if (null != buttonViews) {
			// Asks the parent not to intercept the gesture. Returning false leaves the event
			// unconsumed, so the view's normal touch handling still runs.
			this.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		}
	}

	private void initializedView(String audioParentPath) {
		buttonViews = new ButtonViews(context, this, audioParentPath,
				getRootView());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		layoutParams.bottomMargin = 30;
		// Replaces the plain BOTTOM gravity given to the constructor, adding horizontal centring.
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		this.addView(buttonViews, layoutParams);
		// Stays hidden until show() is called.
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void setOnExitListener(IOnExitListener exitListener) {
		buttonViews.setOnExitListener(exitListener);
	}

	@Override
	public void onRelease() {
		LogTag.w("CF", "RecorderAndPlayerView release");
		if (buttonViews != null)
			buttonViews.release();
	}

	@Override
	public void show() {
		LogTag.i(TAG, "show()");
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismiss() {
		// The panel is reset before the overlay is hidden, so the next show starts from a fresh
		// panel.
		buttonViews.reset();
		LogTag.i(TAG, "dismiss()");
		this.setVisibility(View.INVISIBLE);
	}
}
