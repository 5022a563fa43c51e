package com.galvovex.dps.view.plugins.recoder;

import android.media.MediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the microphone to AMR files for the recorder and click-play plug-ins.
 * States: 0 idle, 1 recording, 2 stopped (until the files are saved or dropped), 3 paused.
 * A pause ends the current file; recording again writes the next segment to a new file.
 */
public class Recorder {

	private static Recorder sActive = null;

	private MediaRecorder mMediaRecorder = null;
	private final List<String> mFiles = new ArrayList<String>();
	private int mState = 0;

	/** Whether any recorder holds the microphone now. */
	public static synchronized boolean isRecording() {
		return sActive != null;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	public void startRecording(String path) {
		releaseDevice();
		if (mState != 3) {
			mFiles.clear();
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			return;
		}
		mMediaRecorder = recorder;
		mFiles.add(path);
		synchronized (Recorder.class) {
			sActive = this;
		}
		mState = 1;
	}

	public void pauseRecording() {
		releaseDevice();
		mState = 3;
	}

	public void stopRecording() {
		releaseDevice();
		mState = 2;
	}

	/** Keeps the files of the last recording; the recorder is idle again. unSaveRecordFile can still undo it. */
	public void saveRecordFile() {
		releaseDevice();
		mState = 0;
	}

	/** Deletes the files of the last recording; the recorder is idle again. */
	public void unSaveRecordFile() {
		releaseDevice();
		for (String path : mFiles) {
			new File(path).delete();
		}
		mFiles.clear();
		mState = 0;
	}

	/** Stops recording and frees the microphone. */
	public void stop() {
		releaseDevice();
		mState = 0;
	}

	private void releaseDevice() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// nothing was written yet
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		synchronized (Recorder.class) {
			if (sActive == this) {
				sActive = null;
			}
		}
	}
}
