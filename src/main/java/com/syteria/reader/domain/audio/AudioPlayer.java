/*
 * Plays the audio attached to document text and tracks which piece of text is currently heard.
 * Callers register per-chapter AudioText arrays for one book, which are also passed to
 * AudioStreamProxy, and then call play with a text range. MediaPlayer loads the matching audio
 * from the local proxy address. While preparing or playing, ScheduleHandler polls the position to
 * find the current AudioText and tells listeners when it changes. At the end it moves to the next
 * text of the same chapter or asks listeners for more audio.
 */
package com.syteria.reader.domain.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syteria.reader.domain.document.AudioText;
import com.syteria.reader.domain.document.RangeAnchor;
import com.syteria.reader.domain.document.TextAnchor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AudioPlayer extends Binder {
	
	
	public interface AudioPlayerListener{
		void onPlayerStatusChanged(PlayerStatus newStatus);
		void onPlayerAudioTextChanged(TextAnchor audioTextAchor);
		void onPlayerRequestMoreAudios(int lastPlayChapterIndex);
	}

	public enum PlayerStatus {
		IDLE, PREPARING, PLAYING, PAUSE
	}

	private static AudioPlayer mSingleton = null;

	/**
	 * The handler field takes the Looper of the constructing thread, so the instance is meant to
	 * be built on the main thread. get() instead creates it lazily on whichever thread calls
	 * first.
	 */
	public static void startup() {
		assert (Thread.currentThread() == Looper.getMainLooper().getThread());
		assert (mSingleton == null);
		mSingleton = new AudioPlayer();
	}

	public static AudioPlayer get() {
		if (mSingleton == null) {
			mSingleton = new AudioPlayer();
		}
		return mSingleton;
	}

	/**
	 * Text where the current play began. isPlayingAudioText skips stored texts before it, so a
	 * shared audio file is not matched to earlier text.
	 */
	private AudioText mFirstPlayAudioText;
	private AudioText mCurAudioText;
	private MediaPlayer mPlayer;
	/**
	 * Key in mAudioSourceMap of the chapter being played, or -1. getNextAudioText searches only
	 * this chapter.
	 */
	private int mCurAudioChapterIndex = -1;
	private PlayerStatus mStatus = PlayerStatus.IDLE;
	
	private long mBookId = -1;
	private String mCurPlayAudioUri = "";
	
	private ScheduleHandler mScheduleHandler = new ScheduleHandler();
	private Map<Integer, AudioText[]> mAudioSourceMap = new HashMap<Integer, AudioText[]>();
	private LinkedList<AudioPlayerListener> mAudioPlayerListeners = new LinkedList<AudioPlayerListener>();
	
	private final String mUriPrefix = "http://127.0.0.1:" + AudioStreamProxy.LOCAL_PORT + "/";

	public void addAudioText(AudioText[] audios, Integer chapterIndex, long bookid) {
		if (audios == null || audios.length <= 0)
			return;
		// A new book id drops every chapter of the previous book. A chapter already stored keeps
		// its first array, and later arrays for it reach neither the map nor the proxy.
		if(mBookId != bookid){
			mAudioSourceMap.clear();
			mBookId = bookid;
		}
		if (!mAudioSourceMap.containsKey(chapterIndex)) {
			AudioStreamProxy.get().addAudioText(audios, bookid);
			mAudioSourceMap.put(chapterIndex, audios);
		}
	}

	public void addAudioPlayerListener(AudioPlayerListener listener) {
		synchronized (this) {
			mAudioPlayerListeners.add(listener);
		}
	}

	public void removeAudioPlayerListener(AudioPlayerListener listener) {
		synchronized (this) {
			for (AudioPlayerListener temp : mAudioPlayerListeners) {
				if(temp == listener){
					// Breaking right after the removal stops iterating the changed list, which
					// avoids ConcurrentModificationException.
					mAudioPlayerListeners.remove(listener);					
					break;
				}
			}
		}
	}

	public void play(RangeAnchor textAnchor, Integer[] chapterIndex) {
		if (chapterIndex == null || textAnchor == null || textAnchor.isEmpty())
			return;

		AudioText[] audios = null;
		AudioText audioText = null;
		int index = -1;
		// Chapters are searched in the given order, and the first AudioText whose anchor
		// intersects the range wins.
		for (Integer integer : chapterIndex) {
			audios = mAudioSourceMap.get(integer);
			if(audios == null || audios.length == 0)
				continue;
			for (int i = 0; i < audios.length; ++i) {
				if (audios[i].getTextAnchor().intersects(textAnchor)) {
					index = integer;
					audioText = audios[i];
					break;
				}
			}
			if (audioText != null) {
				break;
			}
		}
		
		if (audioText != null) {
			play(audioText);
			mCurAudioChapterIndex = index;
		}else {
			// No audio covers the range, so playback stops and all play state is cleared, leaving
			// getPlayingAnchor null.
			if (mPlayer != null)
				mPlayer.stop();
			
			mCurAudioText = null;
			mCurPlayAudioUri = "";
			mFirstPlayAudioText =  null;
			
			mCurAudioChapterIndex = -1;
			setPlayerStatus(PlayerStatus.IDLE);
		}
	}

	public boolean isPaused()
	{
		return mStatus == PlayerStatus.PAUSE && getPlayingAnchor() != null;
	}
	
	public boolean isPlaying() {
		return mStatus == PlayerStatus.PREPARING ||
				mStatus == PlayerStatus.PLAYING;
	}


	public void pause() {
		if (isPlaying()) {
			// The status changes first, which also cancels pending ticks. If this happens while
			// preparing, onPrepared sees PAUSE, seeks and does not start.
			setPlayerStatus(PlayerStatus.PAUSE);
			mPlayer.pause();
		}
	}

	public void continuePlay() {
		if (mStatus == PlayerStatus.PAUSE
				&& mPlayer != null) {
			mPlayer.start();
			setPlayerStatus(PlayerStatus.PLAYING);
		}
	}

	public TextAnchor getPlayingAnchor() {
		return (mCurAudioText != null
				&& mPlayer != null 
				&& (mStatus == PlayerStatus.PAUSE || isPlaying()))
				? 
				mCurAudioText.getTextAnchor() : null;
	}
	
	/**
	 * IDLE is announced to listeners before they are cleared, and the proxy is stopped last.
	 */
	public void release(){
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		mBookId = -1;
		mCurAudioText = null;
		mCurPlayAudioUri = "";
		mAudioSourceMap.clear();
		mCurAudioChapterIndex = -1;
		mFirstPlayAudioText = null;
		setPlayerStatus(PlayerStatus.IDLE);
		mAudioPlayerListeners.clear();
		AudioStreamProxy.get().onStop();
	}

	/**
	 * The loaded file is reused when the uri is unchanged: while playing it only seeks, and while
	 * paused it resumes and seeks. Any other case, including IDLE, resets the player and prepares
	 * the uri again. Start times are in seconds, so 12.5 seeks to 12500 ms.
	 */
	private void play(AudioText audioText) {
		if (mPlayer == null)
			mPlayer = new MediaPlayer();
		mFirstPlayAudioText = audioText;
		AudioStreamProxy.get().onStart();
		if (mCurPlayAudioUri.equals(audioText.getAudioUri())) {
			if (mStatus == PlayerStatus.PLAYING) {
				mPlayer.seekTo((Math.round(audioText.getStartTime() * 1000)));
				return ;
			}else if(mStatus == PlayerStatus.PAUSE){
				setPlayerStatus(PlayerStatus.PLAYING);
				mPlayer.start();
				mPlayer.seekTo((Math.round(audioText.getStartTime() * 1000)));
				return;
			}
		}
		mPlayer.reset();
		setPlayerStatus(PlayerStatus.PREPARING);
		mCurPlayAudioUri = audioText.getAudioUri();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// A finished seek triggers an immediate tick so the current text is worked out
				// again at the new position.
				mScheduleHandler.sendEmptyMessage(0);
			}
		});
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				onMediaPlayerPlayCompletion();
			}
		});
		try {
			mPlayer.setDataSource(makeUriStrong(audioText.getAudioUri()));
			mPlayer.prepareAsync();
			mPlayer.setOnPreparedListener(new OnPreparedListener() {
	
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPlayer.seekTo(Math.round(1000 * audioText.getStartTime()));
					if (mStatus == PlayerStatus.PAUSE)
						return;
					setPlayerStatus(PlayerStatus.PLAYING);
					mPlayer.start();
				}
			});
		} catch (Exception e) {
			// After a failed setDataSource or prepareAsync no uri is kept, so a retry with the
			// same uri takes the reset path.
			mCurPlayAudioUri = "";
			setPlayerStatus(PlayerStatus.IDLE);
		}
	}

	private String makeUriStrong(String uri) {
		return mUriPrefix + uri;
	}

	private void setPlayerStatus(PlayerStatus status) {
		// Listeners hear only real changes. PREPARING and PLAYING start the tick loop, while PAUSE
		// and IDLE remove pending ticks.
		if (status != mStatus) {
			mStatus = status;
			notifyPlayerStatusChanged(mStatus);
			if(isPlaying())
				mScheduleHandler.sendEmptyMessage(0);
			else
				mScheduleHandler.removeMessages(0);
		}
	}
	
	private void onMediaPlayerPlayCompletion() {
		
		// The next text is looked up before going IDLE. Because of IDLE, play takes the reset path
		// and prepares the file again even when the uri is the same.
		AudioText nextAudioText = getNextAudioText(mCurAudioText);
		
		setPlayerStatus(PlayerStatus.IDLE);
		
		if(nextAudioText != null){
			play(nextAudioText);
		}else
		{
			notifyPlayerRequestMoreAudios(mCurAudioChapterIndex);
		}
	}
	
	private void notifyPlayerRequestMoreAudios(int lastPlayChapterIndex){
		synchronized (this) {
			for (AudioPlayerListener listener : mAudioPlayerListeners) {
				listener.onPlayerRequestMoreAudios(lastPlayChapterIndex);
			}
		}
	}
	
	private void notifyPlayerStatusChanged(PlayerStatus status) {
		synchronized (this) {
			for (AudioPlayerListener listener : mAudioPlayerListeners) {
				listener.onPlayerStatusChanged(status);
			}
		}
	}
	
	private void notifyPlayerAudioTextChanged(TextAnchor anchor) {
		synchronized (this) {
			for (AudioPlayerListener listener : mAudioPlayerListeners) {
				listener.onPlayerAudioTextChanged(anchor);
			}
		}
	}
	
	private AudioText getPlayingAudioText(int duration){
		for (AudioText[] audiots : mAudioSourceMap.values()) {
			for (AudioText audioText : audiots) {
				if(isPlayingAudioText(audioText, duration, mCurPlayAudioUri))
					return audioText;
			}
		}
		
		return null;
	}

	private boolean isPlayingAudioText(AudioText audioText, int curPlayDuration, String curPlayUri){
		// The position in ms becomes seconds. For example, 12500 gives 12.5, which matches a text
		// running from 10.0 to 15.0 s with the same uri, bounds included.
		float duration = curPlayDuration / 1000.0f;
		return (mFirstPlayAudioText == null || !audioText.getTextAnchor().isBefore(mFirstPlayAudioText.getTextAnchor()))
				&& audioText.getAudioUri().equals(curPlayUri) 
				&& duration >= audioText.getStartTime() && duration <= audioText.getEndTime();
	}
	
	private AudioText getNextAudioText(AudioText audioText){
		AudioText nextAudioText = null;
		if(audioText != null 
				&& mCurAudioChapterIndex >= 0){
			// The next text is the first one, in array order, whose anchor lies after the current
			// one.
			AudioText[] curAudiots = mAudioSourceMap.get(mCurAudioChapterIndex);
			if(curAudiots != null){
				for (AudioText iterator : curAudiots) {
					if(iterator.getTextAnchor().isAfter(audioText.getTextAnchor())){
						nextAudioText = iterator;
						break;
					}
				}
			}
		}

		return nextAudioText;
	}
	
	private class ScheduleHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			if(isPlaying() && mPlayer != null){
				long delay = 1000;
				int curDuration = mPlayer.getCurrentPosition();
				// There is no position yet, so the check is retried in one second.
				if(curDuration <= 0){
					mScheduleHandler.sendEmptyMessageDelayed(0, delay);
					return;
				}
				
				AudioText audioText = getPlayingAudioText(curDuration);
				if (audioText == null){
					// No stored text covers this position, so playback is treated as finished.
					pause();
					onMediaPlayerPlayCompletion();
					return;
				}

				if (mCurAudioText != audioText){
					notifyPlayerAudioTextChanged(audioText.getTextAnchor());
					mCurAudioText = audioText;
					
				}else if(mCurAudioText != null)
					delay = Math.max(1000, Math.round(1000 * mCurAudioText.getEndTime()) - mPlayer.getCurrentPosition());

				mScheduleHandler.sendEmptyMessageDelayed(0, delay);
			}
		}	
	}
}
