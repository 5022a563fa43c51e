/*
 * Plays one recording at a time through a single MediaPlayer on the music stream, with positions
 * and durations exchanged in whole seconds. prepare(path) loads a file synchronously and sets the
 * isPrepared flag, which gates the later player calls. isPause tracks a paused state separately
 * from MediaPlayer. Playback completion is forwarded to an optional IOnPlayerComplete listener.
 * destory releases the player, and the instance is not usable after that.
 */
package com.galvovex.dps.view.plugins.recoder;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.galvovex.dps.utils.LogTag;

public class RecordPlayer implements MediaPlayer.OnCompletionListener
{
    private MediaPlayer mPlayer = null;
    private boolean isPause = false;
    public interface IOnPlayerComplete{
        public void onComplete();
    }
    private IOnPlayerComplete onPlayerComplete;
    public boolean isPrepared = true;
    public RecordPlayer()
    {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(this);
    }
    public boolean prepare(String path) 
    {
        boolean flag = true;
        // Stop is only issued while playing or paused. Reset then returns the player to idle, so a
        // new data source can be set.
        if (isPause || mPlayer.isPlaying()) {
            mPlayer.stop();
            isPause = false;
        }
        mPlayer.reset();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
           
        } catch (Exception e) {
            LogTag.w("RecordPlayer", "方法：prepare(String path) ");
            isPrepared = false;
            return false;
        }
        isPrepared = true;
        return flag;
    }
    public void startPlay()
    {
         if(isPrepared)
         {
             mPlayer.start();
         }
         isPause = false;
    }
    public void pause()
    {
        if(isPrepared)
        {
            mPlayer.pause();
        }
        // The paused mark is set even when nothing is prepared, which lets resume act on it.
        isPause = true;
    }
    public void resume()
    {
        if(isPause)
        {
            if(isPrepared)
            {
                mPlayer.start();
            }
            isPause = false;
        }
    }
    public void stopPlayBack()
    {
        if (null != mPlayer) {
            if (isPrepared && (isPause || mPlayer.isPlaying())) {
                isPause = false;
                // A stopped MediaPlayer must be prepared again, here through prepare(path), before
                // it can start.
                mPlayer.stop();
            }
        }
    }
    public boolean isPlaying()
    {
      return isPrepared ? mPlayer.isPlaying(): false ;
    }

    public int getDuration()
    {
      // Integer division truncates, so a 2,500 ms recording reports 2 seconds.
      return isPrepared ? mPlayer.getDuration() / 1000 : 0 ;
    }

    public int getCurrentPosition()
    {
        return isPrepared ? mPlayer.getCurrentPosition() / 1000 :0;
    }

    public void setSeekToPosition(int seekTime)
    {
        if(isPrepared)
        {
            // Takes seconds and converts them to the milliseconds MediaPlayer expects, so 3 seeks
            // to 3000 ms.
            mPlayer.seekTo(seekTime*1000);
        }
    }

    public boolean isPause()
    {
       return isPause;
    }
    public void setOnPlayerCompleteListener(IOnPlayerComplete listener){
        onPlayerComplete = listener;
    }
    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        if(null != onPlayerComplete){
            onPlayerComplete.onComplete();
        }
    }
    public void destory()
    {
        if(mPlayer != null){
            mPlayer.release();
        }
        mPlayer = null;
    }
}
