package com.galvovex.dps.view.plugins.pointread;

import android.media.MediaPlayer;

import com.galvovex.dps.utils.LogTag;

/**
 * Plays the point-read audio of a page: one player for the app, a new spot stops the previous one.
 */
public class MediaPlayerManager {
	private static MediaPlayerManager instance;
	private MediaPlayer mPlayer;

	public static synchronized MediaPlayerManager getMediaPlayerManagerInstance() {
		if (instance == null) {
			instance = new MediaPlayerManager();
		}
		return instance;
	}

	public synchronized void play(String path) {
		stop();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			LogTag.e("MediaPlayerManager", "play " + path + ": " + e);
		}
	}

	public synchronized void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
