/*
 * Wraps an Android MediaPlayer in a FrameLayout so a CustomController can drive playback of a main
 * audio source or an alternate one, and keeps a list of time marks mirrored into the parent's
 * database. The constructor loads the marks and prepares a player for the main source. Completion
 * and failed setup drop the player and set the field to null, so the playback methods check for
 * null, and start builds a new player when needed. setMediaController must be called before any
 * track completes, because onCompletion calls the controller.
 */
package com.galvovex.dps.view.plugins.repeater;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class AudioRepeater extends FrameLayout implements CustomController.PlayerControl, MediaPlayer.OnCompletionListener{
	private static final String TAG = "AudioRepeater";
	
	/**
	 * Length in milliseconds of the last prepared source; it stays 0 if the first prepare fails.
	 */
	private int mDuration;
	private ArrayList<String> groups = null;
	private MediaPlayer mMediaPlayer;
	private Context mContext;
	private CustomController mController;
	private Idatebase mParent;
	private String mResURI;
	private String mMainURI;
	private String mAlternateURI;
	/**
	 * Seek target for the next shift, taken from whichever saved position belongs to the source
	 * being entered.
	 */
	private int mCurrent;
	private int mMainCurrent;
	private int mAlternateCurrent;
	
	private MarkListAdapter mAdapter;

	public AudioRepeater(Context context, Idatebase parent,String mainURI,String alternateURI) {
		super(context);
		mContext = context;
		mParent = parent;
		mMainURI = mainURI;
		mAlternateURI = alternateURI;
		mResURI = mMainURI;
		// The cast throws unless the parent returns an ArrayList; addMark and deleteMark change
		// this same list in place.
		groups = (ArrayList<String>)mParent.getMarkListFromDB();
		
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(mResURI);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnCompletionListener(this);
			mDuration = mMediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
			releaseFailedPlayer();
		}
		
	}
	
	public AudioRepeater(Context context, Idatebase parent,String mainURI) {
		this(context, parent, mainURI,null);
	}
	
	/**
	 * Each call adds another child view, so it should be called once per controller.
	 */
	public void setMediaController(CustomController controller){
		mController = controller;
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP );
		addView(controller,ll);
		attachMediaController();
	}
	
	private void attachMediaController() {
		if (mController != null) {
			mController.setMediaPlayer(this);
	    }
	}
	
	@Override
	public void reset(){
		try {
			if(mMediaPlayer!=null){
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mResURI);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
			}
		} catch (Exception e) {
			e.printStackTrace();
			releaseFailedPlayer();
		}
	}
	
	@Override
	public void start() {
		playMediaPlayer();
	}


	@Override
	public void pause() {
		if(mMediaPlayer !=null && mMediaPlayer.isPlaying()){
			mMediaPlayer.pause();
		}
	}
	
	/**
	 * 转换主辅音
	 */
	@Override
	public void shift(){
		if(mMediaPlayer!=null){
			// Compares references, which works because mResURI is only ever assigned from mMainURI
			// or mAlternateURI.
			if(mResURI==mMainURI){//从主音切换到辅音
				// Example: main is at 30000 ms and the alternate has not played yet, so the
				// alternate opens at 0. Shifting back later seeks main to 30000.
				mMainCurrent = mMediaPlayer.getCurrentPosition();
				mCurrent = mAlternateCurrent;
				
			}else{//从辅音切换到主音
				mAlternateCurrent = mMediaPlayer.getCurrentPosition();
				mCurrent = mMainCurrent;
			}
			stopMediaPlayer();
			mResURI = mResURI==mMainURI?mAlternateURI:mMainURI;
			try {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(mResURI);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.setOnCompletionListener(this);
				mDuration = mMediaPlayer.getDuration();
				// The player is prepared and positioned but not started, so playback resumes only
				// when start is called.
				mMediaPlayer.seekTo(mCurrent);
			} catch (Exception e) {
				e.printStackTrace();
				releaseFailedPlayer();
			}
		}
	}

	@Override
	public void release() {
		stopMediaPlayer();
	}
	

	@Override
	public int getDuration() {
		return mDuration;
	}


	@Override
	public int getCurrentPosition() {
		if(mMediaPlayer!=null)
			return mMediaPlayer.getCurrentPosition();
		else
			return 0;
			
	}


	@Override
	public void seekTo(int msec) {
		if(mMediaPlayer!=null){
			mMediaPlayer.seekTo(msec);
		}
	}


	@Override
	public boolean isPlaying() {
		return mMediaPlayer!=null?mMediaPlayer.isPlaying():false;
	}
	
	private void playMediaPlayer(){
		try{
			// After completion or a failure the field is null, so the player is rebuilt from
			// mResURI and starts from position 0.
			if(mMediaPlayer==null){
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(mResURI);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.setOnCompletionListener(this);
				mDuration = mMediaPlayer.getDuration();
				
			}
			mMediaPlayer.start();
			
		}catch(Exception e){
			e.printStackTrace();
			releaseFailedPlayer();
		}
	}
	
	/**
	 * Releases a player that failed to set up or play, without stopping it first, so the next
	 * call builds a fresh one.
	 */
	private void releaseFailedPlayer(){
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Unlike releaseFailedPlayer, this calls stop before release, for a player that was prepared
	 * successfully.
	 */
	private void stopMediaPlayer(){
		if(mMediaPlayer!=null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clears the field only when the callback comes from the current player, so a player
		// already replaced is not mistaken for it.
		if(mMediaPlayer==mp){
			mp.stop();
			mp.release();
			mMediaPlayer = null;
		}
		mController.updatePlayPause();
	}

	@Override
	public BaseAdapter getMarkListAdapter() {
		if(mAdapter == null){
			mAdapter = new MarkListAdapter(mContext, groups);
		}
		return mAdapter;
	}

	@Override
	public void addMark(int msec) {
		String str = String.valueOf(msec);
		// Marks are compared as strings, so a second mark at 1500 ms is ignored and the database
		// is not written twice.
		if (!groups.contains(str)) {
			groups.add(str);
			mParent.insertMarkFromDB(String.valueOf(msec));
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		LogTag.i(TAG, "addMark()");
	}

	@Override
	public void deleteMark(int msec) {
		String str = String.valueOf(msec);
		// Only existing marks reach the database delete. The adapter is refreshed only if it has
		// already been created.
		if (groups.contains(str)) {
			groups.remove(str);
			mParent.deleteMarkFromDB(String.valueOf(msec));
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		LogTag.i(TAG, "deleteMark()");
	}
	
	@Override
	public List<String> getMarkDate(){
		// Returns the live list rather than a copy, so callers see later additions and removals.
		return groups;
	}
	
}
