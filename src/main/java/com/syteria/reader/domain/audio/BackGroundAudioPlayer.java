/*
 * Plays one audio file at a time through a single shared MediaPlayer, tracking which path is
 * loaded and a coarse status. play() either resumes the loaded path or resets the player and loads
 * the new file from a file descriptor, preparing it synchronously. The completion listener,
 * pause(), continuePlay() and release() move the status between IDLE, PAUSE and PLAYING.
 */
package com.syteria.reader.domain.audio;

import android.media.MediaPlayer;
import android.os.Binder;

import com.syteria.kernel.QzAudioParaInfo;

import java.io.FileInputStream;

public class BackGroundAudioPlayer extends Binder
{
  private static BackGroundAudioPlayer mSingleton = null;
  private MediaPlayer mPlayer;
  private PlayerStatus mStatus;
  /**
   * Path of the loaded audio, empty when none; play() compares it with the requested path to
   * choose between resuming and reloading.
   */
  private String mCurPlayAudioUri = "";
  
  private BackGroundAudioPlayer()
  {
    mStatus = PlayerStatus.IDLE;
  }
  
  public static BackGroundAudioPlayer get()
  {
    if(mSingleton == null)
    {
      mSingleton = new BackGroundAudioPlayer();
    }    
    return mSingleton;
  }

  public void play(QzAudioParaInfo audioParaInfo,String audioFilePath)
  {    
    if(mPlayer == null)
    {
      mPlayer = new MediaPlayer();      
    }
    
    // For the same path, PLAYING does nothing and PAUSE or IDLE restart the loaded audio;
    // PREPARING falls through to a full reload.
    if(audioParaInfo.audioPath.equals(mCurPlayAudioUri))
    {
      if (mStatus ==  PlayerStatus.PLAYING)
      {
        return;
      }
      else if(mStatus ==  PlayerStatus.PAUSE)
      {
        setPlayerStatus(PlayerStatus.PLAYING);
        mPlayer.start();
        return;
      }
      else if(mStatus ==  PlayerStatus.IDLE)
      {
        setPlayerStatus(PlayerStatus.PLAYING);
        mPlayer.start();
        return;
      }
    }
        
    mPlayer.reset();
    try{
      // Stored before loading and cleared in the catch, so a failed load is not treated as loaded
      // on the next call.
      mCurPlayAudioUri = audioParaInfo.audioPath;
      mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 
        public void onCompletion(MediaPlayer mp) { 
          onMediaPlayerPlayCompletion();
        } 
      } );    
      FileInputStream audioStream = new FileInputStream(audioFilePath);
      try {
        mPlayer.setDataSource(audioStream.getFD());
      } finally {
        audioStream.close();
      }
      mPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
      mPlayer.prepare(); 
      mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
        @Override
        public void onPrepared(MediaPlayer mp) {
          setPlayerStatus(PlayerStatus.PLAYING);
          mPlayer.start();
        }
      });
    }
    catch (Exception e)
    {
      mCurPlayAudioUri = "";
      e.printStackTrace();
    }
  }
  
  public enum PlayerStatus
  {
    IDLE, PREPARING, PLAYING, PAUSE
  }

  /**
   * Setting IDLE on completion means replaying the same path restarts it through start() without
   * reloading.
   */
  protected void onMediaPlayerPlayCompletion()
  {
    setPlayerStatus(PlayerStatus.IDLE);    
  }
  
  private void setPlayerStatus(PlayerStatus status)
  {
    if(status != mStatus)
    {
      mStatus = status;
    }
  }
  
  public void release()
  {
    if(mPlayer != null)
    {
      mPlayer.stop();
      mPlayer.release();
      // Cleared so the next play() creates a fresh MediaPlayer.
      mPlayer = null;
    }
    
    mCurPlayAudioUri = "";
    setPlayerStatus(PlayerStatus.IDLE);
  }

  public boolean isPlaying()
  {
    // PREPARING also counts as playing.
    return mStatus == PlayerStatus.PREPARING || mStatus == PlayerStatus.PLAYING;
  }

  public void pause()
  {
    if(mPlayer != null)
    {
      setPlayerStatus(PlayerStatus.PAUSE);
      mPlayer.pause();
    }
  }
  
  public void continuePlay()
  {
    if(mStatus == PlayerStatus.PAUSE)
    {
      if(mPlayer != null)
      {
        mPlayer.start();
        setPlayerStatus(PlayerStatus.PLAYING);
      }
    }
  }
  
  
  
}
