package com.galvovex.dps.view.video;

import android.content.Context;
import android.widget.VideoView;

/**
 * The video view of VideoPlayer: in full-screen mode (shared by all players, switched by zoom)
 * it fills the size its parent gives it, otherwise it keeps the video's aspect like VideoView.
 */
public class FullVideoView extends VideoView {

	private static boolean sFullScreen = false;

	public FullVideoView(Context context) {
		super(context);
	}

	public static boolean isFullScreen() {
		return sFullScreen;
	}

	public static void setFullScreen(boolean fullScreen) {
		sFullScreen = fullScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (sFullScreen) {
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
