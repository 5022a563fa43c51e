/*
 * A Java wrapper around a native playback library, whose two shared libraries are loaded once when
 * the class is first used. prepare picks MIDI or general music loading from the file extension and
 * clears the stop flag. stop halts native playback and sets that flag. The FMOD audio device
 * belongs to each instance, and startAudioDevice and stopAudioDevice start and stop it separately
 * from playback.
 */
package com.galvovex.dps.view.plugins.recoderplayer.medium;

import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;

import org.fmod.FMODAudioDevice;

public class MidPlayer {
	private final static String TAG = "MidPlayer";
	private FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();
	private boolean isStop = false;

	static {
		System.loadLibrary("fmodex");
		System.loadLibrary("midplayer");
	}

	public MidPlayer() {
		LogTag.w(TAG, "instance player");
	}

	public boolean isStop() {
		return isStop;
	}

	public void startAudioDevice() {
		mFMODAudioDevice.start();
	}

	public void prepare(String audioPath) {
		// The check is case-sensitive. Example: "song.MID" goes to cPrepareMusic, and only MIDI
		// loading gets the config path.
		if (audioPath.endsWith(".mid")) {
			cPrepareMIDI(audioPath, Constant.AUDIO_CONGIG_PATH);
		} else {
			cPrepareMusic(audioPath);
		}
		// Cleared only after the native prepare returns, so isStop() stays true until a new file
		// is loaded.
		isStop = false;
	}

	public void stop() {
		cStop();
		isStop = true;
	}

	public void stopAudioDevice() {
		mFMODAudioDevice.stop();
	}

	private native void cPrepareMIDI(String pathMid, String pathConfig);

	public native void cUpdate();

	public native void cSetPosition(int position);

	public native boolean cIsPlaying();

	public native boolean cIsPaused();

	public native void cPause();

	public native void cReset();

	private native void cStop();

	public native void cPlaySound();

	public native int cGetPosition();

	public native int cGetDuration();

	public native void cSetChannelVolume(float volume);

	private native void cPrepareMusic(String path);

	public native void cSetAudioSpeed(float s);

}
