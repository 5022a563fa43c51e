/*
 * Static registry of the one embedded video view currently in use. registered() marks playback
 * active on the first call. When a different view registers, it resets the previous one through
 * resetForMutliVideo, so that view must be a VideoPlayerView. destory() clears both fields;
 * unRegistered() resets the current view but keeps the reference and logs any exception.
 */
package com.galvovex.dps.view.video;

import android.content.Context;
import android.widget.FrameLayout;

import com.galvovex.dps.utils.LogTag;

public class VideoManager {
	private static final String TAG = VideoManager.class.getSimpleName();
	public static boolean HAS_VIDEO_PLAYING = false;
	public static VideoManager videoManager = null;
	public static FrameLayout currentVideo = null;

	private VideoManager(Context mContext) {
	}

	public static VideoManager getInstance(Context mContext) {
		if (videoManager == null) {
			videoManager = new VideoManager(mContext);
		}
		return videoManager;
	}

	public static synchronized void registered(FrameLayout video) {
		if (currentVideo == null) {
			HAS_VIDEO_PLAYING = true;
		} else if (currentVideo != video){
			((VideoPlayerView) currentVideo).resetForMutliVideo();
		}
		currentVideo = video;
	}

	public static void destory() {
		HAS_VIDEO_PLAYING = false;
		currentVideo = null;
	}

	public static void unRegistered() {
		try {
			if(currentVideo instanceof VideoPlayerView){
				VideoPlayerView videoPlayer = (VideoPlayerView) currentVideo;
				if(videoPlayer != null){
					videoPlayer.resetForMutliVideo();
				}
			}
		} catch (Exception e) {
			LogTag.w(TAG, e.getMessage());
		}
	}
}
