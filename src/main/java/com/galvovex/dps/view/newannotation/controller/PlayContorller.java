/*
 * Replays a saved annotation record by starting drawing playback through a PlayingHelper on the
 * annotation view, playing the record's voice file with a MediaPlayer, and scheduling a task on a
 * Timer that reports the play ticks every 500 ms. The task and the end-of-play listener do not
 * touch widgets directly; they post PLAYACTION messages to mHandler, which updates the chronometer
 * popup or, on STOP, resets the play button and hides the chronometer. The isPlaying flag is
 * shared by startPlay, stopPlay, the end listener and destory. destory cancels the single Timer,
 * so it must be the last call on an instance.
 */
package com.galvovex.dps.view.newannotation.controller;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.newannotation.button.ButtonsView;
import com.galvovex.dps.view.newannotation.interfaces.IBaseAnnotationImpl;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import brimeria.altanex.IGraphView;
import brimeria.vgplay.PlayingHelper;

/***
 * 批注的播放功能
 */
public class PlayContorller{
	
	private PlayingHelper mPlayHelper;
	
	private IBaseAnnotationImpl mBaseAnnotationImpl;
	
	private ChronometerPopupWindow mChronometerPopupWindow;
	
	private boolean isPlaying;
	
	private ButtonsView mButtonsView;
	
	/**
	 * Ordinals travel as Message.what and getValue maps them back by index, so reordering the
	 * constants changes what 1 and 2 mean (now UPDATE_TIME and STOP), and an out-of-range what
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public enum PLAYACTION{
		START,UPDATE_TIME,STOP;
		public static PLAYACTION getValue(int index){
			return values()[index];
		}
	};
	
	private Timer mTimer;
	private MyPlayTimerTask myPlayTimerTask;
	private String mCurrentPath;
	private MediaPlayer mPlayer;
	
	public PlayContorller(ButtonsView buttonsView,IBaseAnnotationImpl aBatchAnnotationImpl,ChronometerPopupWindow chronometerPopupWindow){
		mBaseAnnotationImpl= aBatchAnnotationImpl;
		mChronometerPopupWindow = chronometerPopupWindow;
		mButtonsView= buttonsView;
		//创建播放帮助类
		mPlayHelper = new PlayingHelper(mBaseAnnotationImpl.getViewHelper().getView());
		//设置监听器
		mPlayHelper.setOnPlayEndedListener(onPlayEndedListener);
		//创建定时器
		mTimer = new Timer();
	}
	
	public boolean isPlaying(){
		// True only when both the local flag and the view helper report playing; when the flag is
		// false, the helper is not consulted.
		return (isPlaying == true)? mBaseAnnotationImpl.getViewHelper().isPlaying():false;
	}

	/**
	 * Only the flag and the drawing playback are handled here; the voice player and the timer task
	 * are stopped only in onPlayEnded and destory.
	 */
	public void stopPlay(){
		isPlaying = false;
		mPlayHelper.stopPlay();
	}
	
	/**
	 * 批注的重播
	 */
	public void startPlay(EducationRecord record) {
		if(record == null)
			return;
		isPlaying = true;
		// A null file name gives the record's folder path, which playVoice treats as a directory
		// and appends voice file names to.
		mCurrentPath = EducationRecordUtil.getFileName(record.getUserId(), record.getId(),null);
		boolean isStartPlaySuccess = mPlayHelper.startPlay(mCurrentPath);
		// Voice and ticking start only after drawing playback starts; on failure the flag is
		// rolled back so isPlaying() stays false.
		if(isStartPlaySuccess){
			playVoice(mCurrentPath);
			mButtonsView.play(true);
			myPlayTimerTask = new MyPlayTimerTask();
			// Zero delay, then every 500 ms; each replay adds a new task to the same Timer.
			mTimer.schedule(myPlayTimerTask, 0, 500);//每隔500毫秒，发送一次时间
		}else{
			isPlaying = false;
		}
	}
	
	/**
	 * 停止播放
	 */
	private void pauseVoice() {
		// The player is stopped and released only while it is still playing; a finished player is
		// kept and reused by doPlayVoice after reset.
		if (mPlayer != null) {
			//防止暂停异常，超级于暂停异常
			if (mPlayer.isPlaying()) {
				try {
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				} catch (IllegalStateException e) {
				}
			}
		}
	}
	
	private void playVoice(String aUri) {
		File file = new File(aUri + File.separatorChar + "recordvoice");
		File files = new File(aUri + File.separatorChar + "record.amr");
		File filesmp3 = new File(aUri + File.separatorChar + "record.mp3");
		// Lookup order is recordvoice, then record.amr, then record.mp3; if none exists, the
		// drawing replays without sound.
		if (file != null && file.exists()) {
			doPlayVoice(file);
		} else {
			if (files != null && files.exists()) {
				doPlayVoice(files);
			} else {
				if (filesmp3 != null && filesmp3.exists()) {
					doPlayVoice(filesmp3);
				}
			}
		}
	}
	
	private void doPlayVoice(File file) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		try {
			// reset returns a reused player to the idle state so setDataSource is legal; prepare
			// blocks until the file is ready.
			mPlayer.reset();
			mPlayer.setDataSource(file.getAbsolutePath());
			mPlayer.prepare();
			mPlayer.setLooping(false);
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			// Every failure is only printed, so drawing playback continues without sound.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 退出时关闭定时器和语音
	 */
	public void destory() {
		// Playback is stopped before the Timer is cancelled and the player released; the catch
		// swallows errors from a player in a bad state.
		if (isPlaying == true) {
			stopPlay();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		//防止暂停异常，超级于暂停异常
		if(mPlayer != null){
			try {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.release();
				mPlayer = null;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 播放监听
	 */
	PlayingHelper.OnPlayEndedListener onPlayEndedListener = new PlayingHelper.OnPlayEndedListener() {
		@Override
		public boolean onPlayWillEnd(IGraphView aGraphView) {
			return false;
		}

		@Override
		public void onPlayEnded(IGraphView aGraphView, int shapeCount,Object aExtra) {
			// This clears the flag, cancels the ticking task and stops the voice; the widget
			// changes are left to mHandler through the STOP message.
			isPlaying = false;
			if (myPlayTimerTask != null) {
				myPlayTimerTask.cancel();
				myPlayTimerTask = null;
			}
			pauseVoice();//停止播放语音
			mHandler.sendEmptyMessage(PLAYACTION.STOP.ordinal());
		}
	};
	
	/**
	 * 播放定时器,每隔500ms给mHandler一个message(UPDATE_TIME)，这样就能更新TextView显示播放了多长时间
	 *
	 */
	private class MyPlayTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread, so the tick count is sent as arg1 for
			// mHandler to apply on its own thread.
			Message msg = mHandler.obtainMessage();
			if (msg != null) {
				msg = new Message();
			}
			msg.what = PLAYACTION.UPDATE_TIME.ordinal();
			msg.arg1 = mPlayHelper.getPlayTicks();//绘图引擎给的播放时间
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * builds the controller, which must have one.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			PLAYACTION value = PLAYACTION.getValue(msg.what);
			switch (value) {
			case UPDATE_TIME:
				mChronometerPopupWindow.setTime(msg.arg1,mButtonsView.getCenterBtn());//显示播放到的时间
				break;
			case STOP:
				mButtonsView.play(false);
				mChronometerPopupWindow.dismissChronometer();
				break;
			default:
				break;
			}
		}
	};
}
