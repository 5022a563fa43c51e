/*
 * Manages at most one background-music player window on the reading view. playBGM reuses the
 * window when asked for the same audio path. Otherwise it closes any current window, then builds
 * and adds a new one. The window's close callback clears mBGMPlayWindow and calls
 * changeReadingMode with FLAG_PLAY_MUSIC. When the reading mode loses that flag, this class closes
 * the window. Back presses go to the window first.
 */
package com.syteria.reader.ui.reading;

import android.widget.FrameLayout;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.kernel.QzAudioInfo;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.ui.reading.multicallout.BGMCloseListener;

public class BGMController extends Controller implements ReadingListener
{

    private ReadingFeature mReadingFeature;
    private ReadingView mReadingView;
    private BGMPlayWindow mBGMPlayWindow;

    public BGMController( ManagedContextBase mumContext, ReadingFeature readingFeature, ReadingView readingView )
    {
        super( mumContext );
        mReadingFeature = readingFeature;
        mReadingView = readingView;
        mReadingFeature.addReadingListener( this );
    }

    @Override
    public void onCurrentPageChanged( ReadingFeature view, PageAnchor oldAnchor, PageAnchor newAnchor )
    {
    }

    @Override
    public void onPaginating( ReadingFeature view, float percent )
    {
    }

    @Override
    public void onPageCountChanged( ReadingFeature view, long count )
    {
    }

    @Override
    public void onReadingModeChanged( ReadingFeature view, int readingModeOldflags, int readingModeNewflags )
    {
        // 64: 背景音乐模式标志
        boolean isOpen = mReadingFeature.checkReadingModeFlags( ReadingMode.FLAG_PLAY_MUSIC );
        // Only the flag being off is acted on. Turning the mode on creates nothing, since windows
        // come only from playBGM.
        if ( !isOpen )
        {
            if ( mBGMPlayWindow != null )
            {
                mBGMPlayWindow.close();
            }
        }

    }

    public void playBGM( final QzAudioInfo audio, int BGMCtrlType, final BGMListener listener )
    {
        // The same audio path refreshes the existing window instead of rebuilding it. audio and
        // its mAudioPath must not be null.
        if ( mBGMPlayWindow != null && mBGMPlayWindow.getAudio() != null )
        {
            if ( audio.mAudioPath.equals( mBGMPlayWindow.getAudio().mAudioPath ) )
            {
                mBGMPlayWindow.refreshPlayerWindow();
                return;
            }
            else
            {
                mBGMPlayWindow.close();
            }
        }
        createBGMWindow( audio, BGMCtrlType, listener );
        // The window's content view is added to fill the whole reading view.
        if ( mBGMPlayWindow != null && mBGMPlayWindow.getContentView() != null )
        {
            mReadingView.addView( mBGMPlayWindow.getContentView(), new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT ) );
        }

    }

    /**
     * listener must not be null, because each window callback calls it directly.
     */
    private void createBGMWindow( final QzAudioInfo audio, int BGMCtrlType, final BGMListener listener )
    {
        mBGMPlayWindow = new BGMPlayWindow( getActivity(), audio, mReadingFeature, BGMCtrlType, new BGMPlayWindow.BGMPlayWindowListener()
        {

            @Override
            public void onBGMResume()
            {
                listener.onBGMResume();
            }

            @Override
            public void onBGMPause()
            {
                listener.onBGMPause();
            }

            @Override
            public void onBGMClosed()
            {
                listener.onBGMClosed();
                // The field is cleared before the mode change. If that change reaches
                // onReadingModeChanged, there is no window left to close a second time.
                mBGMPlayWindow = null;
                mReadingFeature.changeReadingMode( 0, ReadingMode.FLAG_PLAY_MUSIC );
            }
        }, mReadingView );
    }

    /**
     * This method and the two close-listener methods use mBGMPlayWindow directly, so a window must
     * exist when they are called.
     */
    public void stopBGMbyAudioPath( QzAudioInfo audioInfo )
    {
        mBGMPlayWindow.stopBGMbyAudioPath( audioInfo );
    }

    public static interface BGMListener
    {
        void onBGMPause();

        void onBGMResume();

        void onBGMClosed();
    }

    public void setBGMCloseListener( BGMCloseListener bgmCloseListener )
    {
        mBGMPlayWindow.setBGMCloseListener( bgmCloseListener );
    }

    public void removeBGMCloseListener( BGMCloseListener bGMCloseListener )
    {
        mBGMPlayWindow.removeBGMCloseListener( bGMCloseListener );
    }

    @Override
    protected boolean onBack()
    {
        return onBackKeyPressed();
    }

    /**
     * 响应返回键，交给背景音乐播放窗口处理
     */
    public boolean onBackKeyPressed()
    {
        // With no window, this returns false so the back press falls through to other handling.
        if ( mBGMPlayWindow != null )
        {
            return mBGMPlayWindow.onBackKeyPressed();
        }
        return false;
    }
}
