/*
 * Starts background audio for a page through the shared StreamProxy and hands the prepared stream
 * to the shared BackGroundAudioPlayer. play records the parameters and asks the proxy to load.
 * When the proxy reports ready, onLoadingStreamPrepared remembers the path, switches the reading
 * mode to audio-text and starts the player. Any page change stops the proxy.
 */
package com.syteria.reader.ui.reading;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.kernel.QzAudioInfo;
import com.syteria.kernel.QzAudioParaInfo;
import com.syteria.reader.domain.audio.BackGroundAudioPlayer;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.ui.reading.multicallout.StreamProxy;

public class BackGroundAudioController extends Controller implements ReadingListener,StreamProxy.StreamProxyListener {
    private ReadingFeature mReadingFeature;
    private QzAudioParaInfo mBgAudio;
    /**
     * Set only when the proxy reports ready. play fetches a new media stream from the current page
     * only when the requested path differs from this one, so repeating the last prepared path
     * sends no stream.
     */
    private String mCurrentPlayPath = "";     //当前已经准备好的播放的媒体路径
    private ReadingView mReadingView;
    public BackGroundAudioController(ManagedContextBase mumContext, ReadingFeature readingFeature,ReadingView readingView) {
        super(mumContext);
        this.mReadingFeature = readingFeature;
        this.mReadingView = readingView;
        mReadingFeature.addReadingListener(this);
    }

    public void play(QzAudioParaInfo bgAudio) {
        mBgAudio = bgAudio;
        String audioPath = bgAudio.audioPath;
        QzAudioInfo audioInfo = new QzAudioInfo();

        if (!mCurrentPlayPath.equals(audioPath)) {
            audioInfo.mAudioStream = mReadingFeature.getCurrentPageDrawable().prepareMediaStream(audioPath);
        }

        audioInfo.mAudioPath = audioPath;
        
        StreamProxy.get().setProxySource(mReadingFeature.getReadingBook().getItemId(), audioInfo, getContext(), this);
    }

    @Override
    public void onCurrentPageChanged(ReadingFeature readingFeature,
            PageAnchor oldMarker, PageAnchor newMarker) {
        StreamProxy.get().stop();
    }

    @Override
    public void onReadingModeChanged(ReadingFeature readingFeature,
            int readingModeOldflags, int readingModeNewflags) {
    }

    @Override
    public void onPaginating(ReadingFeature readingFeature, float percentage) {
    }

    @Override
    public void onPageCountChanged(ReadingFeature readingFeature, long pageCount) {
    }

    @Override
    public void onLoadingStreamFailed() {
    }

    @Override
    public void onLoadingStreamPrepared() {
        // Uses the parameters saved by play, so play must have run before this callback arrives.
        mCurrentPlayPath = mBgAudio.audioPath;
        mReadingFeature.changeReadingMode(ReadingMode.FLAG_PLAY_AUDIO_TEXT,
                0);

        // 设置媒体播放
        BackGroundAudioPlayer.get().play(mBgAudio, StreamProxy.get().getProxyUri());
    }

    @Override
    public void onLoadingStreamProgress(int percentValue) {
        
    }
}
