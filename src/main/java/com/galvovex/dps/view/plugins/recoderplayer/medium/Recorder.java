/*
 * Records from the microphone to a 3GP/AMR file, or plays a file back, with only one of the two
 * active at a time. Every start first calls stop(), which releases any live recorder or player and
 * then sets mState. When playback finishes, the player is released and the completion listener is
 * notified. mRecorderLength holds the length of the last recording in whole seconds.
 */
package com.galvovex.dps.view.plugins.recoderplayer.medium;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class Recorder implements MediaPlayer.OnCompletionListener {
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;

	private int mState = IDLE_STATE;
	private long mRecorderStart = 0;
	private int mRecorderLength = 0;
	private File mRecorderFile = null;

	private MediaRecorder mediaRecorder = null;
	private MediaPlayer mPlayer = null;

	private IOnPlayerComplete onPlayerComplete;

	public void setState(int state) {
		mState = state;
	}

	public int getState() {
		return mState;
	}

	public int getRecorderLength() {
		// Reads the live player's duration in milliseconds, so playback must be active; stop()
		// leaves mPlayer null.
		return mPlayer.getDuration();
	}

	public void seekTo(int msec) {
		if (mPlayer != null) {
			mPlayer.seekTo(msec);
		}
	}

	public void startRecording(String path) {
		// Releases any running recorder or player before the file reference is replaced.
		stop();
		mRecorderFile = new File(path);

		try {
			// Any old file is replaced with an empty one. An IOException here is only printed, and
			// recording still goes ahead.
			if (mRecorderFile.exists())
				mRecorderFile.delete();
			mRecorderFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(mRecorderFile.getAbsolutePath());
		// If prepare fails, the recorder is discarded and the state stays IDLE from the stop()
		// above.
		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			return;
		} catch (IOException e) {
			e.printStackTrace();
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			return;
		}

		mediaRecorder.start();
		mRecorderStart = System.currentTimeMillis();
		setState(RECORDING_STATE);
	}

	public void stopRecording() {
		if (mediaRecorder != null) {
			// MediaRecorder.stop throws a RuntimeException when no audio was captured. It is
			// caught so that release still runs.
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
			// Integer division truncates. Example: 2500 ms gives 2.
			mRecorderLength = (int) ((System.currentTimeMillis() - mRecorderStart) / 1000);
			setState(IDLE_STATE);
		}
	}

	public void startPlayback(String path) {
		stop();
		mRecorderFile = new File(path);
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mRecorderFile.getAbsolutePath());
			mPlayer.setOnCompletionListener(this);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			mPlayer.release();
			mPlayer = null;
			return;
		} catch (IOException e) {
			mPlayer.release();
			mPlayer = null;
			return;
		}

		// The recording start field is reused to hold the time playback began.
		mRecorderStart = System.currentTimeMillis();
		setState(PLAYING_STATE);
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			setState(IDLE_STATE);
		}
	}

	public void stop() {
		stopRecording();
		stopPlayback();
	}

	public void delete() {
		// Stops first so the file is no longer open, then forgets both the file and the recorded
		// length.
		stop();
		if (mRecorderFile != null)
			mRecorderFile.delete();
		mRecorderFile = null;
		mRecorderLength = 0;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player is released and the state is IDLE before the listener runs. The listener must
		// already be set, because it is called without a null check.
		stop();
		onPlayerComplete.onComplete();
	}

	public void setOnPlayerCompleteListener(
			IOnPlayerComplete onPlayerComplete) {
		this.onPlayerComplete=onPlayerComplete;
	}

	public interface IOnPlayerComplete {
		void onComplete();
	}
	
}
