/*
 * Plays the audio track of a node chosen by index on the music stream. On completion it notifies
 * the listener and moves on to the next node, wrapping from the last node back to the first. Each
 * track resets the player and prepares it synchronously; the view reads isValidPath and the
 * position to drive its slider.
 */
package com.galvovex.dps.view.plugins.slideline;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.galvovex.cebx.internal.domain.plugin.slideline.SlideNode;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SlideMediaPlayer extends MediaPlayer {
	private static final String TAG = "SlideMediaPlayer";
	private List<SlideNode> mNodes = null;
	 IAudioCompleteListener mAudioCompleteListener;

	public SlideMediaPlayer(List<SlideNode> list) {
		
		mNodes = list==null?new ArrayList<SlideNode>():list;
		setAudioStreamType(AudioManager.STREAM_MUSIC);
		//重新布置播放完成逻辑
		setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The next index is taken before the listener runs, so the player still holds the
				// finished node's index during the callback.
				int nextIndex = (mCurrentNodeIndex + 1) % mNodes.size();
				
				if(mAudioCompleteListener!=null){
					mAudioCompleteListener.onComplete();
				}
				playMusicIndex(nextIndex);
			}
		});
	}
	
	/**
	 * 设置音频播放完成监听回调
	 * @param listener
	 */
	public void setOnAudioCompleteListener(IAudioCompleteListener listener)
	{
		mAudioCompleteListener = listener;
	}

	private int mCurrentNodeIndex = 0;

	public void setCurrentNodeIndex(int nodeIndex, float start) {

		mCurrentNodeIndex = nodeIndex;

	}

	/**
	 * Starts true, is set true again when a node's file is missing, and becomes false only in the
	 * prepared callback.
	 */
	private boolean mIsValidPath = true;

	/**
	 * 播放指定下标的乐曲
	 * 
	 * @param index
	 */
	public void playMusicIndex(int index) {
		mCurrentNodeIndex = index;
		LogTag.i(TAG, "play music index=" + index);
		String filePath =  mNodes.get(index).getNodeAudioPath();
		//如果路径无效则跳过
		File file = new File(filePath);
		// A missing file returns without resetting, so the previous data source stays in place.
		if(!file.exists())
		{
			LogTag.i(TAG, "滑线动画节点"+index+"的音频文件不存在");
			mIsValidPath = true;
			return;
		}
		try {
			reset();
			AndroidUtils.enDeCryption(mNodes.get(index).getNodeAudioPath());
			setDataSource(mNodes.get(index).getNodeAudioPath());
			prepare();
			setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					start();
					mIsValidPath = false;
				}
			});
		} catch (Exception e) {
			LogTag.i(TAG,"播放音频节点对应的音频出错");
			e.printStackTrace();
		}
	}

	public boolean isValidPath() {
		return mIsValidPath;
	}

	public void setCurrentPosition(float percent) {
		// percent is a fraction of the track: 0.25 of an 8000 ms track seeks to 2000 ms.
		int position = (int) (getDuration() * percent);
		seekTo(position);
	}

}
